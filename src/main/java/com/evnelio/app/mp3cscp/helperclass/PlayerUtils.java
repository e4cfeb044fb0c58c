/*
 * Static helpers shared by the player's screens: toasts and dialog launchers, network checks,
 * value-ordered map sorting, date and duration formatting, id de-duplication, layout span choices,
 * ringtone setting, cross-fading views, and sharing songs as files. The only state kept here is a
 * few static fields; the cancelled flag ties setCancelled to ShareFilesTask, which polls it while
 * building share URIs and clears it when it finishes. Sharing runs in a fixed order: shareFiles
 * starts the task, onPreExecute shows a progress dialog and an ongoing notification, the
 * background step turns song ids into content URIs, and onPostExecute opens the chooser and
 * removes both indicators.
 */
package com.evnelio.app.mp3cscp.helperclass;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.dialog.AppNoticeDialog;
import app.dialog.DeleteItemsDialog;
import app.dialog.NetworkErrorDialog;
import app.dialog.PlaylistFunctionsDialog;
import app.dialog.RingtonePermissionDialog;

import com.evnelio.app.mp3cscp.BaseAppCompatActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.cutter.CutterActivity;
import com.evnelio.app.mp3cscp.services.FavoritesHandlerService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PlayerUtils {
	public static boolean isActive;
	public static boolean isDeleting;
	/**
	 * Negative sentinel meaning the system short animation time has not been read yet;
	 * crossFadeViews fills it on first use and reuses it afterwards.
	 */
	private static int shortAnimDuration = -1;
	/**
	 * Shared stop flag: ShareFilesTask checks it before and between files and returns null when it
	 * is set, and finishShare resets it to false.
	 */
	public static boolean cancelled;

	public static void showToast(Context context, CharSequence message, boolean longToast) {
		Toast.makeText(context, message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showNoNetworkDialog(FragmentActivity activity, boolean closeActivity) {
		final NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog();
		networkErrorDialog.setCloseActivity(closeActivity);
		networkErrorDialog.show(activity.getSupportFragmentManager(), "NoNetworkDialog");
	}

	/**
	 * Counter stored under "show_rating_dialog": for 0 to 9 it is incremented and the activity
	 * finishes; at exactly 10 the rate dialog is shown, the counter becomes 11 and the activity
	 * stays open; at 11 or more the activity finishes without changing the counter.
	 */
	public static void handleRatingPrompt(FragmentActivity activity) {
		final int attempts = PreferenceUtils.getInt(activity, "show_rating_dialog", 0);
		if (attempts >= 10) {
			if (attempts == 10) {
				final AppNoticeDialog rateAppDialog = new AppNoticeDialog();
				rateAppDialog.setType(3);
				rateAppDialog.show(activity.getSupportFragmentManager(), "DIALOG_RATE_APP");
				PreferenceUtils.putInt(activity, "show_rating_dialog", attempts + 1);
			} else {
				activity.finish();
			}
		} else {
			PreferenceUtils.putInt(activity, "show_rating_dialog", attempts + 1);
			activity.finish();
		}
	}

	/**
	 * Reads the same counter as handleRatingPrompt and answers true only when it is 50 or more.
	 */
	public static boolean isRatingEligible(Activity activity) {
		final int attempts = PreferenceUtils.getInt(activity, "show_rating_dialog", 0);
		return attempts >= 50;
	}

	/**
	 * Copies the entries into a list, sorts them by value and re-inserts them into a LinkedHashMap
	 * so iteration follows the sorted order; values must be Integer or the cast fails. Example:
	 * {a=3, b=1} ascending gives b, a; descending gives a, b.
	 */
	public static HashMap sortByIntegerValue(HashMap map, final boolean descending) {
		List<HashMap.Entry<String, Integer>> list = new LinkedList<>(map.entrySet());
		// Collections.sort is stable, so entries with equal values keep the iteration order of the
		// input map.
		Collections.sort(list, new Comparator<HashMap.Entry>() {
			public int compare(HashMap.Entry o1, HashMap.Entry o2) {
				return descending ? ((Integer) o2.getValue()).compareTo((Integer) o1.getValue())
						: ((Integer) o1.getValue()).compareTo((Integer) o2.getValue());
			}
		});
		HashMap result = new LinkedHashMap<>();
		for (HashMap.Entry<String, Integer> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * Same procedure as sortByIntegerValue, but every value must be a Long.
	 */
	public static HashMap sortByLongValue(HashMap map, final boolean descending) {
		List<HashMap.Entry<String, Long>> list = new LinkedList<>(map.entrySet());
		Collections.sort(list, new Comparator<HashMap.Entry>() {
			public int compare(HashMap.Entry o1, HashMap.Entry o2) {
				return descending ? ((Long) o2.getValue()).compareTo((Long) o1.getValue())
						: ((Long) o1.getValue()).compareTo((Long) o2.getValue());
			}
		});
		HashMap result = new LinkedHashMap<>();
		for (HashMap.Entry<String, Long> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * Same procedure again with String values, compared lexicographically, so "10" sorts before
	 * "9".
	 */
	public static HashMap sortByStringValue(HashMap map, final boolean descending) {
		List<HashMap.Entry<String, String>> list = new LinkedList<>(map.entrySet());
		Collections.sort(list, new Comparator<HashMap.Entry>() {
			public int compare(HashMap.Entry o1, HashMap.Entry o2) {
				return descending ? ((String) o2.getValue()).compareTo((String) o1.getValue())
						: ((String) o1.getValue()).compareTo((String) o2.getValue());
			}
		});
		HashMap result = new LinkedHashMap<>();
		for (HashMap.Entry<String, String> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * Setting a logger to OFF also silences child loggers that have no level of their own, so the
	 * package-level entries cover most jaudiotagger output.
	 */
	public static void disableTagLogging() {
		Level off = Level.OFF;
		Logger.getLogger("org.jaudiotagger.audio.flac.MetadataBlockDataPicture").setLevel(off);
		Logger.getLogger("org.jaudiotagger.audio").setLevel(off);
		Logger.getLogger("org.jaudiotagger.audio.flac").setLevel(off);
		Logger.getLogger("org.jaudiotagger.audio.flac.MetadataBlockDataStreamInfo").setLevel(off);
		Logger.getLogger("org.jaudiotagger.audio.generic").setLevel(off);
		Logger.getLogger("org.jaudiotagger.audio.mp3").setLevel(off);
		Logger.getLogger("org.jaudiotagger.audio.generic.utils").setLevel(off);
		Logger.getLogger("org.jaudiotagger.tag.id3").setLevel(off);
		Logger.getLogger("org.jaudiotagger.tag.datatype").setLevel(off);
	}

	/**
	 * The stored value is compared with the localized resource strings; "auto" is also the
	 * default, and a value matching none of the three leaves the requested orientation unchanged.
	 */
	public static void prepareActivity(Activity activity) {
		final String PLAYER_ORIENTATION_PREFERENCE = activity.getString(R.string.player_orientation_key);
		final String value = PreferenceUtils.getString(activity.getApplicationContext(),
				PLAYER_ORIENTATION_PREFERENCE, activity.getString(R.string.auto));
		if (value.equals(activity.getString(R.string.auto)))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		else if (value.equals(activity.getString(R.string.portrait)))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		else if (value.equals(activity.getString(R.string.landscape)))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
                  
	/**
	 * Ids go under "ids" and the boolean under "removeFromFavorite"; the service must read these
	 * same keys.
	 */
	public static void startFavoritesService(Activity activity, long[] list, boolean merge) {
		final Intent service = new Intent(activity, FavoritesHandlerService.class);
		final Bundle arguments = new Bundle();
		arguments.putLongArray("ids", list);
		arguments.putBoolean("removeFromFavorite", merge);
		service.putExtras(arguments);
		activity.startService(service);
	}

	/**
	 * Settings.System.canWrite gates direct writing; without that permission a dialog carrying the
	 * song id is shown instead, and any exception is only logged.
	 */
	public static void promptSetRingtone(final AppCompatActivity activity, final long id) {
		try {
			if (Settings.System.canWrite(activity)) {
				applyRingtone(activity, id);
			} else {
				final RingtonePermissionDialog dialog = new RingtonePermissionDialog();
				dialog.setSongId(id);
				dialog.show(activity.getSupportFragmentManager(), "ChangeRingtoneDialog");
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * The ringtone URI is the MediaStore external audio URI with the id appended, e.g. id 42 gives
	 * that URI followed by "/42"; failures are logged and no toast appears.
	 */
	public static void applyRingtone(Context context, long id) {
		try {
			final Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
			final String message = context.getString(R.string.ringtone_set, MediaLookup.getTitle(context, id));
			makeToast(context, message);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * A null or empty path stops here, so no cutter screen opens.
	 */
	public static void startCutter(BaseAppCompatActivity parentActivity, long songID) {
		final String fileURI = MediaLookup.getFilePath(parentActivity, songID);
		if (TextUtils.isEmpty(fileURI))
			return;
		final Intent intent = new Intent(parentActivity, CutterActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putString("path", fileURI);
		bundle.putLong("id", songID);
		intent.putExtras(bundle);
		// Playback is paused only when a service reference exists and reports playing; a
		// RemoteException is logged and the cutter is started anyway.
		if (MusicUtils.service != null) {
			try {
				if (MusicUtils.service.isPlaying()) {
					MusicUtils.service.pause();
				}
			} catch (RemoteException e) {
				DebugLog.logException(e);
			}
		}
		parentActivity.startActivity(intent);
	}

	/**
	 * Hooks driven by CallbackTask: onBegin runs on the UI thread before the work, runInBackground
	 * on a worker thread with the execute arguments, and onResult back on the UI thread with its
	 * return value.
	 */
	public interface TaskCallback2 {

		Object runInBackground(Object... param);

		void onBegin();

		void onResult(Object result);

	}

	public interface TaskCallback extends TaskCallback2 {
	}

	/**
	 * Raw AsyncTask that forwards each lifecycle step to the supplied callback, so the callback
	 * must not be null.
	 */
	public static class CallbackTask extends AsyncTask {

		private TaskCallback2 callback;

		public CallbackTask(TaskCallback2 callback) {
			this.callback = callback;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return callback.runInBackground(params);
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			callback.onResult(o);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			callback.onBegin();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * The shown view starts at alpha 0 and fades in while the hidden view fades out; both use the
	 * cached short animation duration.
	 */
	public static void crossFadeViews(final Context context, final View viewToBeShown, final View viewToBeHidden) {

		viewToBeShown.setAlpha(0f);
		viewToBeShown.setVisibility(View.VISIBLE);
		if (shortAnimDuration < 0) {
			shortAnimDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
		}
		// Clearing the listener removes one left from an earlier cross-fade in which this view was
		// the hidden one, which would otherwise set it GONE when this fade ends.
		viewToBeShown.animate().alpha(1f)
				.setDuration(shortAnimDuration)
				.setListener(null);

		viewToBeHidden.animate()
				.alpha(0f)
				.setDuration(shortAnimDuration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// After fading, the view is made GONE and its alpha restored to 1, so a
						// later plain setVisibility(VISIBLE) shows it fully opaque.
						viewToBeHidden.setVisibility(View.GONE);
						viewToBeHidden.setAlpha(1f);
					}
				});
	}

	public static void showDeleteSongsDialog(BaseAppCompatActivity activity, long[] ids, CharSequence showPath) {
		// De-duplicating uses a HashMap, so the dialog may receive the ids in a different order
		// than given.
		ids = uniqueIds(ids);
		final DeleteItemsDialog dialog = new DeleteItemsDialog();
		dialog.setIds(ids);
		dialog.setSummary(showPath);
		dialog.show(activity.getSupportFragmentManager(), "DeleteSongsDialog");
	}

	/**
	 * Input is seconds, scaled to milliseconds for Date and formatted in the default time zone;
	 * 86400 gives 02/01/1970 in UTC.
	 */
	public static String formatDate(long secondsSinceEpoch) {
		String fmt = "dd/MM/yyyy";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fmt, Locale.US);
		return simpleDateFormat.format(new Date(secondsSinceEpoch * 1000L));
	}

	/**
	 * Ten columns in landscape or on large screens, otherwise five.
	 */
	public static int getGridSpan(Context context) {
		return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || isLargeScreen(context)) ? 10 : 5;
	}

	/**
	 * Four columns in landscape or on large screens, otherwise two; the two methods below return
	 * the same value.
	 */
	public static int getListSpan(Context context) {
		return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || isLargeScreen(context)) ? 4 : 2;
	}

	public static int getDefaultGridColumnCount(Context context) {
		return getListSpan(context);
	}

	public static int getDefaultColumnCount(Context context) {
		return getListSpan(context);
	}

	/**
	 * The name is lowercased before the last dot is cut off: "Song.MP3" gives "song", "notes"
	 * stays "notes", and ".hidden" gives an empty string.
	 */
	public static String getNameWithoutExtension(File file) {
		final String name = file.getName().toLowerCase();
		final int index = name.lastIndexOf(".");
		if (index == -1)
			return name;
		else
			return name.substring(0, index);
	}

	/**
	 * Any known network of mobile type counts; only the type is checked, not whether that network
	 * is connected.
	 */
	public static boolean hasMobileNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (Network network : connectivityManager.getAllNetworks()) {
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same scan as hasMobileNetwork, matching Wi-Fi networks instead.
	 */
	@SuppressWarnings("deprecation")
	public static boolean hasWifiNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (Network network : manager.getAllNetworks()) {
			NetworkInfo networkInfo = manager.getNetworkInfo(network);
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}

	public static boolean isWifiConnected(Context context) {
		return hasWifiNetwork(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return isNetworkConnected(context);
	}

	/**
	 * From Android Q the active network must have Wi-Fi or cellular transport; earlier versions
	 * accept any active network that reports itself connected. A null manager or no active network
	 * gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				Network network = connectivityManager.getActiveNetwork();
				if (network != null) {
					NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
					return networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
				}
			} else {
				//noinspection deprecation
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether the screen size is large or bigger.
	 */
	public static boolean isLargeScreen(Context context) {
		// Masking keeps only the size bits of screenLayout, so both LARGE and XLARGE sizes pass
		// the check.
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Measures and return max width of the list's view items.
	 *
	 * @param context Context to inflate layout resources from the context theme.
	 * @param adapter Original adapter instance.
	 * @return Max width for a single item in the adapter.
	 */
	public static int measureMaxItemWidth(final Context context, final ListAdapter adapter) {
		int maxWidth = 0;
		FrameLayout parent = null;
		// UNSPECIFIED specs let each item report its natural width with no limit.
		final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// A null convert view makes the adapter create a fresh view for each position; the first
		// call gets a null parent and later calls get the FrameLayout. An empty adapter returns 0.
		for (int i = 0; i < adapter.getCount(); i++) {
			final View itemView = adapter.getView(i, null, parent);
			if (parent == null) {
				parent = new FrameLayout(context);
			}
			itemView.measure(widthMeasureSpec, heightMeasureSpec);
			int itemWidth = itemView.getMeasuredWidth();
			if (itemWidth > maxWidth) {
				maxWidth = itemWidth;
			}
		}
		return maxWidth;
	}

	public static void makeToast(Context context, CharSequence text) {
		showToast(context, text, false);
	}

	/**
	 * Example: 3725000 ms gives 1 h, 2 min, 5 s and so "01:02:05"; 65000 ms gives "01:05" because
	 * the hour part is left out when it is zero. Hours of 10 or more are not padded.
	 */
	public static String formatDuration(long durationMS) {
		try {
			final int hours = (int) (durationMS / 3600000);
			final int minutes = (int) (durationMS % 3600000) / 60000;
			final int seconds = (int) (durationMS % 3600000 % 60000 / 1000);
			String hoursStr;
			String secondsStr;
			String minutesStr;
			if (hours > 0) {
				if (hours < 10)
					hoursStr = "0" + hours + ":";
				else
					hoursStr = hours + ":";
			} else {
				hoursStr = "";
			}
			if (seconds < 10)
				secondsStr = "0" + seconds;
			else
				secondsStr = String.valueOf(seconds);
			if (minutes < 10)
				minutesStr = "0" + minutes;
			else
				minutesStr = String.valueOf(minutes);
			String duration = hoursStr + minutesStr + ":" + secondsStr;
			return duration;
		} catch (Exception e) {
			return "--:--";
		}
	}

	/**
	 * HashMap keys remove duplicates, so the result follows the map's iteration order rather than
	 * the list order; an empty list gives an empty array.
	 */
	public static long[] toUniqueIdArray(ArrayList<Long> idList) {
		final HashMap<Long, Integer> map = new HashMap<>();
		for (final long id : idList) {
			map.put(id, 0);
		}
		final ArrayList<Long> uniqueList = new ArrayList<>(map.keySet());
		final long[] array = new long[uniqueList.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = uniqueList.get(i);
		}
		return array;
	}

	/**
	 * Array version of toUniqueIdArray with the same ordering behaviour.
	 */
	public static long[] uniqueIds(long[] array) {
		final HashMap<Long, Integer> map = new HashMap<>();
		for (final long id : array) {
			map.put(id, 0);
		}
		final ArrayList<Long> uniqueList = new ArrayList<>(map.keySet());
		final long[] returnArray = new long[uniqueList.size()];
		for (int i = 0; i < returnArray.length; i++) {
			returnArray[i] = uniqueList.get(i);
		}
		return returnArray;
	}

	/**
	 * This is how a running share is stopped, because ShareFilesTask watches only this flag.
	 */
	public static void setCancelled(boolean isCancelled) {
		cancelled = isCancelled;
	}

	public static void shareFiles(Activity activity, long[] ids) {
		if (activity == null) {
			return;
		}
		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// queuing behind them on the serial default executor.
		new ShareFilesTask(activity, ids)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
	}

	/**
	 * Background share job whose three steps follow the order given in the class summary; it needs
	 * a live activity at each step.
	 */
	private static class ShareFilesTask extends AsyncTask<Integer, Void, ArrayList> {

		/**
		 * Weak reference, so the pending task does not keep the activity reachable.
		 */
		private final WeakReference activityRef;
		/**
		 * Created in the constructor on the calling thread with the activity's dialog style, then
		 * shown and dismissed by the task's UI-thread callbacks.
		 */
		private final AlertDialog progressDialog;
		private long[] ids;
		private NotificationManager notificationManager;
		/**
		 * Used both to create the notification channel and to build the notification, so the two
		 * must match.
		 */
		private String channelId = "com.example.app.mp3cscp.fragments.DoneAsyncTask";

		ShareFilesTask(Activity activity, long[] ids) {
			super();
			this.activityRef = new WeakReference(activity);
			this.progressDialog = new AlertDialog.Builder(activity, R.style.EPlayer_AlertDialog).create();
			this.ids = ids;
		}

		/**
		 * Returns null when no paths are found or when cancelled is set before or during the loop,
		 * and finishShare then opens no chooser.
		 */
		protected ArrayList prepareShareUris(Integer... ints) {
			final String[] files = MediaLookup.getFilePaths(((Activity) activityRef.get())
					.getApplicationContext(), ids);
			if (files == null) {
				return null;
			}
			if (cancelled) {
				return null;
			}
			final ArrayList<Uri> uris = new ArrayList<>();
			final Context context = (Context) activityRef.get();
			for (int index = 0; index < files.length; ++index) {
				if (cancelled) {
					return null;
				}
				Uri fileUri;
				try {
					// The FileProvider authority is the package name plus ".provider"; a file it
					// cannot map is logged and skipped, so the list can be shorter than the id
					// array.
					fileUri = FileProvider.getUriForFile(context,
							context.getApplicationContext().getPackageName() + ".provider",
							new File(files[index]));
				} catch (Exception e) {
					DebugLog.logExceptionWithMessage(e, "");
					continue;
				}

				uris.add(fileUri);
			}
			return uris;
		}

		/**
		 * Receives the URI list from the background step on the UI thread, opens a chooser for a
		 * multi-file send with read permission granted, then resets cancelled, closes the dialog
		 * and removes the notification.
		 */
		protected void finishShare(ArrayList shareFilesList) {
			super.onPostExecute(shareFilesList);
			if (shareFilesList != null) {
				final Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFilesList);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setType("application/*");
				((Activity) activityRef.get()).startActivity(Intent.createChooser(intent,
						((Activity) activityRef.get()).getString(R.string.send_via)));
			}
			if (cancelled) {
				cancelled = false;
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// notificationManager was assigned in onPreExecute, which AsyncTask always runs before
			// onPostExecute.
			notificationManager.cancel(NotificationIds.SHARE_FILES);
		}

		protected void updateProgress(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected ArrayList doInBackground(Integer... voids) {
			return prepareShareUris(voids);
		}

		@Override
		protected void onPostExecute(ArrayList s) {
			finishShare(s);
		}

		/**
		 * Runs on the UI thread before the background work: registers a silent channel, shows a
		 * progress dialog that ignores outside touches, and posts an ongoing notification with a
		 * cancel action.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			final Activity activity = (Activity) activityRef.get();
			notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			final NotificationChannel notificationChannel = new NotificationChannel(channelId,
					"E-Player-play-Service",
					NotificationManager.IMPORTANCE_NONE);
			notificationChannel.setLightColor(Color.BLUE);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(notificationChannel);
			final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(activity, channelId);
			final View progressView = View.inflate(activity, R.layout.progress_wait, null);
			progressDialog.setView(progressView);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			String cancel = "cancel";
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across shares; the
			// action only sends a broadcast, so the loop stops only once cancelled is set.
			PendingIntent replyPendingIntent =
					PendingIntent.getBroadcast(activity,
							0,
							new Intent("com.evnelio.app.mp3cscp.fragment.done.cancel"),
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notificationBuilder.setOngoing(true)
					.setSmallIcon(R.drawable.ic_stat_notify_eplayer)
					.setContentTitle(activity.getString(R.string.fetching_details))
					.setShowWhen(false)
					.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					.addAction(R.drawable.vd_cancel, cancel, replyPendingIntent)
					.setPriority(NotificationCompat.PRIORITY_MAX);

			// Posted under NotificationIds.SHARE_FILES, the same id finishShare cancels.
			notificationManager.notify(NotificationIds.SHARE_FILES,
					notificationBuilder.build());
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			updateProgress(values);
		}

	}

	public static void showAddToPlaylistDialog(FragmentActivity activity, long[] ids) {
		final PlaylistFunctionsDialog dialog = new PlaylistFunctionsDialog();
		dialog.setSongIds(ids);
		dialog.show(activity.getSupportFragmentManager(), "AddToPlaylistDialog");
	}

	/**
	 * When the flag keyed by openagain_3_4 is set (default true), the type 1 notice is shown;
	 * otherwise the type 2 notice appears only if the app's source path starts with "/mnt/" or the
	 * external storage path and its own flag is still set.
	 */
	public static void showStartupDialogs(FragmentActivity activity) {
		if (PreferenceUtils.getBoolean(activity,
				activity.getString(R.string.openagain_3_4), true)) {
			AppNoticeDialog dialog = new AppNoticeDialog();
			dialog.setType(1);

			dialog.show(activity.getSupportFragmentManager(),
					"DIALOG_WHATS_NEW");

		} else {
			try {
				final ApplicationInfo info = activity.getApplicationInfo();
				if (((info.sourceDir.startsWith("/mnt/"))
						|| (info.sourceDir
						.startsWith(Environment.getExternalStorageDirectory().getPath())))
						&& (PreferenceUtils.getBoolean(activity,
						activity.getString(R.string.widgeterror_key),
						true))) {

					AppNoticeDialog dialog = new AppNoticeDialog();
					dialog.setType(2);
					dialog.show(activity.getSupportFragmentManager(),
							"DIALOG_WIDGET_WARNING");

				}
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		}
	}

	/**
	 * Posts the toast to the UI thread, so callers on background threads can use it.
	 */
	public static void toastOnUiThread(final Activity activity, final CharSequence text) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToast(activity, text, false);
			}

		});

	}
}
