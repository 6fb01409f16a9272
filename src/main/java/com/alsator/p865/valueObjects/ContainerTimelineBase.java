/*
 * Holds the fields a timeline entry shows. Title, subtitle and text live in the inherited property
 * store, read and written through readProperty and setProperty under the key constants below, so
 * anything else using those keys sees the same values. The icon and image resources and the
 * integer date flag are plain fields instead. None of the setters here sends a change
 * notification.
 */
package com.alsator.p865.valueObjects;

import content.ContentResource;

public class ContainerTimelineBase extends ContainerBase
{
	private ContentResource _timelineResourceIcon;
	private ContentResource _timelineResourceImage;
	public static final String PropertyTimelineTitle = "TimeLineTitle";
	public static final String PropertyTimelineSubtitle = "TimelineSubtitle";
	public static final String PropertyTimelineText = "TimelineText";
	public static final String PropertyTimelineFilePathIcon = "TimelineIconFileHash";
	public static final String PropertyTimelineFilePathImage = "TimelineImageFileHash";
	public static final String PropertyTimelineDateShow = "TimelineDateShow";
	/**
	 * Kept apart from the TimelineDateShow property: setting this field does not change what
	 * getTimelineDateShowString reads, and the reverse also holds.
	 */
	private int _timelineDateShow;
	
	public String getTimelineTitle()
	{
		return readProperty(PropertyTimelineTitle);
	}
	
	public void setTimelineTitle(String timelineTitle)
	{
		setProperty(PropertyTimelineTitle, timelineTitle);
	}
	
	public String getTimelineSubtitle()
	{
		return readProperty(PropertyTimelineSubtitle);
	}
	
	public void setTimelineSubtitle(String timelineSubtitle)
	{
		setProperty(PropertyTimelineSubtitle, timelineSubtitle);
	}
	
	public int getTimelineDateShow()
	{
		return _timelineDateShow;
	}
	
	public void setTimelineDateShow(int timelineDateShow)
	{
		_timelineDateShow = timelineDateShow;
	}
	
	public String getTimelineText()
	{
		return readProperty(PropertyTimelineText);
	}
	
	public void setTimelineText(String timelineText)
	{
		setProperty(PropertyTimelineText, timelineText);
	}
	
	public ContentResource getTimelineResourceIcon()
	{
		return _timelineResourceIcon;
	}
	
	public void setTimelineResourceIcon(ContentResource timelineResourceIcon)
	{
		_timelineResourceIcon = timelineResourceIcon;
	}
	
	public ContentResource getTimelineResourceImage()
	{
		return _timelineResourceImage;
	}
	
	public void setTimelineResourceImage(ContentResource timelineResourceImage)
	{
		_timelineResourceImage = timelineResourceImage;
	}
	
	public String getTimelineDateShowString()
	{
		return readProperty(PropertyTimelineDateShow);
	}
	
	/**
	 * Read-only: the icon and image hash properties have no setter here, and nothing links them to
	 * the resource fields above.
	 */
	public String getTimelineFilePathIcon()
	{
		return readProperty(PropertyTimelineFilePathIcon);
	}
	
	public String getTimelineFilePathImage()
	{
		return readProperty(PropertyTimelineFilePathImage);
	}
}
