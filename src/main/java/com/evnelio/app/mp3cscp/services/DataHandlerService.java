/*
 * Runs background maintenance and bulk artwork downloads as an Android service, with the task
 * picked by the action of each start intent. Rating and hide-list cleanups run at once on the
 * calling thread. Album or artist downloads post an ongoing foreground notification, then start a
 * worker thread. That thread queries MediaStore, keeps the items whose cached art files are
 * missing, searches and downloads an image for each, and saves it through ArtManager while
 * updating the notification counts. Progress reaches a bound listener through the Data handler,
 * and each task ends by posting its startId to StopHandler, which calls stopSelf(startId). The
 * flags isAlbumArtDownloading and stopAlbumDownload are shared between the starting thread and the
 * worker.
 */
package com.evnelio.app.mp3cscp.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evnelio.app.mp3cscp.ArtWorkProgress;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.artfetcher.ImageDownloader;
import com.evnelio.app.mp3cscp.artfetcher.ListEntry;
import com.evnelio.app.mp3cscp.artfetcher.SearchHandler;
import com.evnelio.app.mp3cscp.artfetcher.XMLParser;
import com.evnelio.app.mp3cscp.databases.BrowserHideListDB;
import com.evnelio.app.mp3cscp.databases.RatingSongsHandler;
import com.evnelio.app.mp3cscp.helperclass.ArtManager;
import com.evnelio.app.mp3cscp.helperclass.MusicUtilities;
import com.evnelio.app.mp3cscp.helperclass.UserSavedData;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint("HandlerLeak")
public class DataHandlerService extends Service {

	/**
	 * Start intents carry one of these action strings, and onStartCommand compares against them to
	 * choose the task to run.
	 */
	public static String HIDE_LIST_EXISTS_ACTION = "com.evnelio.app.mp3cscp.services.hidelist";
	public static String RATING_SONGS_EXISTS_ACTION = "com.evnelio.app.mp3cscp.services.ratingcheck";
	public static String ALBUMART_DOWNLOAD_ACTION = "com.evnelio.app.mp3cscp.services.albumartdownload";
	public static String ARTISTART_DOWNLOAD_ACTION = "com.evnelio.app.mp3cscp.services.artistartdownload";

	String TAG = "DataHandlerService";

	/**
	 * Delivers stopSelf(startId) messages; arg1 of each message holds the start id.
	 */
	private StopHandler mHandler;
	private Data mData;
	/**
	 * Read by the worker loop before each item, set by stop(), and reset both when a download
	 * starts and in stopService.
	 */
	private boolean stopAlbumDownload = false;
	/**
	 * One notification id is shared by both download kinds, so startForeground, notify and cancel
	 * all address the same notification.
	 */
	public int ALBUM_ARTWORK_DOWNLOAD_NOTIFICATION = 101;
	Context mContext = this;
	/**
	 * Blocks a second download from starting while one runs; set before the worker starts and
	 * cleared in stopService.
	 */
	public boolean isAlbumArtDownloading = false;
	NotificationManager mManager;

	public void setOnAlbumArtProgressChange(OnAlbumArtProgressChange listener) {
		this.listner = listener;
	}

	/**
	 * Receives currentProgress calls from the Data handler; it is dropped after the final message
	 * with action 1, so a client must register again for the next download.
	 */
	private OnAlbumArtProgressChange listner;

	/**
	 * action is -1 while the named item is being processed, and 1 with an empty name when the
	 * download has finished.
	 */
	public interface OnAlbumArtProgressChange {
		public void currentProgress(String albumname, int action);
	}

	private final IBinder mBinder = new DataHandlerBinder();
	private ImageDownloader downloader = new ImageDownloader();

	/**
	 * Lets a local client that binds get the service instance, so it can register a listener and
	 * call stop().
	 */
	public class DataHandlerBinder extends Binder {
		public DataHandlerService getService() {
			return DataHandlerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mManager=(NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
		mHandler = new StopHandler(this);
		mData = new Data();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
		String action = intent.getAction();
		// Drops any stop message still queued from an earlier command, so only the one this
		// command posts gets delivered.
		mHandler.removeCallbacksAndMessages(null);
		// Each action string matches only one branch; the rating and hide-list checks finish
		// before this method returns.
		if (action.equals(RATING_SONGS_EXISTS_ACTION)) {
			checkRatingSongsExists(startId);
		}
		if (action.equals(HIDE_LIST_EXISTS_ACTION)) {
			checkHidelisetExists(startId);
		}
		if (action.equals(ALBUMART_DOWNLOAD_ACTION)) {
			downloadAllAlbumArtwork(startId);
		}
		else if(action.equals(ARTISTART_DOWNLOAD_ACTION)){
			downloadAllArtistArtwork(startId);
		}
		}catch (Exception e) {
		}
		// START_STICKY lets the system recreate the service, and a restart may deliver a null
		// intent; the exception that follows is caught and ignored.
		return START_STICKY;
	}

