package com.albeno;

/**
 * The picture a LinkedInShare links to, with its title and description.
 */
public class LinkedInShareImage {
	/**
	 * Set once in the constructor; with no setters, the values never change afterwards.
	 */
	private String _url;
	private String _title;
	private String _description;

	public LinkedInShareImage(String url, String title, String description) {
		_url = url;
		_title = title;
		_description = description;
	}

	public String getUrl() {
		return _url;
	}

	public String getTitle() {
		return _title;
	}

	public String getDescription() {
		return _description;
	}
}
