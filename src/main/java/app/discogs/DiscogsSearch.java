/*
 * Searches the Discogs database API for a term and item type and returns up to max_count cover
 * image URLs. search builds the query URL, searchCovers fetches it through fetchJson and walks the
 * "results" array, and getCoverImage reads each result's cover_image field. The HTTP client comes
 * from AlbumArtCache. Network, JSON and field errors are logged or turned into empty values rather
 * than thrown, but a null list comes back when the context is null or the URL could not be built.
 */
package app.discogs;

import android.content.Context;
import android.text.TextUtils;

import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DiscogsSearch {
	
	public static List search(Context context,
			String term, String type, int max_count) {
		
		// An empty or null term returns a new empty list without any network call.
		if (TextUtils.isEmpty(term)) {
			return new ArrayList();
		}
		
		// build the url
		String url = "";
		try {
			// The term is URL-encoded, so "abba gold" becomes "abba+gold"; type is appended as
			// given. If encoding throws, url stays empty and searchCovers returns null.
			url = "https://api.discogs.com/database/search?q=" +
				URLEncoder.encode(term,"utf-8") +
				"&type=" + type +
				"&key=YOUR_DISCOGS_KEY&secret=YOUR_DISCOGS_SECRET";
		}
		catch (UnsupportedEncodingException e) {
			DebugLog.logException(e);
		}
		
		return searchCovers(context,url,type,max_count);
	}
	
	private static List searchCovers(Context context,
			String url, String type, int max_count) {
		
		if (TextUtils.isEmpty(url)||context==null) {
			return null;
		}
		
		List list = new ArrayList();
		
		try {
			// When fetchJson fails it returns an empty object, so getJSONArray below throws and
			// the catch returns the list as it stands.
			JSONObject reply = fetchJson(context,url);
			
			JSONArray items = reply.getJSONArray("results"); 
			int count = items.length();
			for (int i=0;i<count;i++) {
				JSONObject item = items.getJSONObject(i);
				String result = getCoverImage(item);
				
				// Covers ending in .gif are skipped and do not count toward max_count, while a
				// result with no cover adds an empty string.
				if (result.endsWith(".gif")) {
					continue;
				}
				
				list.add(result);
				
				// The check runs only after an add, so max_count 3 stops at the third kept URL,
				// while a max_count of 0 or below never matches and every result is kept.
				if (list.size()==max_count) {
					return list;
				}
			}
		}
		catch (Exception ex) {
			DebugLog.logException(ex);
		}
		
		return list;
	}
	
	private static JSONObject fetchJson(Context context, String url) {
		
		OkHttpClient client;
		client = AlbumArtCache.getHttpClient(context);
		
		Request request =
				new Request.Builder()
				.url(url)
				.get()
				.build();
	
	    try {
	    	// execute() runs the request synchronously and blocks the calling thread, and the
	    	// retry path adds a 10.5 s wait on top.
	    	Response response = client.newCall(request).execute();
	    	
			// on status 429 or higher, wait and retry once
			if (response.code() >= 429) {
				// The first response is closed before sleeping; the retried response is used
				// whatever its status, and its body is parsed as JSON.
				response.close();
				Thread.sleep(10500);
				response = client.newCall(request).execute();
			}
			
			ResponseBody body = response.body();
			
			if (body!=null) {
				return new JSONObject(body.string());
			}
			else {
				return new JSONObject();
			}
		
	    }
	    catch (Exception ex) {
	    	DebugLog.logException(ex);
	    	// Any failure, including an interrupted sleep or a body that is not JSON, yields an
	    	// empty object instead of an exception.
	    	return new JSONObject();
	    }
	}
	
	// the string "null" counts as no cover image
	private static String getCoverImage(JSONObject obj) {
		try {
			String ret = obj.getString("cover_image");
			return ret.equals("null") ? "" : ret;
		}
		catch (Exception ex) {
			return "";
		}
	}
}
