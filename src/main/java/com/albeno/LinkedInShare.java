/*
 * Carries the visibility, optional comment and optional image that LinkedInHttpClient.share turns
 * into a JSON post.
 */
package com.albeno;

public class LinkedInShare {
	/**
	 * The only named visibility; a new share holds 0 and is sent as "none" until this is set.
	 */
	public static final int VisibilityAnyone = 1;
	
	private int _visibility;
	private LinkedInShareImage _image;
	private String _comment;
	
	public int getVisibility() {
		return _visibility;
	}
	
	public void setVisibility(int visibility) {
		_visibility = visibility;
	}
	
	public String getComment() {
		return _comment;
	}
	
	public void setComment(String comment) {
		_comment = comment;
	}
	
	public LinkedInShareImage getImage() {
		return _image;
	}
	
	public void setImage(LinkedInShareImage image) {
		_image = image;
	}
}
