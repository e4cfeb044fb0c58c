package com.evnelio.app.mp3cscp.artfetcher;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.evnelio.app.mp3cscp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds audioscrobbler web-service query URLs and turns the returned XML into ListEntry rows.
 */
public class SearchHandler {
	public static final String search = "http://ws.audioscrobbler.com/2.0/?method=";

	public static final String MethodAlbum = "album.search&album=";
	public static final String MethodArtist = "artist.gettopalbums&artist=";

	public static final String search2 = "&api_key=" + PrivateAPIKey.KEY;
	public static final int SDCARD_IMAGE_REQUEST_CODE = 102;
	public static final int GET_FROM_INTERNET_REQUEST_CODE = 103;

	public static final String MethodLimit = "&limit=10";//results per page when fetching
	
	public static final String MethodPage = "&page="; //shows the page no fetched now
	public static final String MethodLimitUser = "&limit=";// its is for user search

	/**
	 * The title is URL-encoded, with spaces as %20, and a
	 * null title throws. Example: " Abbey Road " with MethodAlbum and limit 5 gives
	 * "...method=album.search&album=Abbey%20Road&limit=5&api_key=...".
	 */
	public static String getSearchString(String title, String method,
			int limit, int xxx) {

		String temp = search + method + encodeTitle(title)
				+ MethodLimitUser + limit + search2;
		return temp;
	}

	private static String encodeTitle(String title) {
		try {
			return URLEncoder.encode(title.trim(), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return title.trim().replaceAll(" ", "%20");
		}
	}
	/**
	 * Asks for the first 10 results.
	 */
	public static String getSearchString(String title, String method) {

		String temp = search + method + encodeTitle(title)
				+ MethodLimit + search2;
		return temp;
	}
	/**
	 * Each page holds 10 results, so page 3 covers results 21 to 30.
	 */
	public static String getSearchString(String title, String method, int pagenumber) {

		String temp = search + method + encodeTitle(title)
				+ MethodLimit + MethodPage + pagenumber + search2;
		return temp;
	}

	/**
	 * Returns the body only for HTTP 200 with an entity. Any other status, a missing entity or an
	 * exception gives null.
	 */
	public byte[] getImageByteArray(String url) {

		/** Create an HTTP client == */
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		try {
			/** Performs an HTTP Get request == */
			HttpGet mHttpGet = new HttpGet(url);
			/** Performing the request and Storing the response */
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			/** Getting Response Code */
			if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
				/** html entity is created == */
				HttpEntity entity = mHttpResponse.getEntity();

				if (entity != null) {
					/**
					 * Converting html entity to bytes == It is better to
					 * convert as a byte array
					 */
					byte[] imgByteArray = EntityUtils.toByteArray(entity);
					return imgByteArray;
				}
			}

		} catch (Exception e) {
			Log.e("Exception", e.getMessage(), e);
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}

		return null;
	}

	// This is used to get Data from internet name+url
	public static ArrayList<ListEntry> getALLdata(String URL) {
		// Null means the XML could not be parsed. A non-null but empty list means no album carried
		// a usable image.
		ArrayList<ListEntry> entry = new ArrayList<ListEntry>();

		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(URL); // getting XML
		Document doc = parser.getDomElement(xml); // getting DOM element

		if (doc == null) {
			entry = null;
		} else {
			NodeList nl = doc.getElementsByTagName("album");
			for (int i = 0; i < nl.getLength(); i++) {

				String imageURL = null;

				Element e = (Element) nl.item(i);
				String name = parser.getValue(e, "name");

				// getting each image name
				NodeList k = e.getElementsByTagName("image");
				// If several images are tagged "extralarge", the last one wins; all other sizes
				// are ignored.
				for (int j = 0; j < k.getLength(); j++) {
					Element e1 = (Element) k.item(j);
					String size = e1.getAttribute("size");
					if (size.equals("extralarge"))
						imageURL = parser.getElementValue(e1);
				}

				// Albums without an extralarge URL are dropped rather than shown with a
				// placeholder.
				if (imageURL != null && !imageURL.equals("")) {
					ListEntry tempx = new ListEntry(R.drawable.ic_unknown_album,
							name, imageURL);
					tempx.centerIcon = true;  
					entry.add(tempx);
				}
				try {
					// Adds 10 ms per album, so 50 albums cost at least half a second. An interrupt
					// is kept and the loop stops.
					Thread.sleep(10);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
					break;
				}

			}
		}
		return entry;
	}

	/**
	 * Returns the first album that has an extralarge image. Gives null when offline (after a
	 * toast), when parsing fails, or when no album qualifies.
	 */
	public static ListEntry getFirstImageURL(Context mContext, String URL) {

		ListEntry entry = null;

		if (!ImageDownloader.checkInternetConnected(mContext)) {

			Toast.makeText(mContext, mContext.getString(R.string.no_network_found), Toast.LENGTH_LONG).show();

			return entry;
		}

		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(URL); // getting XML
		Document doc = parser.getDomElement(xml); // getting DOM element

		if (doc == null) {
			return entry;
		} else {
			NodeList nl = doc.getElementsByTagName("album");

			for (int i = 0; i < nl.getLength(); i++) {
				String imageURL = null;

				Element e = (Element) nl.item(i);
				String name = parser.getValue(e, "name");

				// getting each image name
				NodeList k = e.getElementsByTagName("image");
				for (int j = 0; j < k.getLength(); j++) {
					Element e1 = (Element) k.item(j);
					String size = e1.getAttribute("size");
					if (size.equals("extralarge"))
						imageURL = parser.getElementValue(e1);
				}

				if (imageURL != null && !imageURL.equals("")) {
					// Only this lookup substitutes a fallback label for a missing name.
					if (name == null)
						name = "Eplayer";

					ListEntry tempx = new ListEntry(R.drawable.ic_unknown_album,
							name, imageURL);
					tempx.centerIcon = true;
					entry = tempx;
					return entry;
				}

				try {
					Thread.sleep(10);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
					break;
				}

			}
		}
		return entry;
	}

}
