package com.albeno;

/**
 * Receives the result of LinkedInHttpClient's profile call.
 */
public interface LinkedInProfileListener {
	/**
	 * Receives the loaded profile; errors arrive as text through onFailure.
	 */
	void onSuccess(LinkedInProfile profile);

	void onFailure(String errorMessage);
}
