package com.alsator.p865.valueObjects;

/**
 * Gallery of image and video containers (content type "Gallery"), shown as a preview and never
 * opened itself; it is told apart only by its class.
 */
public class ContainerGallery extends ContainerTimelineBase
{

}
