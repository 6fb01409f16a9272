/*
 * Holds a LinkedIn profile as a map from response keys to string values, filled through getFields
 * by LinkedInHttpClient.getProfile.
 */
package com.albeno;

import java.util.HashMap;

public class LinkedInProfile {
	/**
	 * The FIELD_ constants are the hyphenated names to request in getProfile. Most getters read
	 * camelCase keys instead, and only getId and getHeadline read a constant.
	 */
	public static final String FIELD_ID = "id";
	public static final String FIELD_FIRSTNAME = "first-name";
	public static final String FIELD_LASTNAME = "last-name";
	public static final String FIELD_MAIL = "email-address";
	public static final String FIELD_NUMBEROFCONNECTIONS = "num-connections";
	public static final String FIELD_HEADLINE = "headline";
	public static final String FIELD_PICTUREURL = "picture-url";
	public static final String FIELD_PUBLICPROFILEURL = "public-profile-url";
	
	/**
	 * Returned as is by getFields, so callers change this map directly; getters return null for
	 * absent keys.
	 */
	private HashMap<String, String> _fields;
	
	public LinkedInProfile() {
		_fields = new HashMap<String, String>();
	}
	
	public HashMap<String, String> getFields() {
		return _fields;
	}
	
	public String getId() {
		return _fields.get(FIELD_ID);
	}
	
	public String getFirstName() {
		return _fields.get("firstName");
	}
	
	public String getLastName() {
		return _fields.get("lastName");
	}
	
	public String getMail() {
		return _fields.get("emailAddress");
	}
	
	public String getNumberOfConnections() {
		return _fields.get("numConnections");
	}
	
	public String getHeadline() {
		return _fields.get(FIELD_HEADLINE);
	}
	
	public String getPictureUrl() {
		return _fields.get("pictureUrl");
	}
	
	public String getPublicProfileUrl() {
		return _fields.get("publicProfileUrl");
	}
}