	@SuppressWarnings("deprecation")
	private void downloadAllArtistArtwork(final int startId) {
		try{
			if (!isAlbumArtDownloading) {
				setisAlbumDownloadrunning(true);
				stopAlbumDownload = false;
				boolean isnetworkPresent = ImageDownloader
						.checkInternetConnected(mContext);
				if (isnetworkPresent) {
					RemoteViews views = new RemoteViews(getPackageName(),
							R.layout.notification_artwork);
					views.setTextViewText(R.id.title,
							getString(R.string.artwork_downloading));
					Notification notification = new Notification();
					notification.icon = R.drawable.ic_settings_artworkmanager;
					notification.contentView = views;
					Intent intent = new Intent(this, ArtWorkProgress.class);
					notification.contentIntent = PendingIntent
							.getActivity(this, 0, intent, 0);
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
					startForeground(ALBUM_ARTWORK_DOWNLOAD_NOTIFICATION,
							notification);
					startArtistArtworkDownlod(notification, startId);
				} else {
					Toast.makeText(mContext,
					getString(R.string.no_network_found), Toast.LENGTH_LONG)
					.show();
					stopService(startId);
				}
			}
		}catch (Exception e) {
			stopService(startId);
		}
	}

	/**
	 * The order matters. First it sends the final message (arg1 1, empty name) so the listener
	 * learns of completion before it is dropped. Then it removes the notification, leaves the
	 * foreground and clears the running flag. Last it queues stopSelf(startId), which stops the
	 * service only if no newer start command has arrived.
	 */
	private void stopService(final int startId) {
		Message msg = mData.obtainMessage(0, 1, 0, "");
		mData.sendMessageDelayed(msg, 0);
		try{
			mManager.cancel(ALBUM_ARTWORK_DOWNLOAD_NOTIFICATION);
		}catch (Exception e) {
		}
		stopAlbumDownload = false;
		stopForeground(true);
		setisAlbumDownloadrunning(false);
		mHandler.removeCallbacksAndMessages(null);
		Message messagew = mHandler.obtainMessage(0, startId, 0);
		mHandler.sendMessageDelayed(messagew, 0);
	}

