package com.albeno;

/**
 * Receives the result of LinkedInHttpClient's access call.
 */
public interface LinkedInAccessListener {
	/**
	 * Gets the token the access call returned; failures arrive as text through onFailure.
	 */
	void onSuccess(String accessToken);

	void onFailure(String errorMessage);
}
