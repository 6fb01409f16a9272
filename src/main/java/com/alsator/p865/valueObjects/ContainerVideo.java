/*
 * Reads a video's text and file entry from the property store. The same FileHash key yields a
 * string through readProperty and a ContentResource through getPropertyWithName.
 */
package com.alsator.p865.valueObjects;

import content.ContentResource;

public class ContainerVideo extends ContainerSource
{
	public static final String PropertyFilePathVideo = "FileHash";
	
	public String getFilePathVideo()
	{
		return readProperty(PropertyFilePathVideo);
	}
	
	@Override
	public ContentResource getSource()
	{
		return (ContentResource)getPropertyWithName(PropertyFilePathVideo);
	}
	
	public String getText()
	{
		return readProperty("Text");
	}
}