	private void startArtistArtworkDownlod(final Notification notification,
			final int startId) {
		// The network and disk work runs on its own thread so the service's main thread stays
		// free; the notification object is changed here and re-posted through mManager.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Shows an indeterminate bar while the list of artists to fetch is built.
				notification.contentView.setProgressBar(R.id.progress, 0, 0, true);
				Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
				String[] projection = new String[] {
						"_id", "artist"
				};
				// Skips empty artist names; ordering by artist_key gives the sort order the
				// provider defines for that key.
				String where = "artist!=''";
				Cursor cursor = getContentResolver().query(uri,
				projection, where, null, "artist_key");
				ArrayList<String> mArtistNames = new ArrayList<String>();
				ArrayList<Long> ArtistIDS = new ArrayList<Long>();
				if (cursor != null && cursor.getCount() > 0) {
					int artistsnamex = cursor.getColumnIndex("artist");
					int artistsidx = cursor.getColumnIndex("_id");
					// Keeps artists not named "<unknown>" that are missing some cached art file,
					// and stores names and ids in parallel lists at the same index.
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						long artistid = cursor.getLong(artistsidx);
						String artistname = cursor.getString(artistsnamex);
						if (!artistname.equals("<unknown>")) {
							if (isArtWorkNotPresent(ArtManager.ARTIST_ART,
									ArtManager.ARTIST_DIR, artistid)) {
								mArtistNames.add(artistname);
								ArtistIDS.add(artistid);
							}
						}
					}
					cursor.close();
				} else if (cursor != null) {
					cursor.close();
				}
				// total counts only the filtered artists; for example, 10 artists of which 3
				// already have all files gives total 7.
				if (ArtistIDS.size() > 0) {
					int success = 0;
					int failed = 0;
					int total = ArtistIDS.size();
					ArrayList<String> savedarts = new ArrayList<String>();
					for (int i = 0; i < total; i++) {
						String artistname = mArtistNames.get(i);
						// The name is sent before the stop check, so the listener still sees the
						// item at which a stop takes effect.
						Message msg = mData.obtainMessage(0, -1, 0, artistname);
						mData.sendMessageDelayed(msg, 0);
						try {
							if (stopAlbumDownload) {
								break;
							}
							boolean isnetworkPresent = ImageDownloader
									.checkInternetConnected(mContext);
							if (isnetworkPresent) {
								long artistid = ArtistIDS.get(i);
								String url = SearchHandler.getSearchString(
										artistname, "artist.gettopalbums&artist=",
										1);
								XMLParser parser = new XMLParser();
								String xml = parser.getXmlFromUrl(url); // getting
																		// XML
								Document doc = parser.getDomElement(xml); // getting
																			// DOM
																			// element
								NodeList lfmNodes = doc.getElementsByTagName("lfm");
								// Reads the status attribute of the first lfm element. The value
								// "failed" counts this artist as a failure without looking for an
								// image.
								Element lfmElement = (Element) lfmNodes.item(0);
								String status = new String(lfmElement
										.getAttribute("status").getBytes(),
										"UTF-8");
								if (status.equals("failed")) {
									failed++;
									updateNotification(notification, i, success,
											failed, total);
								} else {
									// Searches with the same URL and takes the first image entry;
									// a null entry or a null url counts as a failure.
									ListEntry imageEntry = SearchHandler
											.getFirstImageURL(DataHandlerService.this,
													url);
									if (imageEntry == null
											|| imageEntry != null
											&& imageEntry.url == null) {
										failed++;
										updateNotification(notification, i,
												success, failed, total);
									} else {
										Bitmap bitmap = downloader
												.downloadBitmap(imageEntry.url);
										if (bitmap != null) {
											success++;
											Bitmap artistImg = bitmap;
											ArtManager.saveArtwork(artistImg,
													ArtManager.ARTIST_ART,
													ArtManager.ARTIST_DIR,
													artistid);
											// When the user preference is on, a copy is also
											// written to Pictures/ArtistImages under the artist
											// name, and the returned file name is kept for the
											// broadcast below.
											if (UserSavedData
													.getBooleanPrefs(
															getApplicationContext(),
															getString(R.string.artwork_artist_save_key),
															false)) {
												String filename = ArtManager
														.saveArtFileToSD(
																DataHandlerService.this,
																bitmap,
																Environment
																		.getExternalStoragePublicDirectory(
																				Environment.DIRECTORY_PICTURES)
																		.getAbsolutePath()
																		+ File.separator
																		+ "ArtistImages",
																artistname);
												savedarts.add(filename);
											}
											updateNotification(notification, i,
													success, failed, total);
										} else {
											failed++;
											updateNotification(notification, i,
													success, failed, total);
										}
									}
								}
							} else {
								// A Toast needs a thread with a looper, so it is posted to the
								// Data handler. The break leaves the remaining artists counted as
								// neither success nor failure.
								mData.post(new Runnable() {
									@Override
									public void run() {
										Toast
												.makeText(
														mContext,
														getString(R.string.no_network_found),
														Toast.LENGTH_LONG)
												.show();
									}
								});
								break;
							}
						} catch (Exception e) {
							failed++;
							updateNotification(notification, i, success, failed,
									total);
							e.printStackTrace();
						}
					}
					// The collected file names are copied into an array for
					// MusicUtilities.sendBroadcast, which is called only when at least one copy
					// was saved.
					int size = savedarts.size();
					
					Log.e("size", size+"");
					if (size > 0) {
						Log.e("called", "called");
						String []savedArts=new String[size];
						for (int i=0;i<size;i++) {
							savedArts[i]=savedarts.get(i);
						}
						MusicUtilities.sendBroadcast(getApplicationContext(), savedArts, true);
					}
				}
				try {
					notification.contentView.setTextViewText(R.id.title,
							getString(R.string.process_complete));
				} catch (Exception e) {
				}
				// Runs on the worker thread; its messages are handled on the handlers' own thread.
				stopService(startId);
			}
		}).start();
	}

	/**
	 * Shows a line such as "3 downloaded 1 failed out of 7", and sets the bar to the zero-based
	 * index i out of total. For example, i = 4 draws 4 of 7. notify re-posts under the same id, so
	 * the existing notification is replaced.
	 */
	private void updateNotification(Notification notification, int i,
			int success, int failed, int total) {
		notification.contentView.setTextViewText(R.id.current, success + " "
				+ getString(R.string.downloaded) + " " + failed + " "
				+ getString(R.string.failed) + " "
				+ getString(R.string.out_of) + " " + total);
		notification.contentView.setProgressBar(R.id.progress, total, i, false);
		mManager.notify(ALBUM_ARTWORK_DOWNLOAD_NOTIFICATION, notification);
	}

	@SuppressWarnings("deprecation")
	private void downloadAllAlbumArtwork(final int startId) {
		try {
			if (!isAlbumArtDownloading) {
				setisAlbumDownloadrunning(true);
				stopAlbumDownload = false;
				boolean isnetworkPresent = ImageDownloader
						.checkInternetConnected(mContext);
				if (isnetworkPresent) {
					RemoteViews views = new RemoteViews(getPackageName(),
							R.layout.notification_artwork);
					views.setTextViewText(R.id.title,
							getString(R.string.artwork_downloading));
					Notification notification = new Notification();
					notification.icon = R.drawable.ic_settings_artworkmanager;
					notification.contentView = views;
					Intent intent = new Intent(this, ArtWorkProgress.class);
					notification.contentIntent = PendingIntent
							.getActivity(this, 0, intent, 0);
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
					startForeground(ALBUM_ARTWORK_DOWNLOAD_NOTIFICATION,
							notification);
					startAlbumArtworkDownload(notification, startId);
				} else {
					Toast.makeText(mContext,
							getString(R.string.no_network_found),
							Toast.LENGTH_LONG).show();
					stopService(startId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			stopService(startId);
		}
	}

	/**
	 * Unlike the artist worker, it queries every album ordered by name, skips the status check,
	 * and counts an image that downloads but cannot be saved as a failure.
	 */
	private void startAlbumArtworkDownload(
			final Notification notification,
			final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				notification.contentView.setProgressBar(R.id.progress, 0, 0,
						true);
				Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
				String[] projection = new String[] {
						"_id", "album"
				};
				Cursor cursor = getContentResolver().query(uri, projection,
						null, null, "album");
				ArrayList<String> mAlbumNames = new ArrayList<String>();
				ArrayList<Long> AlbumIDS = new ArrayList<Long>();
				if (cursor != null && cursor.getCount() > 0) {
					int albumnamex = cursor.getColumnIndex("album");
					int albumidx = cursor.getColumnIndex("_id");
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						long albumid = cursor.getLong(albumidx);
						String albumname = cursor.getString(albumnamex);
						if (!albumname.equals("<unknown>")) {
							if (isArtWorkNotPresent(ArtManager.ALBUM_ART,
									ArtManager.ALBUM_DIR, albumid)) {
								mAlbumNames.add(albumname);
								AlbumIDS.add(albumid);
							}
						}
					}
					cursor.close();
				} else if (cursor != null) {
					cursor.close();
				}
				if (AlbumIDS.size() > 0) {
					int success = 0;
					int failed = 0;
					int total = AlbumIDS.size();
					ArrayList<String> savedarts = new ArrayList<String>();
					// The target folder for optional copies is worked out once, before the loop.
					String dir = Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES).getAbsolutePath()
							+ File.separator + "AlbumImages";
					for (int i = 0; i < total; i++) {
						try {
							String albumname = mAlbumNames.get(i);
							Message msg = mData.obtainMessage(0, -1, 0,
									albumname);
							mData.sendMessageDelayed(msg, 0);
							if (stopAlbumDownload) {
								break;
							}
							boolean isnetworkPresent = ImageDownloader
									.checkInternetConnected(mContext);
							if (isnetworkPresent) {
								long albumid = AlbumIDS.get(i);
								if (!albumname.equals("<unknown>")) {
									String url = SearchHandler.getSearchString(
											albumname, "album.search&album=", 1);
									ListEntry imageEntry = SearchHandler
											.getFirstImageURL(
													DataHandlerService.this, url);
									if (imageEntry == null
											|| imageEntry != null
											&& imageEntry.url == null) {
										failed++;
										updateNotification(notification,
												i, success, failed, total);
									} else {
										Bitmap bitmap = downloader
												.downloadBitmap(imageEntry.url);
										if (bitmap != null) {
											// A save exception sets isSucess false, so that item
											// counts as failed. The preference check below still
											// decides whether a copy goes to Pictures/AlbumImages.
											boolean isSucess = false;
											try {
												ArtManager
														.saveArtwork(
																bitmap,
																ArtManager.ALBUM_ART,
																ArtManager.ALBUM_DIR,
																albumid);
												isSucess = true;
											} catch (Exception e) {
												isSucess = false;
											}
											if (isSucess) {
												success++;
											} else {
												failed++;
											}
											if (UserSavedData
													.getBooleanPrefs(
															getApplicationContext(),
															getString(R.string.artwork_artist_save_key),
															false)) {
												String filename = ArtManager
														.saveArtFileToSD(
																DataHandlerService.this,
																bitmap, dir,
																albumname);
												savedarts.add(filename);
											}
											updateNotification(notification,
													i, success, failed,
													total);
										} else {
											failed++;
											updateNotification(notification,
													i, success, failed,
													total);
										}
									}
								}
							} else {
								mData.post(new Runnable() {
									@Override
									public void run() {
										Toast
												.makeText(
														mContext,
														getString(R.string.no_network_found),
														Toast.LENGTH_LONG).show();
									}
								});
								break;
							}

						} catch (Exception e) {
							failed++;
							updateNotification(notification, i, success,
									failed, total);
							e.printStackTrace();
						}
					}
					int size = savedarts.size();
					if (size > 0) {
						String []savedArts=new String[size];
						for (int i=0;i<size;i++) {
							savedArts[i]=savedarts.get(i);
						}
						MusicUtilities.sendBroadcast(getApplicationContext(), savedArts, true);
					}
				}
				try {
					notification.contentView.setTextViewText(R.id.title,
							getString(R.string.process_complete));
				} catch (Exception e) {
				}
				stopService(startId);
			}
		}).start();
	}

	/**
	 * Returns true when any expected cached file for the id is missing. Names are
	 * Art+id+".200.200" for both kinds. Albums also need Art+id and Art+id+".120.120", while
	 * artists need Art+id+"_large" in place of Art+id. For example, album id 42 is skipped only if
	 * all three of its files exist.
	 */
	private boolean isArtWorkNotPresent(String Art, String Str, long id) {
		boolean result = false;
		File filetosave = ArtManager.getFileofArt(Str,
				Art + id + ".200.200");
		if (!filetosave.exists()) {
			result = true;
		}
		filetosave = ArtManager.getFileofArt(Str, Art
				+ id);
		if (Art.equals(ArtManager.ALBUM_ART)) {
			File filetosave120 = ArtManager.getFileofArt(Str, Art
					+ id + ".120.120");
			if (!filetosave120.exists()) {
				result = true;
			}
		} else if (Art.equals(ArtManager.ARTIST_ART)) {
			filetosave = ArtManager.getFileofArt(Str, Art
					+ id + "_large");
		}

		if (!filetosave.exists()) {
			result = true;
		}
		return result;
	}

	/**
	 * Called by a bound client. The worker sees the flag before its next item, so the current
	 * download finishes first, and then the worker runs stopService.
	 */
	public void stop() {
		stopAlbumDownload = true;
		try {
			mManager.cancel(ALBUM_ARTWORK_DOWNLOAD_NOTIFICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setisAlbumDownloadrunning(boolean running) {
		isAlbumArtDownloading = running;
	}

	/**
	 * Runs on the calling thread and ignores any database error; afterwards it replaces queued
	 * stop messages with one for this startId.
	 */
	private void checkRatingSongsExists(final int startId) {
		try {
			RatingSongsHandler database = new RatingSongsHandler(
					getApplicationContext());
			database.opendatabase();
			database.setContext(getApplicationContext());
			database.deleteEntryNotExist();
			database.closedatabase();
		} catch (Exception e) {
		}
		mHandler.removeCallbacksAndMessages(null);
		Message msg = mHandler.obtainMessage(0, startId, 0);
		mHandler.sendMessageDelayed(msg, 0);
	}

	/**
	 * Works like the rating check, but for the browser hide-list database, and a failure still
	 * leads to the stop message.
	 */
	private void checkHidelisetExists(final int startId) {
		try {
			BrowserHideListDB listdb = new BrowserHideListDB(
					getApplicationContext());
			listdb.opendatabase();
			listdb.deleteEntryNotExistP();
			listdb.closedatabase();
		} catch (Exception e) {
		}
		mHandler.removeCallbacksAndMessages(null);
		Message msg = mHandler.obtainMessage(0, startId, 0);
		mHandler.sendMessageDelayed(msg, 0);
	}

	private class StopHandler extends Handler {      
		DataHandlerService service;
		public StopHandler(DataHandlerService service) {
			this.service = service;
		}
		public void handleMessage(Message msg) {
			service.stopSelf(msg.arg1);
		}
	}

	/**
	 * Forwards obj as the item name and arg1 as the action to the listener, and detaches it after
	 * the finishing message (arg1 1).
	 */
	private class Data extends Handler {    
		public void handleMessage(Message msg) {
			if (listner != null) {
				listner.currentProgress((String) msg.obj, msg.arg1);
			}
			if (msg.arg1 == 1) {
				listner = null;
			}
		}
	}
}
