/*
 * Reads an image item's preview hash, full file hash, text and source resource from named content
 * properties. getFilePathImage and getSource both read the FileHash property, the first as a
 * string and the second as a ContentResource.
 */
package com.alsator.p865.valueObjects;

import content.ContentResource;

public class ContainerImage extends ContainerSource
{
  // public const
  public final static String FilePathPreviewImage = "PreviewFileHash";
  public final static String FilePathImage = "FileHash";

  // public method
  @Override
  public String getFilePathPreviewImage()
  {
    return readProperty(FilePathPreviewImage);
  }

  public String getFilePathImage()
  {
    return readProperty(FilePathImage);
  }

  @Override
  public ContentResource getSource()
  {
    // The cast expects the FileHash property to be a ContentResource; ContainerLiveBanner checks
    // this with instanceof, but this cast does not.
    return (ContentResource)getPropertyWithName("FileHash");
  }

  public String getText()
  {
    return readProperty("Text");
  }

}
