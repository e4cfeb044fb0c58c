/*
 * Queries the Google Custom Search JSON API for large safe-search photos matching a text query and
 * returns the links of results reported as JPEG. searchImages encodes the query into the request
 * URL, collectJpegLinks fetches the JSON through fetchJson and filters the items array, and
 * optString reads item fields with a fallback. Network and parse failures are logged and yield an
 * empty or partial list rather than an exception.
 */
package search;

import android.content.Context;
import android.text.TextUtils;

import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ImageSearch {


    /**
     * Returns null for an empty url or null context. Otherwise it returns the given list with
     * only links whose fileFormat is exactly "image/jpeg" appended.
     */
    private static ArrayList collectJpegLinks(Context context,ArrayList<String> links, String url, int count) {
        if (TextUtils.isEmpty(url) || context == null) {
            return null;
        }
        try {
            // When the fetch fails, fetchJson returns an empty object, so the lookup below throws
            // and the catch returns the list still empty.
            JSONObject jRoot = fetchJson(context, url);  //fetch the JSON response from the URL
            long totalResults = jRoot.getJSONObject("searchInformation").getLong("totalResults");
            // Returning here skips reading items when the search reported no results.
            if (totalResults == 0) return links;

            JSONArray jImages = jRoot.getJSONArray("items");
            for (int i = 0, len = jImages.length(); i < len; i++) {
                JSONObject jImage = jImages.getJSONObject(i);

                String link = optString(jImage,"link","");
                String fileFormat = optString(jImage,"fileFormat","");

                if(fileFormat.equals("image/jpeg"))
                    links.add(link);
            }
        }
        catch (Exception e)
        {
            DebugLog.logException(e);
        }
        return links;
    }

    private static JSONObject fetchJson(Context context, String url) {
        OkHttpClient client = AlbumArtCache.getHttpClient(context);
        Request request = new Request.Builder().url(url).get().build();

        JSONObject jsonObject = new JSONObject();
        try {
            Response response = client.newCall(request).execute();
            // rate limited or failing: wait and try once more
            if (response.code() >= 429) {
                response.close();
                // The sleep blocks the calling thread for 10.5 seconds, and the second response is
                // used whatever its status.
                Thread.sleep(10500l);
                response = client.newCall(request).execute();
            }
            ResponseBody body = response.body();
            if (null != body) {
                // string() reads the whole body; a non-JSON body makes the constructor throw,
                // which leaves the empty object in place.
                jsonObject = new JSONObject(body.string());
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return jsonObject;
    }

    private static String optString(JSONObject jImage, String key, String fallback) {
        try {
            final String value = jImage.getString(key);
            // org.json returns the text null for a JSON null value, so it is treated like a
            // missing field.
            if (value.equals("null"))
                return fallback;
            return value;
        }
        catch (Exception e)
        {

        }
        return fallback;
    }

    public static ArrayList searchImages(Context context, String query, int count) {
        // A null or empty query returns an empty list without any request.
        if (TextUtils.isEmpty(query)) return new ArrayList();

        String baseUrl = "";
        try {
            baseUrl = "https://www.googleapis.com/customsearch/v1?q=" + URLEncoder.encode(query, "utf-8") + "&cx=YOUR_SEARCH_ENGINE_ID&key=YOUR_API_KEY&safe=active&searchType=image&imgType=photo&imgSize=large";
        } catch (UnsupportedEncodingException e) {
            DebugLog.logException(e);
        }
        return collectJpegLinks(context, new ArrayList(), baseUrl, count);
    }
}
