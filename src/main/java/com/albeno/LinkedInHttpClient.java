/*
 * Drives an OAuth 2 login against LinkedIn and then calls its API with the resulting token.
 * getAuthorizationCode shows the authorization page in a WebView laid over the activity's content
 * and reports the code found in the redirect. getAccessToken trades that code for an access token,
 * which share and getProfile then pass as a query parameter. The three network calls run through
 * WebClient and report only through listener callbacks. The WebView and the state value stay in
 * fields between the start of authorization and the redirect.
 */
package com.albeno;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsator.webclient.IWebClientListener;
import com.alsator.webclient.WebClient;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class LinkedInHttpClient {
	private static final String AUTHORIZATION_URL = "https://www.linkedin.com/uas/oauth2/authorization";
	private static final String ACCESS_TOKEN_URL = "https://www.linkedin.com/uas/oauth2/accessToken";
	private static final String PROFILE_URL = "https://api.linkedin.com/v1/people";
	private static final String SHARE_URL = "https://api.linkedin.com/v1/people/~/shares";
	
	private static final String QUESTION_MARK = "?";
	private static final String EQUALS = "=";
	private static final String AMPERSAND = "&";
	
	/**
	 * Also the name of the query parameter that carries the authorization code, both in the
	 * redirect and in the token URL.
	 */
	private static final String RESPONSE_TYPE_VALUE = "code";
	private static final String GRANT_TYPE = "authorization_code";
	
	private static final String RESPONSE_TYPE_PARAM = "response_type";
	private static final String GRANT_TYPE_PARAM = "grant_type";
	private static final String CLIENT_ID_PARAM = "client_id";
	private static final String STATE_PARAM = "state";
	private static final String SCOPE_PARAM = "scope";
	private static final String REDIRECT_URI_PARAM = "redirect_uri";
	private static final String SECRET_KEY_PARAM = "client_secret";
	
	private static final String SPACE = "%20";
		
	private Activity _activity;
	private LinkedInApplication _application;
	/**
	 * Set before the authorization URL is built, since getAuthorizationUrl sends it and the
	 * redirect handler compares the returned value against it.
	 */
	private String _state;
	
	private WebView _webView;
	private ViewGroup _viewGroup;
	
	public LinkedInHttpClient(LinkedInApplication application, Activity activity) {
		_application = application;
		_activity = activity;
		// The content view is looked up once here, so the activity's window must already have its
		// content set when the client is built.
		_viewGroup = (ViewGroup) _activity.getWindow().getDecorView().findViewById(android.R.id.content);
	}
	
	public void getAuthorizationCode(final LinkedInAuthorizationListener listener) {
		// A new random state for each attempt, so a redirect left over from an earlier call fails
		// the state check.
		_state = UUID.randomUUID().toString();
		_webView = new WebView(_activity);
		_viewGroup.addView(_webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				return;
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only a URL starting with the configured redirect ends the flow; any other URL is
				// loaded in the same WebView, and returning true keeps navigation inside it.
				if(url.startsWith(_application.getRedirectURL())) {
					// The WebView is removed before any listener call, so every outcome of the
					// redirect leaves the login page gone.
					_viewGroup.removeView(_webView);
					_webView = null;
					
					Uri uri = Uri.parse(url);
					String stateToken = uri.getQueryParameter(STATE_PARAM);
					
					if(stateToken == null || !stateToken.equals(_state)) {
						listener.onFailure("State does not match.");
						return true;	
					}
					
					// A redirect with a matching state but no code parameter is reported as a
					// cancel, not a failure.
					String authorizationToken = uri.getQueryParameter(RESPONSE_TYPE_VALUE);
					
					if(authorizationToken == null) {
						listener.onCancel();
						return true;	
					}
					
					listener.onSuccess(authorizationToken);
				} else {
					_webView.loadUrl(url); 
				}
				
				return true;
			}
		});
		
		String authUrl = getAuthorizationUrl();
		_webView.loadUrl(authUrl);
	}
	
	public void getAccessToken(String code, final LinkedInAccessListener listener) {
		String url = getAccessTokenUrl(code);
		WebClient webClient = new WebClient(url, WebClient.Modes.Download, 
				new IWebClientListener() {
					
					@Override
					public void onWebClientStarted(WebClient webClient) {
						return;
					}
					
					@Override
					public void onWebClientProgressChanged(WebClient webClient, Integer percent) {
						return;
					}
					
					@Override
					public void onWebClientCompleted(WebClient webClient, String result) {
						if(webClient.getResponseCode() >= 200 && webClient.getResponseCode() < 300) {
							try {
								JSONObject json = new JSONObject(result);								
								// A missing expires_in counts as 0, so a response without it fails
								// the check below just like one without access_token.
								int expiresIn = (json.has("expires_in")) ? json.getInt("expires_in") : 0;								
								String accessToken = (json.has("access_token")) ? json.getString("access_token") : null;
								
								if((expiresIn <= 0) || (accessToken == null)) {
									listener.onFailure("No access_token available or expired.");
									return;
								}
								
								listener.onSuccess(accessToken);
							} catch (Exception e) {
								// Also reached when the body is not valid JSON.
								listener.onFailure(e.getMessage());
							}
						} else {
							// Unlike share and getProfile, a non-2xx response here gives a fixed
							// message without the response code.
							listener.onFailure("Unknown");
						}
					}
				});
		webClient.execute();	
	}
	
	public void share(LinkedInShare share, String accessToken, final LinkedInShareListener listener) {
		HashMap<String, Object> jsonData = new HashMap<String, Object>();
		HashMap<String, Object> visibility = new HashMap<String, Object>();
		jsonData.put("visibility", visibility);
		// Any visibility other than VisibilityAnyone, including the default 0, is sent as "none".
		visibility.put("code", (share.getVisibility() == LinkedInShare.VisibilityAnyone) 
				? "anyone" : "none");
		
		// A null or empty comment is left out of the JSON rather than sent empty.
		if(share.getComment() != null && share.getComment().length() > 0) {
			jsonData.put("comment", share.getComment());
		}
		
		if(share.getImage() != null) {
			LinkedInShareImage image = share.getImage();
			HashMap<String, Object> content = new HashMap<String, Object>();
			jsonData.put("content", content);
			// The image URL fills both the image field and the link field of the content.
			content.put("submitted-image-url", image.getUrl());
			content.put("submitted-url", image.getUrl());
						
			if(image.getTitle() != null && image.getTitle().length() > 0) {
				content.put("title", image.getTitle());
			}
			
			if(image.getDescription() != null && image.getDescription().length() > 0) {
				content.put("description", image.getDescription());
			}
		}
		
		// The token is appended as it stands, without URL encoding.
		String url = SHARE_URL + QUESTION_MARK + "oauth2_access_token" + EQUALS + accessToken;
		WebClient webClient = new WebClient(url, WebClient.Modes.Download, new IWebClientListener() {
			
			@Override
			public void onWebClientStarted(WebClient webClient) {
			}
			
			@Override
			public void onWebClientProgressChanged(WebClient webClient, Integer percent) {
			}
			
			@Override
			public void onWebClientCompleted(WebClient webClient, String result) {
				if(webClient.getResponseCode() >= 200 && webClient.getResponseCode() < 300) {
					listener.onSuccess();
				} else {
					// The failure message is the HTTP response code as text, for example "401".
					listener.onFailure(String.valueOf(webClient.getResponseCode()));
				}				
			}
		});
		webClient.addHeader("Accept", "application/json");
		webClient.addHeader("Content-Type", "application/json");
		// The whole JSON body goes as one post entry with an empty name.
		webClient.addPostData("", new Gson().toJson(jsonData));
		webClient.setPostMethod(WebClient.PostMethods.ApplicationXWWWFormUrlencoded);
		webClient.execute();
	}
	
	public void getProfile(String accessToken, String[] fields, final LinkedInProfileListener listener) {
		// The requested fields are joined by commas into the ~:(...) selector, so
		// {"id","headline"} gives "/~:(id,headline)?oauth2_access_token=...&format=json".
		String url = PROFILE_URL + String.format("/~:(%s)?oauth2_access_token=%s&format=json", 
				TextUtils.join(",", fields), accessToken);
				
		WebClient webClient = new WebClient(url, WebClient.Modes.Download, new IWebClientListener() {
			
			@Override
			public void onWebClientStarted(WebClient webClient) {
			}
			
			@Override
			public void onWebClientProgressChanged(WebClient webClient, Integer percent) {
			}
			
			@Override
			public void onWebClientCompleted(WebClient webClient, String result) {
				if(webClient.getResponseCode() >= 200 && webClient.getResponseCode() < 300) {
					LinkedInProfile profile;
					try {
						profile = new LinkedInProfile();
						JSONObject json = new JSONObject(result);
						
						// Each top-level key is copied under its own name, so the LinkedInProfile
						// getters find only values whose keys match the response.
						Iterator<String> it = json.keys();
						
						while(it.hasNext()) {
							String key = it.next();
							profile.getFields().put(key, json.getString(key));
						}						
					} catch(Exception e) {
						listener.onFailure(e.getMessage());
						return;
					}												
					
					listener.onSuccess(profile);
				} else {
					listener.onFailure(String.valueOf(webClient.getResponseCode()));
				}
			}
		});
		webClient.execute();
	}
	
	/**
	 * Only the redirect URL is encoded; the client id and state go in raw, and scope entries are
	 * joined with an already encoded space, so {"a","b"} gives scope=a%20b.
	 */
	private String getAuthorizationUrl() {
		return AUTHORIZATION_URL + QUESTION_MARK + RESPONSE_TYPE_PARAM + EQUALS + RESPONSE_TYPE_VALUE + AMPERSAND +
				CLIENT_ID_PARAM + EQUALS + _application.getClientId() + AMPERSAND +					
				STATE_PARAM + EQUALS + _state + AMPERSAND +
				REDIRECT_URI_PARAM + EQUALS + Uri.encode(_application.getRedirectURL()) + AMPERSAND +
				SCOPE_PARAM + EQUALS + TextUtils.join(SPACE, _application.getGrantedAccess());
	}
	
	/**
	 * Builds the redirect URL the same way as getAuthorizationUrl, since OAuth 2 requires the
	 * token request's redirect_uri to match the one used to get the code.
	 */
	private String getAccessTokenUrl(String authorizationToken) {
		return ACCESS_TOKEN_URL + QUESTION_MARK + GRANT_TYPE_PARAM + EQUALS + GRANT_TYPE + AMPERSAND +
				RESPONSE_TYPE_VALUE + EQUALS + authorizationToken + AMPERSAND +
				CLIENT_ID_PARAM + EQUALS + _application.getClientId() + AMPERSAND +					
				REDIRECT_URI_PARAM + EQUALS + Uri.encode(_application.getRedirectURL()) + AMPERSAND +
				SECRET_KEY_PARAM + EQUALS + _application.getClientSecret();
	}
	
	
}
