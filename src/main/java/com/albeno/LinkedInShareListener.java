package com.albeno;

/**
 * Receives the result of LinkedInHttpClient's share call.
 */
public interface LinkedInShareListener {
	/**
	 * Carries no payload; only success, or the error text on failure, is reported.
	 */
	void onSuccess();

	void onFailure(String errorMessage);
}
