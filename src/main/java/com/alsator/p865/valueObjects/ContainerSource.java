/*
 * The abstract base for timeline items that expose their content as a ContentResource; subclasses
 * choose which property getSource returns.
 */
package com.alsator.p865.valueObjects;

import content.ContentResource;

public abstract class ContainerSource extends ContainerTimelineBase
{

  public abstract ContentResource getSource();

}
