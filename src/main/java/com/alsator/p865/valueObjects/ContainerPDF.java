/*
 * A PDF item whose FileHash property is exposed both as a file hash string and, through getSource,
 * as a ContentResource.
 */
package com.alsator.p865.valueObjects;

import content.ContentResource;

public class ContainerPDF extends ContainerSource
{

  public static final String PropertyFilePathPDF = "FileHash";

  public String getFilePathPDF()
  {
    return readProperty(PropertyFilePathPDF);
  }

  @Override
  public ContentResource getSource()
  {
    // The cast expects the property to be a ContentResource; no instanceof check guards it.
    return (ContentResource) getPropertyWithName(PropertyFilePathPDF);
  }

}
