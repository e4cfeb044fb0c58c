/*
 * Static helpers for a music player: converting playback times and seek-bar progress, checking
 * files and installed packages, configuring the shared image loader, handling menu items common to
 * several activities, and building the app's alert dialogs by integer id. The dialog path runs
 * from showDialog or showRatingDialog, which read saved preferences through UserSavedData and ask
 * the activity to show a dialog id, to createDialog, which builds the AlertDialog for that id.
 * createDialog stores each dialog it builds in the shared static alertDialog, and the button
 * listeners cancel through that field. Cancelling removes the managed dialog by id, so the next
 * request builds it again with fresh data. Several dialog buttons write the same preferences that
 * later decide whether a dialog appears at all.
 */
package com.evnelio.app.mp3cscp.helperclass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.donate.DonateActivity;
import com.evnelio.app.mp3cscp.equalizer.EqualizerActivity;
import com.evnelio.app.mp3cscp.search.SearchPlusActivity;
import com.evnelio.app.mp3cscp.settings.SettingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Almost every member is static, but getProgressPercentage and progressToTimer are instance
 * methods and need an instance to be called.
 */
@SuppressLint("InlinedApi")
public class UtilitiesClass implements MenuITEM {

	/** Library Dialogs */
	public static final int DIALOG_CREATE_PLAYLIST = 50;
	/**
	 * Each dialog id is a distinct int, so createDialog's switch and the activity's managed-dialog
	 * calls (showDialog, removeDialog) can tell the dialogs apart.
	 */
	public static final int DIALOG_DELETE_SONGS = 51;

	public static final int DIALOG_SHOW_DELETE_ERROR = 52;
	public static final int DIALOG_ARTWORK_DOWNLOAD = 53;
	public static final int DIALOG_EXTRA_FUCTIONS = 54;
	public static final int DIALOG_BROWSER_ARTWORK_DOWNLOAD = 55;
	public static final int RENAME_PLAYLIST = 56;
	public static final int EDIT_RECENTLY_ADDED_RULES = 57;
	public static final int EDIT_RATED_SONGS = 58;

	/** App Dialogs */
	public static final int DIALOG_WHATS_NEW = 59;
	public static final int DIALOG_WIDGET_WARNING = 60;
	public static final int DIALOG_RATE_APP = 61;

	/**
	 * Refers to the dialog most recently built by createDialog; listeners cancel through this
	 * field rather than through their own dialog argument, so it must still point at the dialog
	 * they belong to.
	 */
	public static AlertDialog alertDialog;

	/** Used for Converting Milli seconds To String */
	/**
	 * Function to convert milliseconds time to Timer Format Hours:Minutes:Seconds
	 */
	public static String milliSecondsToTimer(long milliseconds) {
		// Returned as is only if the arithmetic below throws; on the normal path it is
		// overwritten.
		String finalTimerString = "--:--";
		try {
			// Example: 3,725,000 ms gives hours 1; the remainder 125,000 gives minutes 2 and
			// seconds 5, so the result is "1:2:05"; minutes are never zero-padded.
			int hours = (int) (milliseconds / (1000 * 60 * 60));
			int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
			int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

			// Add hours if there
			if (hours > 0) {
				finalTimerString = hours + ":";
			} else {
				// Without a full hour the string starts empty, so 65,000 ms becomes "1:05".
				finalTimerString = "";
			}

			String secondsString;
			// Prepending 0 to seconds if it is one digit
			if (seconds < 10) {
				secondsString = "0" + seconds;
			} else {
				secondsString = "" + seconds;
			}

			// Only seconds get a leading zero; minutes appear as plain numbers, whether or not
			// hours are shown.
			finalTimerString = finalTimerString + minutes + ":" + secondsString;

		} catch (Exception e) {
		}
		// return timer string
		return finalTimerString;
	}

