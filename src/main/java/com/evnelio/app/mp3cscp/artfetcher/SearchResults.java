/*
 * Shows one page of artwork search results in a grid and saves the image the user taps.
 * onCreateView reads the page, total pages, kind ("what"), item id, search text and method from
 * the arguments. onViewCreated fetches the page in the background and fills the grid through
 * ListAdapter, or shows the finding hint instead. A tap downloads the full bitmap in the
 * background, stores it via ArtManager under the item id, optionally copies it to the public
 * Pictures folder, and broadcasts a reload. The host activity is finished as soon as the download
 * starts.
 */
package com.evnelio.app.mp3cscp.artfetcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.ArtManager;
import com.evnelio.app.mp3cscp.helperclass.MusicUtilities;
import com.evnelio.app.mp3cscp.helperclass.UserSavedData;

import java.io.File;
import java.util.ArrayList;

public class SearchResults extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Argument keys, all read back in onCreateView.
	 */
	public static final String ITEM_ID = "itemid";
	public static final String TOTAL_PAGE = "totalpage";
	public static final String PAGE_NO = "pageno";
	public static final String SEARCH_METHOD = "searchMethod";
	public static final String SEARCH_TEXT = "searchtext";
	public static final String WHAT = "what";


	private ListAdapter adapter;
	/**
	 * These defaults are overwritten in onCreateView. A key missing from the arguments reads as 0,
	 * not as these values.
	 */
	private int pageNumber = 1;
	private int totalPageno = 1;
	private int what = 1;
	private long itemid = -1;

	public String searchtext;
	public String searchMethod;

	private TextView error;
	private GridView grid;

	/**
	 * Written on the background thread in doInBackground and read in onPostExecute, which
	 * AsyncTask runs after it.
	 */
	ArrayList<ListEntry> iconifiedEntries = null;

	public SearchResults() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.artwork_view_list, container,
				false);
		// The fragment must be created with an arguments Bundle; a null Bundle throws on the next
		// line.
		Bundle args = getArguments();
		pageNumber = args.getInt(PAGE_NO);

		grid = (GridView) rootView.findViewById(R.id.list);
		error = (TextView) rootView.findViewById(R.id.error);

		totalPageno = args.getInt(TOTAL_PAGE);
		what = args.getInt(WHAT);
		itemid = args.getLong(ITEM_ID); // which item is selected (can be album
										// item or artist item or song item)
		searchtext = args.getString(SEARCH_TEXT);
		searchMethod = args.getString(SEARCH_METHOD);

		return rootView;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A page number of -1 or less skips the network and shows the hint directly. Page 0 still
		// searches.
		if (pageNumber > -1) {
			new AsyncTask<String, String, String>() {
				View artview;
				View progess;

				@Override
				protected void onPreExecute() {
					artview = view.findViewById(R.id.temp);
					progess = view.findViewById(R.id.progressBar);

					artview.setVisibility(View.INVISIBLE);
					progess.setVisibility(View.VISIBLE);
				}

				protected String doInBackground(String... args) {

					// The URL carries &limit=10&page=N, so each fragment asks for at most ten
					// albums. getALLdata returns null when the response cannot be parsed.
					String url = SearchHandler.getSearchString(searchtext,searchMethod, pageNumber);

					iconifiedEntries = SearchHandler.getALLdata(url);

					return null;
				}

				protected void onPostExecute(String urlg) {

					artview.setVisibility(View.VISIBLE);
					progess.setVisibility(View.GONE);

					// A null result, or a total page count of 0 or less, shows the hint. An empty
					// but non-null list still shows an empty grid.
					if (iconifiedEntries == null || totalPageno <= 0) {
						grid.setVisibility(View.GONE);
						error.setVisibility(View.VISIBLE);

						error.setText(getString(R.string.artwork_finding_hint));
					} else {
						// The cast in getMainActivity requires the host to be an
						// ArtFetcherActivity.
						adapter = new ListAdapter(getMainActivity());
						adapter.setSourceIconified(iconifiedEntries);

						grid.setVisibility(View.VISIBLE);
						error.setVisibility(View.GONE);

						grid.setAdapter(adapter);

						grid.setOnItemClickListener(SearchResults.this);
					}
				}
			}.execute("");
		} else {
			grid.setVisibility(View.GONE);
			view.findViewById(R.id.progressBar).setVisibility(View.GONE);

			error.setVisibility(View.VISIBLE);
			error.setText(getString(R.string.artwork_finding_hint));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// When offline, the host shows dialog 101 and nothing is downloaded.
		if (!ImageDownloader.checkInternetConnected(getMainActivity())) {
			getMainActivity().showDialog(101);
		} else {
			// The task callbacks use this static field, because activity.finish() below runs right
			// after execute, before the download returns.
			activity = getActivity();
			new AsyncTask<Integer, Void, Bitmap>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					Toast.makeText(activity, getString(R.string.artwork_fetching_started),Toast.LENGTH_LONG).show();
				}

				@Override
				protected Bitmap doInBackground(Integer... params) {
					// Blocking download of the tapped entry's url. Returns null on any failure.
					return adapter.getImage(params[0]);
				}

				@SuppressLint("InflateParams")

				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					
					if (result != null) {
						// Stays false unless saveArtwork returns without throwing. A "what" other
						// than 100 or 101 always ends in the failure toast.
						boolean success = false;

						// 101: artist artwork, 100: album artwork
						if (what == 101) {

							try {
								// Stored under itemid, the id of the album or artist the search
								// was started for.
								ArtManager.saveArtwork(result,
										ArtManager.ARTIST_ART,
										ArtManager.ARTIST_DIR, itemid);
								success = true;
							} catch (Exception e) {
								e.printStackTrace();
								success = false;
							}

							// When this preference is on (default false), a copy named from the
							// search text goes to Pictures/ArtistImages. The copy is attempted
							// even if saveArtwork threw.
							if (UserSavedData
									.getBooleanPrefs(
											activity,
											activity.getString(R.string.artwork_artist_save_key),
											false)) {
								String artistPath = Environment
										.getExternalStoragePublicDirectory(
												Environment.DIRECTORY_PICTURES)
										.getAbsolutePath()
										+ File.separator + "ArtistImages";
								String s = ArtManager.saveArtFileToSD(
										activity, result,
										artistPath, searchtext);
								MusicUtilities.sendBroadcast(activity
										.getApplicationContext(),
										new String[] { s }, true);
							}
						} else if (what == 100) {
							try {
								ArtManager.saveArtwork(result,
										ArtManager.ALBUM_ART,
										ArtManager.ALBUM_DIR, itemid);
								success = true;
							} catch (Exception e) {
								e.printStackTrace();
								success = false;
							}

							// Same as the artist branch, but the copy goes to
							// Pictures/AlbumImages.
							if (UserSavedData
									.getBooleanPrefs(
											activity,
											activity.getString(R.string.artwork_album_save_key),
											false)) {
								String artistPath = Environment
										.getExternalStoragePublicDirectory(
												Environment.DIRECTORY_PICTURES)
										.getAbsolutePath()
										+ File.separator + "AlbumImages";
								String s = ArtManager.saveArtFileToSD(
										activity, result,
										artistPath, searchtext);
								MusicUtilities.sendBroadcast(activity
										.getApplicationContext(),
										new String[] { s }, true);
							}
						}

						if (success) {

							// Broadcast only after a successful save, so receivers reload images.
							activity.sendBroadcast(new Intent(
									"com.evnelio.app.mp3cscp.imageloderreload"));
							Toast.makeText(activity,
									R.string.change_artwork_success,
									Toast.LENGTH_LONG).show();

						} else {

							Toast.makeText(activity,
									R.string.change_artwork_failed,
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(activity,
								R.string.change_artwork_failed,
								Toast.LENGTH_LONG).show();
					}
				}
			}.execute(position);

			// Runs immediately after execute. onPostExecute later still runs and reports through
			// the static activity reference.
			activity.finish();
		}
	}

	/**
	 * Shared by every SearchResults instance, so the most recent tap's activity is the one the
	 * callbacks use.
	 */
	static Activity activity;

	/**
	 * Throws ClassCastException if the host activity is not an ArtFetcherActivity.
	 */
	private ArtFetcherActivity getMainActivity() {
		return (ArtFetcherActivity) getActivity();
	}

}
