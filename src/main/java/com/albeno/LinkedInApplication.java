/*
 * Holds the OAuth settings that LinkedInHttpClient uses to build its authorization and token URLs.
 */
package com.albeno;

public class LinkedInApplication {
	private String _redirectURL;
	private String _clientId;
	private String _clientSecret;
	/**
	 * Scope names, joined with %20 into the scope parameter of the authorization URL.
	 */
	private String[] _grantedAccess;
	
	public LinkedInApplication(String redirectURL, String clientId, String clientSecret, String[] grantedAccess) {
		_redirectURL = redirectURL;
		_clientId = clientId;
		_clientSecret = clientSecret;
		_grantedAccess = grantedAccess;
	}

	public String getRedirectURL() {
		return _redirectURL;
	}

	public String getClientId() {
		return _clientId;
	}

	public String getClientSecret() {
		return _clientSecret;
	}

	public String[] getGrantedAccess() {
		return _grantedAccess;
	}	
}
