/*
 * A link whose FileHash content property serves as a background resource.
 */
package com.alsator.p865.valueObjects;

import content.ContentProperty;
import content.ContentResource;

public class ContainerLiveBanner extends ContainerLink
{

  public static final String PropertyResourceBackground = "FileHash";

  public ContentResource getResourceBackground()
  {
    final ContentProperty p = getPropertyWithName(PropertyResourceBackground);
    // instanceof is false for null, so this returns null both when the property is absent and when
    // it holds another ContentProperty type.
    return p instanceof ContentResource ? (ContentResource)p : null;
  }

}
