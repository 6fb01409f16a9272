package com.albeno;

/**
 * Receives the result of LinkedInHttpClient's authorization call.
 */
public interface LinkedInAuthorizationListener {
	void onSuccess(String code);

	void onFailure(String errorMessage);

	/**
	 * A third outcome with no payload, kept apart from success and failure.
	 */
	void onCancel();
}
