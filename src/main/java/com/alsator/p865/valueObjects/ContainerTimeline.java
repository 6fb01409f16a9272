package com.alsator.p865.valueObjects;

/**
 * Folder of timeline entries (content type "Timeline"); its children are built from the Timeline
 * table, so it declares no members of its own.
 */
public class ContainerTimeline extends ContainerFolder
{

}
