/*
 * Holds API credentials. KEY becomes the api_key query parameter of every search URL.
 */
package com.evnelio.app.mp3cscp.artfetcher;

public class PrivateAPIKey {

	public static final String ANALYTICS_ID = "";
	public static final String KEY = "YOUR_API_KEY";
	public static final String SECRET = "YOUR_API_SECRET";
}