	/**
	 * Function to get Progress percentage
	 * 
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		Double percentage = (double) 0;
		try {
			// Both durations are cut to whole seconds before dividing, so 1,999 ms of 10,000 ms
			// counts as 1 of 10 seconds and gives 10.
			long currentSeconds = (int) (currentDuration / 1000);
			// The division is done in double, so a zero total does not throw; 0/0 yields NaN,
			// which intValue turns into 0.
			long totalSeconds = (int) (totalDuration / 1000);

			// calculating percentage
			percentage = (((double) currentSeconds) / totalSeconds) * 100;
		} catch (Exception e) {
		}
		// return percentage
		return percentage.intValue();
	}

	/**
	 * Function to change progress to timer
	 * 
	 * @param progress -
	 *            percentage
	 * @param totalDuration returns current duration in milliseconds
	 * */
	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		try {
			// Example: progress 50 with 245,500 ms becomes 245 s, then 122.5 s truncated to 122,
			// then 122,000 ms; parts under a second are dropped at both steps.
			totalDuration = totalDuration / 1000;
			currentDuration = (int) (((double) progress) / 100 * totalDuration);
			// return current duration in milliseconds
			currentDuration = currentDuration * 1000;
		} catch (Exception e) {
		}
		// Always whole seconds expressed in milliseconds, or 0 if nothing was computed.
		return currentDuration;
	}

	/*** Android Market Public Key */

	public static final String PUBLIC_KEY_PART_3 = "kMo7spII3iipSgodSc6e78NwW66pA1nv1/R0PVxBA01KqMursiqPUViEqU";

	/** Intent Filters */
	public static final String ACTION_RESTART = "com.evnelio.app.mp3cscp.restart"; // Restart

	/**
	 * Custom broadcast actions; the menu handler below sends ACTION_PLAYER_EXIT after clearing the
	 * queue and ACTION_EXIT on exit.
	 */
	public static final String ACTION_EXIT = "com.evnelio.app.mp3cscp.exit"; // Exit APP
	public static final String ACTION_RELOAD = "com.evnelio.app.mp3cscp.reload"; // Reload the app
	public static final String ACTION_PLAYER_EXIT = "com.evnelio.app.mp3cscp.playerexit"; // Sent On Clearing The Player QUEUE
	public static final String ACTION_IMAGELODER_RELOAD = "com.evnelio.app.mp3cscp.imageloderreload"; // Reload the Artwork ImageLoder

	public static final String ACTION_PLAYLIST_RELOAD = "com.evnelio.app.mp3cscp.playlistreload"; // Reload the playlist

	public static final String ACTION_BROWSER_RELOAD = "com.evnelio.app.mp3cscp.browserreload"; // Reload the Browser

	/** Media Scanner receiver actions */

	public static final String MEDIA_SCANNER_STARTED = "android.intent.action.MEDIA_SCANNER_STARTED";
	/**
	 * These strings match the platform's own broadcast action names, so filters built from them
	 * receive the system's media broadcasts.
	 */
	public static final String MEDIA_SCANNER_FINISHED = "android.intent.action.MEDIA_SCANNER_FINISHED";
	public static final String MEDIA_UNMOUNTED = "android.intent.action.MEDIA_UNMOUNTED";

	/*** Song list types */

	public static final String SHOW_ALL_SONGS = "allsongs";
	public static final String SHOW_ALBUM_SONGS = "albumsongs";
	public static final String SHOW_RECENTLY_ADDED_SONGS = "recentlyadded";
	public static final String SHOW_GENRE_SONGS = "genresongs";
	public static final String SHOW_ARTIST_SONGS = "artistsongs";
	public static final String SHOW_ARTIST_ALBUM_SONGS = "artistalbumsongs";
	public static final String SHOW_USER_PLAYLIST_SONGS = "playlist";
	public static final String SHOW_RATED_SONGS = "highrated";
	public static final String SHOW_NOWPLAYING_SONGS = "nowplaying";

	/*** Package names of the ad-free and plus apps */

	public static final String ADD_FREE_PACKAGEG_NAME = "com.evnelio.app.mp3cscp.adfree";

	/**
	 * Used by menu cases 24 and 28 to open the store page of each package; isPackageExisted can
	 * check whether either one is installed.
	 */
	public static final String PLUS_PACKAGEG_NAME = "com.evnelio.app.mp3cscp.plus";

	/*** Create missing directories while creating a file */
	public static boolean ensureFileExists(String file) {
		File checkfile = new File(file);
		// Any existing path, file or directory, counts as success without further checks.
		if (checkfile.exists()) {
			return true;
		} else {
			// -- file does not exist - check if dir exists if not create it

			int offset = file.indexOf('/', 1);
			// Searching from index 1 skips a leading slash, so "/sdcard/music/a.mp3" gives offset
			// 7 and root "/sdcard"; a path with no second slash returns -1 and fails here.
			if (offset < 1) {
				return false;
			}

			String root = file.substring(0, offset);
			File rc = new File(root);

			// The top-level directory must already exist; only the directories beneath it are
			// created.
			if (!rc.exists()) {
				return false;
			}

			File directory = checkfile.getParentFile();

			// The result of mkdirs is ignored; if the parents still do not exist, createNewFile
			// throws IOException and the method returns false.
			directory.mkdirs();

			boolean success = false;
			try {
				// createNewFile returns false if the file appeared between the exists check and
				// this call.
				success = checkfile.createNewFile();

			} catch (IOException e) {
				Log.d("FileUtils", "File creation failed for " + file);
				success = false;
			}
			return success;
		}
	} 

	/*** Check Whether any package Exists */

	public static boolean isPackageExisted(Context context, String targetPackage) {
		PackageManager pm = context.getPackageManager();
		try {
			// Only the lookup's outcome matters; NameNotFoundException means the package is not
			// installed.
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public static CharSequence[] getViewModes(Context context) {
		// Order matters to callers that use the index: 0 is list mode, 1 is grid mode.
		CharSequence[] viewNames = { context.getString(R.string.viewmode_list), context.getString(R.string.viewmode_grid) };
		return viewNames;
	}

	/**
	 * Show the Whats New AlertDialog, or the widget warning when the app is
	 * installed on external storage
	 */

	public static void showDialog(Activity activity) {
		// The preference defaults to true, so What's New appears until its OK button stores false.
		boolean open_2_0 = UserSavedData.getBooleanPrefs(activity, activity.getString(R.string.openagain_3_4), true);
		if (open_2_0) {
			activity.showDialog(DIALOG_WHATS_NEW);
		} else {
			try {
				ApplicationInfo ainfo = activity.getApplicationInfo();
				// An install path under /mnt/ or under the external storage root means the app is
				// installed on external storage; only then, and only while the preference is
				// unset, is the widget warning shown.
				if (ainfo.sourceDir.startsWith("/mnt/") || ainfo.sourceDir.startsWith(Environment.getExternalStorageDirectory().getPath())) {
					boolean showwarning = UserSavedData.getBooleanPrefs(activity, activity.getString(R.string.widgeterror_key), true);
					if (showwarning) {
						activity.showDialog(DIALOG_WIDGET_WARNING);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void createDefaultConfig(Context activity, ImageLoader imageLoader) {
		try {
			// Decoded images are held in memory at up to 600x600, and only one size of each image
			// is kept; ten loader threads run one step below normal priority.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).memoryCacheExtraOptions(600, 600)

					.threadPoolSize(10)
					.threadPriority(Thread.NORM_PRIORITY - 1)

					.denyCacheImageMultipleSizesInMemory()
					.diskCacheExtraOptions(600, 600, new BitmapProcessor() { // Do nothing with the image before saving/caching it
									// Identity processor: images are written to the disk cache at
									// up to 600x600 without any other change.
									@Override
									public Bitmap process(Bitmap bitmap) {
										return bitmap;
									}
								})

					.memoryCacheSize(2 * 1024 * 1024) // 2 MB

					.diskCacheSize(50 * 1024 * 1024) // 50 MB

					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.build();
			// Any exception from building or initialising is printed and not rethrown, so callers
			// get no sign of failure.
			imageLoader.init(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the menu items shared by the activities
	 */
	public static void handleCommomMenuAction(final Activity mActivity, int itemId) {
		// Items are matched by literal id; any id not listed falls through and nothing happens.
		switch (itemId) {
		case 1: // search
			Intent searchintent = new Intent(mActivity, SearchPlusActivity.class);
			mActivity.startActivity(searchintent);
			break;

		case 5: // settings
			Intent settingintent = new Intent(mActivity, SettingActivity.class);
			mActivity.startActivity(settingintent);
			break;
		case 22: // clear queue
			// Clearing needs the bound service; if it is absent, neither the clear nor the
			// broadcast happens.
			if (MusicUtils.sService != null) {
				MusicUtils.clearQueue();
				mActivity.sendBroadcast(new Intent(ACTION_PLAYER_EXIT));
			}
			break;
		case 23: // donate
			mActivity.startActivity(new Intent(mActivity, DonateActivity.class));
			break;
		case 24: // plus version in the market
			try {
				// If no activity can open the store link, the exception is swallowed and the menu
				// does nothing.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + PLUS_PACKAGEG_NAME));
				mActivity.startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case 28: // ad-free version in the market
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + ADD_FREE_PACKAGEG_NAME));
				mActivity.startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case 8: // system search
			mActivity.onSearchRequested();
			break;

		case 14: // equalizer
			mActivity.startActivity(new Intent(mActivity, EqualizerActivity.class));
			break;

		case 10: // exit
			try {
				// Playback is paused first; ACTION_EXIT is broadcast even if the pause throws.
				if (MusicUtils.sService != null) {
					if (MusicUtils.sService.isPlaying()) {
						MusicUtils.sService.pause();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			mActivity.sendBroadcast(new Intent(ACTION_EXIT));
			break;
		case android.R.id.home:
			// The action bar's Up item just finishes the current activity.
			mActivity.finish();
			break;
		}
	}

	public static boolean isDeleteSongIsRunning = false;

	/** Create Different AlertDialog According to the provided Message ID */

	@SuppressLint("InflateParams")
	public static Dialog createDialog(final FragmentActivity activity, final int id, final Holder holder) {
		// Holder supplies what each case needs: song ids, a cursor, a message, the artwork file or
		// an item listener.
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		switch (id) {

		case DIALOG_WIDGET_WARNING:
			ApplicationInfo ainfo = activity.getApplicationInfo();
			// Same external-storage test as in showDialog; title, message and buttons are set only
			// when it passes.
			if (ainfo.sourceDir.startsWith("/mnt/") || ainfo.sourceDir.startsWith(Environment.getExternalStorageDirectory().getPath())) {
				builder.setTitle(R.string.widget_title);
				builder.setMessage(R.string.widgeterror);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// From API 9 the public application-details settings action is used;
							// older levels open the settings app's details class directly, with
							// extra key "pkg" on level 8 and the longer key below it.
							int apiLevel = Build.VERSION.SDK_INT;
							Intent intent = new Intent();
							if (apiLevel >= 9) { // 2.3 and above
								Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.parse("package:com.evnelio.app.mp3cscp");
								i.setData(uri);
								activity.startActivity(i);
								// The preference is cleared before leaving so the warning is not
								// offered again, and the activity is finished.
								UserSavedData.setBooleanPrefs(activity.getApplicationContext(), activity.getString(R.string.widgeterror_key), false);
								activity.finish();

							} else { // below 2.3
								final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
								intent.setAction(Intent.ACTION_VIEW);
								intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
								intent.putExtra(appPkgName, "com.evnelio.app.mp3cscp");
								UserSavedData.setBooleanPrefs(activity.getApplicationContext(), activity.getString(R.string.widgeterror_key), false);
								activity.startActivity(intent);
								activity.finish();
							}
						} catch (Exception e) {
							// Application Not found
						}
						// Cancelling fires the cancel listener set below, which removes this
						// dialog id from the activity.
						alertDialog.cancel();
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining also clears the preference, so either answer stops the
						// warning.
						UserSavedData.setBooleanPrefs(activity.getApplicationContext(), activity.getString(R.string.widgeterror_key), false);
						alertDialog.cancel();
					}
				});
			}
			break;

		case DIALOG_CREATE_PLAYLIST:
			String[] playlistnames = MusicUtilities.getALLPlayList(activity);
			// Two fixed entries come first; with 3 playlists the list has 5 items, and with a null
			// list only the two fixed entries.
			int length = (playlistnames != null) ? playlistnames.length : 0;
			length += 2;
			String[] items = new String[length];
			items[0] = activity.getString(R.string.add_to_now_playing);
			items[1] = activity.getString(R.string.make_new_playlist);
			if (playlistnames != null) {
				for (int i = 2; i < items.length; i++) {
					items[i] = playlistnames[i - 2];
				}
			}
			builder.setTitle(R.string.add_to_playlist);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: {
						// Add to now Playing
						MusicUtils.addToCurrentPlaylist(activity, holder.getIds());
						break;
					}
					case 1: {
						// Create New Playlist
						Bundle data = new Bundle();
						// The song ids go to CreatePlaylist under the key "ids".
						data.putLongArray("ids", holder.getIds());
						Intent intent = new Intent(activity, CreatePlaylist.class);
						intent.putExtras(data);
						activity.startActivity(intent);
						break;
					}
					default:
						// Add to different playlist
						long id = MusicUtilities.getPlayListID(activity, which - 2);
						if (id != -1) {
							int iteminserted = MusicUtils.addToPlaylist(activity, holder.getIds(), id);
							// The toast reports how many songs addToPlaylist says it inserted.
							String msg = iteminserted + " " + activity.getString(R.string.n_add_playlist);
							Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
						}

					}
					// Every choice cancels the dialog, so it is rebuilt with the current playlists
					// next time.
					alertDialog.cancel();
				}
			});
			break;

		case DIALOG_DELETE_SONGS:
			builder.setTitle(R.string.delete);
			builder.setIcon(R.drawable.ic_delete);
			builder.setMessage(holder.getMessage());
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Song ids are read from the cursor when Confirm is pressed, not when the
					// dialog is built, and go to DeleteSongsActivity under "IDS".
					long[] ids = MusicUtils.getSongListForCursor(holder.getCursor());
					Bundle b = new Bundle();
					b.putLongArray("IDS", ids);
					b.putBoolean("isNewDeleteProcess", true);
					Intent intent = new Intent(activity, DeleteSongsActivity.class);
					intent.putExtras(b);
					activity.startActivity(intent);
					alertDialog.cancel();
				}

			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.cancel();
				}
			});
			break;

		case DIALOG_ARTWORK_DOWNLOAD:
			builder.setTitle(R.string.manage_artwork);
			// The remove entry is added only when the artwork file exists; the holder's listener
			// gets a position, so it must follow this order: the SD card entry is 0 when network
			// art is hidden and 2 otherwise.
			boolean exits = holder.getArtFile().exists();
			String[] artworkItems;
			if (holder.isHideNetArt()) {
				artworkItems = new String[(exits) ? 2 : 1];
				artworkItems[0] = activity.getString(R.string.manage_artwork_sdcard);
				if (exits) {
					artworkItems[1] = activity.getString(R.string.remove_artwork);
				}
			} else {
				artworkItems = new String[(exits) ? 4 : 3];
				artworkItems[0] = activity.getString(R.string.manage_artwork_auto);
				artworkItems[1] = activity.getString(R.string.manage_artwork_internet);
				artworkItems[2] = activity.getString(R.string.manage_artwork_sdcard);
				if (exits) {
					artworkItems[3] = activity.getString(R.string.remove_artwork);
				}
			}

			builder.setItems(artworkItems, holder.getItemclickListener());
			break;
		case DIALOG_EXTRA_FUCTIONS:
			builder.setTitle(R.string.select);
			String[] extras;
			boolean isShowHide = holder.isShowHide();
			// With the hide entry at 3, edit, share and delete shift from 3, 4, 5 to 4, 5, 6, and
			// the holder's listener must handle both layouts.
			extras = isShowHide ? new String[7] : new String[6];
			extras[0] = activity.getString(R.string.play);
			extras[1] = activity.getString(R.string.add_to_now_playing);
			extras[2] = activity.getString(R.string.add_to_playlist);

			if (isShowHide) {
				extras[3] = activity.getString(R.string.hide);
			}
			int pos = isShowHide ? 4 : 3;
			extras[pos] = activity.getString(R.string.edit);
			extras[pos + 1] = activity.getString(R.string.share);
			extras[pos + 2] = activity.getString(R.string.delete);
			builder.setItems(extras, holder.getItemclickListener());
			break;

		case DIALOG_BROWSER_ARTWORK_DOWNLOAD:
			builder.setTitle(R.string.manage_artwork);
			boolean aexit = holder.getArtFile().exists();
			// Same layout as the hidden-network artwork case: SD card at 0, and remove at 1 only
			// when the file exists.
			String[] option = (aexit) ? new String[2] : new String[1];
			option[0] = activity.getString(R.string.manage_artwork_sdcard);
			if (aexit) {
				option[1] = activity.getString(R.string.remove_artwork);
			}

			builder.setItems(option, holder.getItemclickListener());
			break;

		case DIALOG_WHATS_NEW:
			byte[] buffer = null;
			try {
				// The whole asset is read into a buffer sized by available() in a single read,
				// then decoded with the default charset and rendered as HTML.
				InputStream is = activity.getAssets().open("whats_new.html");
				int size = is.available();
				buffer = new byte[size];
				is.read(buffer);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Spanned whatsnew = Html.fromHtml(new String(buffer));
			builder.setTitle(R.string.version_title);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage(whatsnew);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consuming the back key keeps back from closing the dialog; touching outside
					// still cancels it without saving, so it returns on the next showDialog call.
					return ((keyCode == KeyEvent.KEYCODE_BACK) ? true : false);
				}
			});

			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only OK stores false, which stops showDialog from showing What's New again.
					UserSavedData.setBooleanPrefs(activity, activity.getString(R.string.openagain_3_4), false);
					alertDialog.cancel();

				}
			});
			break;

		case DIALOG_RATE_APP:
			builder.setTitle(R.string.settings_rate_app);
			builder.setIcon(R.drawable.ic_launcher);
			LayoutInflater inflater = LayoutInflater.from(activity);

			// The inflated view is kept so both buttons can read its checkbox.
			final View dialogview = inflater.inflate(R.layout.alertdialog_rate_dialog_layout, null);
			builder.setView(dialogview);

			builder.setPositiveButton(R.string.settings_rate_app, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						CheckBox openagain = (CheckBox) dialogview.findViewById(R.id.openagain);
						boolean showagain = openagain.isChecked();
						// The checkbox state is stored under the key showRatingDialog reads; when
						// checked, later calls finish the activity without the dialog.
						UserSavedData.setBooleanPrefs(activity, activity.getString(R.string.rate_dialog_key), showagain);

						// Opens the store page for this app's own package name.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + activity.getPackageName()));
						activity.startActivity(intent);
					} catch (Exception e) {
						// Not Found in the market
					}
					alertDialog.cancel();
					activity.finish();
				}
			});
			builder.setNegativeButton(R.string.rate_app_later, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					CheckBox openagain = (CheckBox) dialogview.findViewById(R.id.openagain);
					boolean showagain = openagain.isChecked();
					UserSavedData.setBooleanPrefs(activity, activity.getString(R.string.rate_dialog_key), showagain);
					alertDialog.cancel();
					// Both buttons end the activity after cancelling the dialog.
					activity.finish();
				}
			});

			break;

		}

		// Every id, including ones without a case, produces a dialog here, and the shared field
		// now points to it.
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Removing the managed dialog on cancel makes the activity call for a new build
				// next time instead of reusing this one.
				activity.removeDialog(id);
			}
		});

		return alertDialog;
	}

	/** Set the Orientation according the User Selected */

	public static void setOrientation(Activity activity) {
		// The preference defaults to auto; any stored value other than auto, portrait or landscape
		// leaves the current orientation as it is.
		String key = UserSavedData.getStringPrefs(activity.getApplicationContext(), activity.getString(R.string.player_orientation_key),
				activity.getString(R.string.auto));
		if (key.equals(activity.getString(R.string.auto))) {
			// USER follows the device's rotation setting; the sensor variants below allow both
			// directions of portrait or of landscape.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else if (key.equals(activity.getString(R.string.portrait))) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (key.equals(activity.getString(R.string.landscape))) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

	}

	/** Show Market Rating Dialog */
	public static void showRatingDialog(FragmentActivity activity) {
		// Either path ends the activity: directly here when the stored flag is true, or through
		// the rate dialog's buttons, though touching outside cancels that dialog without
		// finishing.
		boolean isAlredyshow = UserSavedData.getBooleanPrefs(activity, activity.getString(R.string.rate_dialog_key), false);
		if (isAlredyshow) {
			activity.finish();
		} else {
			activity.showDialog(DIALOG_RATE_APP);
		}
	}

}
