/*
 * Lists the device's audio from MediaStore in a grid, in one of two modes: folder mode, where each
 * row is a folder built by BrowserCursor, and song mode, where the rows are the songs whose path
 * contains the chosen folder, led by a back row. getBrowserCursor runs the query on a background
 * task, and its onPostExecute either shows an error text or hands the cursor to initCursor, which
 * swaps it into BrowserAdapter. The isBackAllowed flag records the mode, and the adapter, menus
 * and click handlers all branch on it. A long-press stores the row in mPosition, which
 * context-menu actions read back through adapter getters that move the shared mBrowserCursor.
 * Selection mode, entered through showDone and left through cancle, shows checkboxes; done turns
 * the checked rows into an IN selection, and dialogs get their data through the static holder.
 * Scroll positions and selection state are kept across recreation through the saved-state bundle.
 */
package com.evnelio.app.mp3cscp.browser;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.customdialogs.CustomeDialogFragment;
import com.evnelio.app.mp3cscp.cutter.CutterActivity;
import com.evnelio.app.mp3cscp.databases.BrowserHideListDB;
import com.evnelio.app.mp3cscp.helperclass.ArtManager;
import com.evnelio.app.mp3cscp.helperclass.Holder;
import com.evnelio.app.mp3cscp.helperclass.MenuITEM;
import com.evnelio.app.mp3cscp.helperclass.MusicUtilities;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.UserSavedData;
import com.evnelio.app.mp3cscp.helperclass.UtilitiesClass;
import com.evnelio.app.mp3cscp.services.MeidaListener;
import com.evnelio.app.mp3cscp.songtrack.SongsInfoDialog;
import com.evnelio.app.mp3cscp.songtrack.TrackBrowserActivity;
import com.evnelio.app.mp3cscp.tageditor.TagEditorActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class BrowserActivity extends FragmentActivity implements
		ServiceConnection, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnClickListener, MenuITEM {
	
	private ImageButton select;
	/**
	 * Views swapped between normal and selection mode: showDone hides nowplaying, nowplaying_land
	 * and tab_bar and shows actionmode and confirm, and cancle reverses this.
	 */
	private View nowplaying, nowplaying_land, tab_bar, actionmode, confirm;
	private GridView grid;
	private BrowserAdapter mAdapter;
	/**
	 * Folder whose songs are shown, or null in folder mode. getBrowserCursor sets it from its
	 * background thread, and onPause stores it in prefs so onCreate can reopen it.
	 */
	private String CURRENT_FOLDER;
	private MusicUtils.ServiceToken mToken;
	/**
	 * Row index of the last long-press, set in onItemLongClick. The context-menu handlers and the
	 * artwork result in onActivityResult read the row at this index.
	 */
	private int mPosition = 0;
	private TextView error;
	/**
	 * Ensures the search for itemid in the song cursor runs only on the first load, so songScroll
	 * is computed once. It is saved in the instance state so recreation doesn't repeat the search.
	 */
	private boolean isScrolltoGoto = false;
	/**
	 * First visible grid rows for folder mode and song mode. initCursor restores them after each
	 * cursor swap. Being static, they are shared by every instance of the activity.
	 */
	private static int browserScroll, songScroll;
	/**
	 * Folder passed in the intent when the activity is started without tabs. When it is non-null,
	 * the path isn't saved to prefs, no startup dialog is shown, and back finishes the activity
	 * normally.
	 */
	private String showPath = null;
	/**
	 * isBackAllowed is true in song mode and false in folder mode. isShowSelect tracks whether the
	 * selection bar is showing, so it can be restored after recreation.
	 */
	private boolean isBackAllowed = false, isShowSelect = false;
	/**
	 * isRestoreRequired makes the next initCursor reapply the saved check list. isRestartRequired
	 * is set by the restart broadcast and acted on in the next onResume.
	 */
	private boolean isRestoreRequired = false,isRestartRequired =false;
	private ImageButton actionmode_done, done, cancle;
	private TextView actionmode_text;
	/**
	 * Song id from the intent to scroll to when the folder first opens; it stays -1 when none is
	 * given.
	 */
	private long itemid = -1;
	public ImageLoader imageLoader;
	/**
	 * Selection count and check list read back from saved state. They are held here until
	 * initCursor gives them to the adapter.
	 */
	private int selectedCount;
	private ArrayList<Integer> checkedList;
	/**
	 * Carries ids, a cursor, an art file or listeners to the dialogs that
	 * UtilitiesClass.createDialog builds in onCreateDialog. Each action makes a new Holder before
	 * calling showDialog, so only the latest request is kept.
	 */
	private static Holder holder;

	/**
	 * Loads rows for path off the main thread and applies them on the UI thread. A non-null path
	 * gives song mode and null gives folder mode. An empty song result calls this method again
	 * with null, so it falls back to the folder list.
	 */
	private void getBrowserCursor(final String path) {
		new AsyncTask<String, String, String>() {
			Cursor cursor;
			boolean isallhidden = false;
			boolean isallFolderhidden = false;

			@Override
			protected String doInBackground(String... params) {
				// The IS_* columns are kept so bindView can label each song with its type.
				String[] songprojection = new String[] { Media._ID,
						Media.TITLE, Media.DATA,
						MediaStore.Audio.Media.ALBUM_ID,
						MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.ARTIST_ID,
						MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.DURATION,
						MediaStore.Audio.Media.IS_MUSIC,
						MediaStore.Audio.Media.IS_ALARM,
						MediaStore.Audio.Media.IS_RINGTONE,
						MediaStore.Audio.Media.IS_NOTIFICATION };

				// The column set BrowserCursor exposes in folder mode, including its own
				// ITEM_NAME, NUMBER_OF_SONGS and IS_ALL_HIDDEN columns. The provider query itself
				// still uses songprojection.
				String[] folderprojection = new String[] { Media._ID,
						BrowserCursor.ITEM_NAME, Media.DATA,
						MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.ARTIST_ID,
						MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.ALBUM_ID,
						MediaStore.Audio.Media.DURATION,
						BrowserCursor.NUMBER_OF_SONGS,
						BrowserCursor.IS_ALL_HIDDEN };
				Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				// Empty titles are always excluded, and each hide preference adds one more filter.
				// Alarm, notification and ringtone default to hidden, while music defaults to
				// shown. The same clause is built again in play all, the context menu and
				// getIDSforPath.
				final StringBuilder where = new StringBuilder();
				where.append(MediaStore.Audio.Media.TITLE + " !=''");
				String[] selectionArgs = null;
				// Sets CURRENT_FOLDER before the query, so it names the folder being loaded. A
				// fallback call with null resets it.
				setCurrentPath(path);
				if (UserSavedData.getBooleanPrefs(
						getApplicationContext(),
						getString(R.string.hide_alarm_key), true))
					where.append(" AND " + MediaStore.Audio.Media.IS_ALARM + "!=1");
				if (UserSavedData.getBooleanPrefs(
						getApplicationContext(),
						getString(R.string.hide_music_key), false))
					where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "!=1");
				if (UserSavedData.getBooleanPrefs(
						getApplicationContext(),
						getString(R.string.hide_notification_key), true))
					where.append(" AND " + MediaStore.Audio.Media.IS_NOTIFICATION + "!=1");
				if (UserSavedData.getBooleanPrefs(
						getApplicationContext(),
						getString(R.string.hide_ringone_key), true))
					where.append(" AND " + MediaStore.Audio.Media.IS_RINGTONE + "!=1");

				// Every read here defaults to false, so the flag is set only when all four
				// preferences are stored as true. In that case no query runs and the cursor stays
				// null.
				if (UserSavedData.getBooleanPrefs(
						getApplicationContext(),
						getString(R.string.hide_alarm_key), false)
						&& UserSavedData.getBooleanPrefs(
								getApplicationContext(),
								getString(R.string.hide_music_key), false)
						&& UserSavedData.getBooleanPrefs(
								getApplicationContext(),
								getString(R.string.hide_notification_key),
								false)
						&& UserSavedData.getBooleanPrefs(
								getApplicationContext(),
								getString(R.string.hide_ringone_key), false))
					isallhidden = true;

				if (!isallhidden) {
					// LIKE with %path% on both sides also matches songs in subfolders, or anywhere
					// the path text appears. Rows are sorted by title_key.
					if (path != null) {
						where.append(" AND " + MediaStore.Audio.Media.DATA
								+ " LIKE ?");
						selectionArgs = new String[] { "%" + path + "%", };
						cursor = new BrowserCursor(getApplicationContext(),
								getContentResolver().query(uri, songprojection,
										where.toString(), selectionArgs,
										"title_key"), path, songprojection);
						// Runs only on the first load of a folder opened by intent. It scans for
						// the row whose _ID equals itemid and stores that row's index; for
						// example, a match at row 7 sets songScroll to 7, which initCursor later
						// selects.
						if (showPath != null && !isScrolltoGoto) {
							isScrolltoGoto = true;
							for (int i = 0; i < cursor.getCount(); i++) {
								cursor.moveToPosition(i);
								long id = cursor.getLong(cursor
										.getColumnIndex(MediaStore.Audio.Media._ID));
								if (id == itemid) {
									songScroll = i;
									break;
								}
							}
						}
					}

					else {
						// All matching songs on the device, ordered by DATA so files in the same
						// folder are next to each other. BrowserCursor turns them into folder rows
						// using folderprojection.
						cursor = new BrowserCursor(getApplicationContext(),
								getContentResolver().query(uri, songprojection,
										where.toString(), selectionArgs,
										MediaStore.Audio.Media.DATA),
								path, folderprojection);
						// The IS_ALL_HIDDEN value in the first folder row equals 1 when every
						// folder is hidden; that case shows an error instead of the grid.
						cursor.moveToFirst();
						if (cursor.getCount() > 0)
							isallFolderhidden = cursor
									.getInt(cursor
											.getColumnIndex(BrowserCursor.IS_ALL_HIDDEN)) == 1 ? true
									: false;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Checks the outcomes in order: every type hidden, every folder hidden, nothing
				// found, or data to show.
				if (isallhidden) {
					error.setVisibility(View.VISIBLE);
					grid.setVisibility(View.GONE);
					error.setText(getString(R.string.error_allhidden));
				} else if (isallFolderhidden) {
					error.setVisibility(View.VISIBLE);
					grid.setVisibility(View.GONE);
					error.setText(getString(R.string.error_allfolderhidden));
					cursor.close();
				} else if (cursor == null || cursor.getCount() <= 0) {
					if (cursor != null)
						cursor.close();
					if (path != null)
						getBrowserCursor(null);
					else {
						error.setVisibility(View.VISIBLE);
						grid.setVisibility(View.GONE);
						// These reads default to false, so a type is named in the message only
						// when its preference is stored as true.
						boolean isHideAlarm = UserSavedData
								.getBooleanPrefs(
										getApplicationContext(),
										getString(R.string.hide_alarm_key),
										false);
						boolean isHideMusic = UserSavedData
								.getBooleanPrefs(
										getApplicationContext(),
										getString(R.string.hide_music_key),
										false);
						boolean isHideNotification = UserSavedData
								.getBooleanPrefs(
										getApplicationContext(),
										getString(R.string.hide_notification_key),
										false);
						boolean isHideRingtone = UserSavedData
								.getBooleanPrefs(
										getApplicationContext(),
										getString(R.string.hide_ringone_key),
										false);
						if (!isHideAlarm && !isHideMusic && !isHideNotification
								&& !isHideRingtone) {
							error.setText(getString(R.string.error_noitemfound_part_1));
						} else {

							// Each hidden type is added as a quoted name followed by the "or"
							// string. Ringtone, always last, is added with no trailing "or".
							StringBuilder message = new StringBuilder();
							message.append(getString(R.string.error_noitemfound_part_1)
									+ " " + getString(R.string.error_noitemfound_part_2));
							if (isHideAlarm) {
								message.append(" ''" + getString(R.string.alarm)
										+ "'' " + getString(R.string.or) + " ");
							}

							if (isHideMusic) {
								message.append(" ''" + getString(R.string.music)
										+ "'' " + getString(R.string.or) + " ");
							}
							if (isHideNotification) {
								message.append(" ''"
										+ getString(R.string.notification)
										+ "'' "  + getString(R.string.or) + " ");
							}
							if (isHideRingtone) {
								message.append(" ''" + getString(R.string.ringtone)
										+ "'' ");
							}

							// drop a trailing "OR " left by the last hidden type
							int index = message.lastIndexOf("OR");
							// The trim happens only when the literal "OR" starts three characters
							// from the end. When ringtone ends the list, the message ends in "'' "
							// and nothing is removed.
							int length = message.length();
							if (index == length - 3)
								message.replace(index, length, "");
							message.append(getString(R.string.error_noitemfound_part_3));
							error.setText(message.toString());
						}

					}
				} else {

					error.setVisibility(View.GONE);
					grid.setVisibility(View.VISIBLE);
					// Set before initCursor, because changeCursor calls getColumnIndices, which
					// picks song or folder columns from this flag.
					isBackAllowed = path != null ? true : false;
					initCursor(cursor);
				}
			}

		}.execute("");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle save) {
		// Restores the static scroll positions before the cursor loads, so initCursor can select
		// them.
		if (save != null) {
			browserScroll = save.getInt("browserScroll");
			songScroll = save.getInt("songScroll");
		}

		Bundle get = getIntent().getExtras();
		// When withtabs is false, the activity was opened for one folder: the path, the song to
		// scroll to and the title come from the extras.
		if (!get.getBoolean("withtabs")) {
			showPath = get.getString("path");
			itemid = get.getLong("songid");
			setTitle(get.getString("title"));
		}
		// The action bar is used only above API 10.
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) > 10) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.drw_np));
			getActionBar().setIcon(R.drawable.ic_tab_browser);
		}

		super.onCreate(save);
		UtilitiesClass.setOrientation(this);
		if (UserSavedData.getBooleanPrefs(
				getApplicationContext(),
				getString(R.string.player_fullscreen_key), false))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.media_grid_activity_withtab);
		if(showPath == null)
		UtilitiesClass.showDialog(this);
		
		isRestartRequired = false;
		// A shared singleton. onPause destroys it, so each use site re-creates its config when
		// isInited is false.
		imageLoader = ImageLoader.getInstance();
		if(!imageLoader.isInited()){
			UtilitiesClass.createDefaultConfig(
					getApplicationContext(), imageLoader);
		}
		error = (TextView) findViewById(R.id.error);
		grid = (GridView) findViewById(R.id.grid);
		// mBrowserCursor is still null here, so the adapter starts empty. getColumnIndices skips a
		// null cursor, and real data arrives later through initCursor.
		mAdapter = new BrowserAdapter(this, R.layout.gridcell_browser,
				mBrowserCursor, new String[] {}, new int[] {});
		if (showPath != null)
			CURRENT_FOLDER = showPath;
		else
			CURRENT_FOLDER = UserSavedData.getStringPrefs(
					getApplicationContext(), getString(R.string.path_key),
					null);
		// The saved folder is reopened only if it still exists on disk; otherwise the folder list
		// loads.
		if (CURRENT_FOLDER != null && new File(CURRENT_FOLDER).exists())
			getBrowserCursor(CURRENT_FOLDER);
		else
			getBrowserCursor(null);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
		grid.setOnItemLongClickListener(this);
		grid.setOnCreateContextMenuListener(this);
		MusicUtils.updateButtonBar(this, R.id.tab_browser, 50);

		// App-wide broadcasts: exit finishes the activity, either reload action re-queries the
		// current mode, and restart flags a relaunch in onResume.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.evnelio.app.mp3cscp.exit");
		intentfilter.addAction("com.evnelio.app.mp3cscp.reload");
		intentfilter.addAction("com.evnelio.app.mp3cscp.browserreload");
		intentfilter.addAction("com.evnelio.app.mp3cscp.restart");

		registerReceiver(mChangeListener, intentfilter);

		// Scanner and unmount events go to MeidaListener. The file data scheme is needed because
		// these intents carry file URIs.
		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addDataScheme("file");
		registerReceiver(mediReceiver, mediaFilter);
		actionmode = findViewById(R.id.actionmode);
		actionmode_done = (ImageButton) findViewById(R.id.actionmode_done);
		actionmode_text = (TextView) findViewById(R.id.actionmode_text);
		confirm = findViewById(R.id.confirm);
		done = (ImageButton) findViewById(R.id.done);
		cancle = (ImageButton) findViewById(R.id.cancle);
		select = (ImageButton) findViewById(R.id.select_toogle);
		nowplaying = findViewById(R.id.nowplaying);
		nowplaying_land = findViewById(R.id.nowplaying_land);
		tab_bar = findViewById(R.id.tab_bar);

		actionmode_done.setOnClickListener(this);
		done.setOnClickListener(this);
		cancle.setOnClickListener(this);
		select.setOnClickListener(this);

		// Binds to the playback service. onServiceConnected then marks the playing folder once the
		// service is available.
		mToken = MusicUtils.bindToService(this, this);
		// Playback status broadcasts refresh the playing-folder marker and the now-playing bar
		// through mStatusListener.
		IntentFilter f = new IntentFilter();
		f.addAction("com.evnelio.app.mp3cscp.player.metachanged");
		f.addAction("com.evnelio.app.mp3cscp.player.queuechanged");
		f.addAction("com.evnelio.app.mp3cscp.player.playstatechanged");
		f.addAction("com.evnelio.app.mp3cscp.player.playbackcomplete");
		registerReceiver(mStatusListener, new IntentFilter(f));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Consumes the restart flag by finishing and starting the same intent again. The flag is
		// cleared first so the new start doesn't loop.
		if (isRestartRequired) {
			isRestartRequired = false;
			finish();
			startActivity(getIntent());
		}
		if(!imageLoader.isInited()){
			UtilitiesClass.createDefaultConfig(
					getApplicationContext(), imageLoader);
		}
		// A stored flag asks for the tab bar to be rebuilt once; it is reset right after the
		// rebuild.
		if (UserSavedData.getBooleanPrefs(getApplicationContext(),
				"tab_config_change", false)) {
			MusicUtils.updateButtonBar(this, R.id.tab_browser, 50);
			UserSavedData.setBooleanPrefs(getApplicationContext(),
					"tab_config_change", false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Empties both caches and destroys the loader. This is why every later use checks isInited
		// first.
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();
		imageLoader.destroy();
		// Only tab mode remembers the current folder, which onCreate reads from path_key on the
		// next launch.
		if (showPath == null)
			UserSavedData.setStringPrefs(getApplicationContext(),
					getString(R.string.path_key), CURRENT_FOLDER);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mChangeListener);
		unregisterReceiver(mediReceiver);
		MusicUtils.unbindFromService(mToken);
		unregisterReceiver(mStatusListener);
	}

	/**
	 * The cursor currently shown. It is assigned only in BrowserAdapter.changeCursor, and the
	 * adapter's getters move its position.
	 */
	public Cursor mBrowserCursor;

	private BroadcastReceiver mediReceiver = new MeidaListener(this);
	private BroadcastReceiver mChangeListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.evnelio.app.mp3cscp.exit")) {
				finish();
			} else if (action.equals("com.evnelio.app.mp3cscp.reload")
					|| action.equals("com.evnelio.app.mp3cscp.browserreload")) {
				// Reloads the current folder, or the folder list when CURRENT_FOLDER is null.
				// Nothing runs while finishing.
				if (!isFinishing() && mAdapter != null) {
					if (CURRENT_FOLDER != null)
						getBrowserCursor(CURRENT_FOLDER);
					else
						getBrowserCursor(null);
				}
			} else if (action.equals("com.evnelio.app.mp3cscp.restart")) {
				isRestartRequired = true;
			}

		}
	};


	@Override
	public void onBackPressed() {
		
		// Back first leaves selection mode, then goes from song mode to the folder list. At the
		// top level it shows the rating dialog in tab mode, or finishes normally otherwise.
		if (mAdapter.isCheckBoxVisible()) {
			cancle();
		} else if (isBackAllowed) {
			getBrowserCursor(null);
		} else {
			if (showPath == null)
				UtilitiesClass.showRatingDialog(this);
			else
				super.onBackPressed();
		}
	}

	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Turns the current audio id into a file path, and setPlayingFolder reduces that path
			// to its folder. The grid is then redrawn so the marker moves.
			if (mAdapter != null) {
				try {
					if (MusicUtils.sService != null)
						mAdapter.setPlayingFolder(MusicUtilities.getPathfromID(
								context,
								MusicUtils.sService.getAudioId()));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
			}
			// The hidden bar gets a full update, while a visible bar gets an update keyed to the
			// broadcast action.
			if (!nowplaying.isShown())
				MusicUtils.updateNowPlaying(BrowserActivity.this);
			else {
				MusicUtils.updateNowPlaying(BrowserActivity.this,
						intent.getAction());
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == BrowserActivity.RESULT_OK) {
			// Request 102 is the image picker started from the manage-artwork dialog. The picked
			// image's file path is read from its DATA column and decoded.
			if (requestCode == 102) {
				// Get the Image from data

				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaColumns.DATA };

				// Get the cursor
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// Move to first row
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String ArtWorkFILE = cursor.getString(columnIndex);
				cursor.close();
				Bitmap ArtWork = BitmapFactory.decodeFile(ArtWorkFILE);
				if (ArtWork != null) {
					// mPosition still holds the long-pressed folder row. The art name is
					// "EPlayer_" plus FOLDER_ART plus the folder name plus "_" plus the parent
					// folder's name; for /sdcard/Music/Rock the tail is "Rock_Music".
					File file = new File(mAdapter.getPath(mPosition));
					String filename = "EPlayer_"
							+ ArtManager.FOLDER_ART
							+ file.getName()
							+ (file.getParent() != null ? ("_" + file.getParentFile().getName())
									: "");
					ArtManager.saveArtFile(ArtWork, filename,
							ArtManager.FOLDER_DIR, 120, 120);
					// The caches are emptied so the grid decodes the new file instead of showing a
					// cached bitmap.
					if(!imageLoader.isInited()){
						UtilitiesClass.createDefaultConfig(
								getApplicationContext(), imageLoader);
					}
					imageLoader.clearDiskCache();
					imageLoader.clearMemoryCache();
					mAdapter.notifyDataSetChanged();
					Toast.makeText(this,
							getString(R.string.change_artwork_success),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this,
							getString(R.string.change_artwork_fetch_failed),
							Toast.LENGTH_LONG).show();
				}
			}
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Swaps in a loaded cursor, reapplies restored selection once, marks the playing folder, and
	 * restores the scroll for the current mode.
	 */
	public void initCursor(Cursor cursor) {

		if (mAdapter != null) {
			mAdapter.changeCursor(cursor);
			// Runs only after onRestoreInstanceState. Because showDone has already reset the
			// counts, the saved list and count are applied here, once the rows exist.
			if (isRestoreRequired) {
				isRestoreRequired = false;
				if(!imageLoader.isInited()){
					UtilitiesClass.createDefaultConfig(
							getApplicationContext(), imageLoader);
				}
				mAdapter.setList(checkedList);
				mAdapter.setSelectedCount(selectedCount);
				setSelectCount(selectedCount);
			}
			// The playing-folder marker is used only by folder rows, so it is refreshed only in
			// folder mode.
			if (!isBackAllowed) {
				try {
					if (MusicUtils.sService != null )
						mAdapter.setPlayingFolder(MusicUtilities.getPathfromID(
								BrowserActivity.this,
								MusicUtils.sService.getAudioId()));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// setSelection is posted 1 ms later so it runs after the grid has taken in the new
			// cursor. Song mode uses songScroll and folder mode uses browserScroll.
			Handler delay = new Handler();
			Runnable run = new Runnable() {
				@Override
				public void run() {
					if (isBackAllowed)
						grid.setSelection(songScroll);
					else
						grid.setSelection(browserScroll);
				}
			};
			delay.postDelayed(run, 1);

		}
	}

	public void setCurrentPath(String path) {
		CURRENT_FOLDER = path;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		if (savedState != null) {
			isShowSelect = savedState.getBoolean("isShowSelect", false);
			isScrolltoGoto = savedState.getBoolean("isScrolltoGoto", false);
			selectedCount = savedState.getInt("selectedCount", 0);
			checkedList = savedState.getIntegerArrayList("selectArray");
			// showDone re-enters selection mode, but it clears the counts, so the saved checks
			// wait for initCursor.
			if (isShowSelect)
				showDone();
			isRestoreRequired = true;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Song mode stores the first visible row as is. Folder mode adds 2 once past row 2; for
		// example, row 5 is stored as 7, while row 2 stays 2. onItemClick applies the same rule.
		if (isBackAllowed) {
			songScroll = grid.getFirstVisiblePosition();
		} else {
			int position = grid.getFirstVisiblePosition();
			if (position > 2)
				position += 2;
			browserScroll = position;
		}
		outState.putInt("songScroll", songScroll);
		outState.putInt("browserScroll", browserScroll);
		outState.putBoolean("isShowSelect", isShowSelect);
		outState.putBoolean("isScrolltoGoto", isScrolltoGoto);
		// The checked positions and count are saved so onRestoreInstanceState and initCursor can
		// rebuild the selection.
		outState.putInt("selectedCount", mAdapter.getSelectedCount());
		ArrayList<Integer> checkeditems = mAdapter.getList();
		outState.putIntegerArrayList("selectArray", checkeditems);
		super.onSaveInstanceState(outState);
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {

		// All dialog ids (50, 51, 53 and 54) are built from whatever the static holder carries at
		// the time.
		return UtilitiesClass.createDialog(this, id, holder);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items use numeric ids. onOptionsItemSelected handles 12, 27 and 19 itself and passes the
		// others to UtilitiesClass.handleCommomMenuAction.
		menu.add(0, 27, 0, getString(R.string.play_all))
				.setIcon(R.drawable.ic_menu_playall);
		final int shuffle = MusicUtils.getCurrentShuffleMode();
		int drwid = R.drawable.ic_menu_party_shuffle;
		int text = R.string.party_shuffle;
		// 2 is the auto (party) shuffle mode
		if (shuffle == 2) {
			drwid = R.drawable.ic_menu_party_shuffle_on;
			text = R.string.party_shuffle_off;
		}
		menu.add(0, 12, 0, getString(text)).setIcon(drwid);
		
		
		
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) > 8)
			menu.add(0, 14, 0, getString(R.string.equalizer)).setIcon(
					R.drawable.ic_menu_eq);
		menu.add(0, 22, 0, getString(R.string.menu_songlist_clear))
				.setIcon(R.drawable.ic_menu_clear_playlist);
		menu.add(0, 19, 0, getString(R.string.select)).setIcon(
				R.drawable.ic_edit);
		menu.add(0, 5, 0, getString(R.string.setting)).setIcon(
				R.drawable.ic_menu_settings);
		menu.add(0, 1, 0, getString(R.string.menu_search_plus))
				.setIcon(R.drawable.ic_searchplus);
		menu.add(0, 8, 0, getString(R.string.menu_search)).setIcon(
				R.drawable.ic_menu_search);
		menu.add(0, 23, 0, getString(R.string.donate)).setIcon(
				R.drawable.ic_launch_app);
		
		// The remove-ads and upgrade items are added only when the named package isn't installed.
		if(!UtilitiesClass.isPackageExisted(this, "com.evnelio.app.mp3cscp.adfree")){
			menu.add(0, 28, 0, getString(R.string.remove_ads)).setIcon(
					R.drawable.ic_launcher);
		}
		if(!UtilitiesClass.isPackageExisted(this, "com.evnelio.app.mp3cscp.plus")){
			menu.add(0, 24, 0, getString(R.string.upgrade)).setIcon(
					R.drawable.ic_upgrade);
		}
		menu.add(0, 10, 0, getString(R.string.menu_exit)).setIcon(
				R.drawable.ic_menu_exit);
	
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Returns false in selection mode, so the menu isn't shown. Otherwise it refreshes the
		// shuffle item, whose label changes with the mode.
		boolean status = false;
		if (!mAdapter.isCheckBoxVisible()) {
			final MenuItem item = menu.findItem(12);
			
				final int shuffle = MusicUtils.getCurrentShuffleMode();
				int drwid = R.drawable.ic_menu_party_shuffle;
				int text = R.string.party_shuffle;
				if (shuffle == 2) {
					drwid = R.drawable.ic_menu_party_shuffle_on;
					text = R.string.party_shuffle_off;
				}
				item.setTitle(text);
				item.setIcon(drwid);
				status = true;
				
			
		}
		return status;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// In selection mode every menu item is ignored, yet the event is still reported as
		// handled.
		if (!mAdapter.isCheckBoxVisible()) {
			switch (item.getItemId()) {

			case 12: // party shuffle
				MusicUtils.togglePartyShuffle();
				break;

			case 27: // play all
				final StringBuilder where = new StringBuilder();
				where.append(MediaStore.Audio.Media.TITLE + " !=''");
				if (UserSavedData.getBooleanPrefs(
						getApplicationContext(),
						getString(R.string.hide_alarm_key), true))
					where.append(" AND " + MediaStore.Audio.Media.IS_ALARM + "!=1");
				if (UserSavedData.getBooleanPrefs(
						getApplicationContext(),
						getString(R.string.hide_music_key), false))
					where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "!=1");
				if (UserSavedData.getBooleanPrefs(
						getApplicationContext(),
						getString(R.string.hide_notification_key), true))
					where.append(" AND " + MediaStore.Audio.Media.IS_NOTIFICATION + "!=1");
				if (UserSavedData.getBooleanPrefs(
						getApplicationContext(),
						getString(R.string.hide_ringone_key), true))
					where.append(" AND " + MediaStore.Audio.Media.IS_RINGTONE + "!=1");
		
				
				Cursor cursor;
				// In song mode, plays the songs matching the current folder through BrowserCursor.
				// In folder mode, plays every song on the device that passes the type filters.
				if (isBackAllowed)
				{
					where.append(" AND " + MediaStore.Audio.Media.DATA + " LIKE ?");
					String[] selectionArgs = new String[] { "%" + CURRENT_FOLDER + "%", };
					cursor = new BrowserCursor(getApplicationContext(),
					getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									new String[] { Media._ID, Media.TITLE,
											Media.DATA }, where.toString(),
											selectionArgs, "title_key"),
											CURRENT_FOLDER, new String[] { Media._ID,
											Media.TITLE });
				}
				else {
					
						cursor = getContentResolver().query(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								new String[] { Media._ID }, where.toString(),
								null, "title_key");
					
				}
				if (cursor == null || cursor.getCount() <= 0) {
					Toast.makeText(this, getString(R.string.emptyplaylist),
							Toast.LENGTH_SHORT).show();
				} else {
					MusicUtils.playAll(this,
							cursor);
				}
				if (cursor != null)
					cursor.close();
				break;

			case 19: // select
				// Selection mode can't start while a delete is still running.
				if(!UtilitiesClass.isDeleteSongIsRunning)
				showDone();
				else
					Toast.makeText(this, getString(R.string.delete_songs_running), Toast.LENGTH_SHORT).show();
				break;

			case android.R.id.home:
				finish();
				break;

			default:
				UtilitiesClass.handleCommomMenuAction(this, item.getItemId());
				break;
			}return true;
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Read from the long-pressed row in mPosition, which onItemLongClick sets before the menu
		// is built.
		final String title = mAdapter.getItemName(mPosition);
		menu.setHeaderTitle(title);
		menu.add(0, 50, 0, getString(R.string.play));
		menu.add(0, 51, 0,
					getString(R.string.add_to_now_playing));
		menu.add(0, 52, 0, getString(R.string.add_to_playlist));
		// Song rows add ringtone, artist, album, details and cut. Folder rows add hide and manage
		// artwork.
		if (isBackAllowed) {
			menu.add(0, 58, 0,
					getString(R.string.use_as_phone_ringtone));
			menu.add(0, 59, 0, getString(R.string.go_to_artist));
			menu.add(0, 60, 0, getString(R.string.go_to_album));
			menu.add(0, 53, 0, getString(R.string.view_details));
		}
		menu.add(0, 54, 0, getString(R.string.share));
		menu.add(0, 55, 0, getString(R.string.edit));
		if (isBackAllowed) {
			menu.add(0, 62, 0, getString(R.string.cut));
		} else {
			menu.add(0, 26, 0, getString(R.string.hide));
			menu.add(0, 56, 0, getString(R.string.manage_artwork));
		}
		menu.add(0, 57, 0, getString(R.string.delete));

	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Builds the cursor the action applies to. In song mode this is the one song with this
		// _ID; in folder mode it is the filtered songs whose path contains the folder path. This
		// local itemid hides the field of the same name.
		final long itemid = mAdapter.getItemId(mPosition);
		final StringBuilder where = new StringBuilder();
		
		where.append(MediaStore.Audio.Media.TITLE + " !=''");
		Cursor cursor;
		String[] selectionArgs = null;
		if (isBackAllowed) {
			where.append(" AND ");
			where.append(MediaStore.Audio.Media._ID + "=" + itemid);
			cursor = getContentResolver()
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							new String[] { Media._ID, Media.TITLE },
							where.toString(), selectionArgs, "title_key");
		} else {
			if (UserSavedData.getBooleanPrefs(
					getApplicationContext(),
					getString(R.string.hide_alarm_key), true))
				where.append(" AND " + MediaStore.Audio.Media.IS_ALARM + "!=1");
			if (UserSavedData.getBooleanPrefs(
					getApplicationContext(),
					getString(R.string.hide_music_key), false))
				where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "!=1");
			if (UserSavedData.getBooleanPrefs(
					getApplicationContext(),
					getString(R.string.hide_notification_key), true))
				where.append(" AND " + MediaStore.Audio.Media.IS_NOTIFICATION + "!=1");
			if (UserSavedData.getBooleanPrefs(
					getApplicationContext(),
					getString(R.string.hide_ringone_key), true))
				where.append(" AND " + MediaStore.Audio.Media.IS_RINGTONE + "!=1");
		
			
			
			// Folder rows hold the folder path in DATA, so the LIKE matches its songs and those of
			// any subfolder.
			String path = mAdapter.getPath(mPosition);
				where.append(" AND " + MediaStore.Audio.Media.DATA + " LIKE ?");
				selectionArgs = new String[] { "%" + path + "%", };
				cursor = new BrowserCursor(getApplicationContext(),
						getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								new String[] { Media._ID, Media.TITLE,
										Media.DATA }, where.toString(),
								selectionArgs, "title_key"), path,
						new String[] { Media._ID, Media.TITLE });
			
		}

		switch (item.getItemId()) {
		// Stores the folder path in the hide database and reloads the folder list so the row
		// disappears.
		case 26: { // hide
			BrowserHideListDB bro = new BrowserHideListDB(
					getApplicationContext());
			bro.opendatabase();
			bro.putorupdatevalue(mAdapter.getPath(mPosition));
			bro.closedatabase();
			getBrowserCursor(null);
			break;
		}
		case 50: // play
			if (cursor != null && cursor.getCount() > 0) {
				// Playback starts at the cursor's first row.
				MusicUtils.playAll(this, cursor, 0);
			}
			break;
		case 51: // add to now playing
			if (cursor != null && cursor.getCount() > 0) {
				MusicUtils.addToCurrentPlaylist(this,
						MusicUtils.getSongListForCursor(cursor));
				cursor.close();
			}
			break;
		case 52: // add to playlist
			if (cursor != null && cursor.getCount() > 0) {
				holder = new Holder();
				holder.setIds(MusicUtils.getSongListForCursor(cursor));
				showDialog(50);
				cursor.close();
			}
			break;
		case 58: // set as phone ringtone
			// Uses the row's own id, which is a song id because this item is offered only in song
			// mode.
			MusicUtils.setRingtone(getApplicationContext(), itemid);
			break;
		case 59: { // go to artist

			Bundle put = new Bundle();
			put.putLong("artistid", mAdapter.getArtistID(mPosition));
			put.putString("playlist", "artistsongs");
			put.putString("title", mAdapter.getArtistName(mPosition));

			Intent play = new Intent(this, TrackBrowserActivity.class);
			play.putExtras(put);

			startActivity(play);
		}
			break;

		case 60: { // go to album

			Bundle put = new Bundle();
			put.putLong("albumid", mAdapter.getAlbumID(mPosition));
			put.putString("playlist", "albumsongs");
			put.putString("title", mAdapter.getAlbumName(mPosition));

			Intent play = new Intent(this, TrackBrowserActivity.class);

			play.putExtras(put);

			startActivity(play);
		}
			break;
		case 53: { // view details
			Bundle put = new Bundle();
			put.putLong("id", itemid);
			Intent intent = new Intent(this, SongsInfoDialog.class);
			intent.putExtras(put);
			startActivity(intent);
		}
			break;

		case 54: // share
			share(cursor);
			break;
		case 55: // edit
			edit(cursor);
			break;
		// Dialog 53 offers two choices: item 0 opens the image picker, whose result comes back as
		// request 102, and item 1 deletes the existing art file and redraws the grid.
		case 56: { // manage artwork
			holder = new Holder();
			File file = new File(mAdapter.getPath(mPosition));
			final File filetosave = ArtManager.getFileofArt(
					ArtManager.FOLDER_DIR,
					ArtManager.FOLDER_ART + file.getName()
							+ (file.getParent() != null ? ("_" + file.getParentFile().getName())
									: ""));

			android.content.DialogInterface.OnClickListener clickListener = new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						Intent photoPickerIntent = new Intent(
								Intent.ACTION_PICK);
						photoPickerIntent.setType("image/*");
						startActivityForResult(photoPickerIntent, 102);
					} else if (item == 1) {
						filetosave.delete();
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
					}
					removeDialog(53);
					UtilitiesClass.alertDialog.cancel();

				}
			};

			holder.setArtFile(filetosave);
			holder.setItemclickListener(clickListener);
			holder.setHideNetArt(true);
			showDialog(53);
		}
			break;

		// The prompt quotes the row's name. The cursor goes to dialog 51 through holder, which is
		// why it is left open below.
		case 57: { // delete
			String itemToDelete = mAdapter.getItemName(mPosition);
			StringBuilder msg = new StringBuilder();
			msg.append("''" + itemToDelete.toString() + "'' "
					+ getString(R.string.single_song_delete));
			delete(cursor, msg.toString(), itemToDelete);	
		}
			break;
		case 62: { // cut
			// Playback is paused before the cutter opens on the song's file path.
			final String path = MusicUtilities.getPathfromID(this, itemid);
			Intent cutter = new Intent(this, CutterActivity.class);
			cutter.setData(Uri.parse(path));
			if (MusicUtils.sService != null ) {
				try {
					if (MusicUtils.sService.isPlaying())
						MusicUtils.sService.pause();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			startActivity(cutter);

		}
			break;

		default:
			break;
		}
		// Share and delete hand the cursor on; every other action is done with it here.
		if (cursor != null && item.getItemId() != 54 && item.getItemId() != 57
				&& !cursor.isClosed())
			cursor.close();
		return true;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done:
			done();
			break;

		case R.id.cancle:
			cancle();
			break;
		case R.id.select_toogle:
			mAdapter.selectoggle();
			// The icon shows what the next tap will do: select all while isselect is true after
			// the toggle, clear all otherwise.
			if (mAdapter.isselect)
				select.setImageResource(R.drawable.ic_menu_selectall);
			else
				select.setImageResource(R.drawable.ic_menu_selectnone);
			break;
		case R.id.actionmode_done:
			done();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		if (mAdapter.isCheckBoxVisible()) {
			// In selection mode a tap toggles the row's check, except for the back row in song
			// mode.
			if (position != 0 || !isBackAllowed) {
				mAdapter.setItemChecked(position);
			}
		} else if (isBackAllowed) {
			if (position == 0) {
				getBrowserCursor(null);
			} else {
				// getSongids drops the back row, so row n starts at index n - 1; tapping row 3
				// starts the queue at index 2.
				MusicUtils.playAll(this, getSongids(), (position - 1));
			}
		} else {
			// Stores the folder-list scroll, using the same +2 rule as onSaveInstanceState, and
			// resets songScroll so the new folder opens at its top.
			int sposition = grid.getFirstVisiblePosition();
			if (sposition > 2)
				sposition += 2;
			browserScroll = sposition;
			songScroll = 0;
			getBrowserCursor(mAdapter.getPath(position));
		}
	}

	/**
	 * Collects the song ids of the current cursor for playAll. For example, 5 rows give 4 ids,
	 * taken from rows 1 to 4.
	 */
	private long[] getSongids() {
		Cursor cursor = mAdapter.getCursor();
		int size = cursor.getCount();

		// the first row is the "back" entry
		long[] ids = new long[size - 1];

		int idx = cursor.getColumnIndex(Media._ID);
		for (int i = 1; i < size; i++) {
			cursor.moveToPosition(i);
			ids[i - 1] = cursor.getLong(idx);
		}

		return ids;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The back row in song mode is consumed and gets no menu. In selection mode a long-press
		// toggles the check and is consumed.
		if (position != 0 || !isBackAllowed) {
			if (mAdapter.isCheckBoxVisible()) {
				mAdapter.setItemChecked(position);

			} else {
				mPosition = position;
				// Returning false lets the grid go on to open the context menu registered in
				// onCreate, which reads mPosition.
				return false;
			}
		}
		return true;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Refreshes the now-playing bar and the folder marker once the service is available.
		MusicUtils.updateNowPlaying(this);
		if (mAdapter != null) {
			try {
				if (MusicUtils.sService != null)
					mAdapter.setPlayingFolder(MusicUtilities.getPathfromID(this, MusicUtils.sService.getAudioId()));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	/**
	 * Binds either folder rows or song rows, depending on isBackAllowed at bind time. itemChecked
	 * runs parallel to the rows, holding -1 for unchecked and the row's own position for checked.
	 */
	private class BrowserAdapter extends SimpleCursorAdapter implements
			SectionIndexer {
		boolean isCheckBoxRequired = false;

		/**
		 * Folder that holds the playing file, kept without its trailing separator. In folder mode
		 * it is compared with each row's DATA.
		 */
		private String playingFolder;

		private int selectedCount = 0;

		/**
		 * True when the next toggle should select everything.
		 */
		private boolean isselect = true;

		private ArrayList<Integer> itemChecked = new ArrayList<Integer>();

		private String songs, music, ringtone, alarm, notification;

		private DisplayImageOptions options;
		/**
		 * One upper-cased first letter per row, returned through getSections.
		 */
		private String[] sections;

		public BrowserAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);

			getColumnIndices(c);
			songs = context.getString(R.string.tab_songs);
			music = context.getString(R.string.song);
			ringtone = context.getString(R.string.ringtone);
			alarm = context.getString(R.string.alarm);
			notification = context.getString(R.string.notification);
			options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.ic_unknown_album)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		public void setSelectedCount(int selectedCount) {
			this.selectedCount = selectedCount;
			// A count equal to the row count means everything is selected, so the next toggle
			// clears.
			isselect = (selectedCount != getCount()) ? true : false;
		}

		public void setList(ArrayList<Integer> checkedList) {
			// Adopts the given list itself rather than a copy.
			itemChecked = checkedList;
			notifyDataSetChanged();
		}

		public int getSelectedCount() {
			return selectedCount;
		}

		/**
		 * Column indices stay -1 until getColumnIndices sees a non-null cursor.
		 */
		private int mItemNameIdx = -1;

		private int mDataIdx = -1, mAudioIdx = -1, mArtistNameIdx = -1,
				mArtistID = -1, mAlbumNameIdx = -1, mAlbumID = -1,mDurationIdx =-1,
				mNumberOfSongsIdx = -1, misMusicIdx = -1, misRingtoneIdx = -1,
				misAlarmIdx = -1, misNotificationIdx = -1;

		/**
		 * Picks song or folder columns from isBackAllowed at the time of the call, so callers must
		 * set the mode before swapping cursors. It also resets every check to -1 and builds the
		 * section letters; for example, names "abba", null and "<unknown>" give A, U and U.
		 */
		private void getColumnIndices(Cursor cursor) {
			if (cursor != null) {
				sections = new String[cursor.getCount()];
				mDataIdx = cursor
						.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA);
				mAudioIdx = cursor
						.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
				mArtistNameIdx = cursor
						.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
				mArtistID = cursor
						.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST_ID);
				mAlbumNameIdx = cursor
						.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);
				mAlbumID = cursor
						.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID);
				mDurationIdx = cursor
						.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION);
				if (isBackAllowed) {
					mItemNameIdx = cursor
							.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
					misMusicIdx = cursor
							.getColumnIndex(android.provider.MediaStore.Audio.Media.IS_MUSIC);
					misAlarmIdx = cursor
							.getColumnIndex(android.provider.MediaStore.Audio.Media.IS_ALARM);
					misNotificationIdx = cursor
							.getColumnIndex(android.provider.MediaStore.Audio.Media.IS_NOTIFICATION);
					misRingtoneIdx = cursor
							.getColumnIndex(android.provider.MediaStore.Audio.Media.IS_RINGTONE);
				} else {
					mItemNameIdx = cursor
							.getColumnIndex(BrowserCursor.ITEM_NAME);
					mNumberOfSongsIdx = cursor
							.getColumnIndex(BrowserCursor.NUMBER_OF_SONGS);
				}

				itemChecked.clear();
				for (int i = 0; i < cursor.getCount(); i++) {
					itemChecked.add(i, -1);
				}
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int count = 0;
					do {
						String name = cursor.getString(mItemNameIdx);
						if (name == null)
							name = "U";
						else if (name.equals("<unknown>"))
							name = "U";
						String ch = name.substring(0, 1);
						ch = ch.toUpperCase(Locale.getDefault());
						sections[count] = ch;
						count++;
					} while (cursor.moveToNext());
				}
			}
		}

		public void setItemChecked(int position) {
			// Toggles the row: -1 becomes the position, for example 4, and adds one to the count,
			// while a checked row goes back to -1 and subtracts one. The count never drops below
			// zero.
			if (itemChecked.get(position) == -1) {
				itemChecked.set(position, position);
				selectedCount++;

			} else {
				itemChecked.set(position, -1);
				if (selectedCount != 0)
					selectedCount--;
			}
			isselect = (selectedCount != getCount()) ? true : false;

			// Refreshes the selection label and the select-all icon in the activity.
			setSelectCount(selectedCount);
			notifyDataSetChanged();
		}

		public ArrayList<Integer> getList() {
			return itemChecked;
		}

		public void showCheckBox(boolean show) {
			isCheckBoxRequired = show;
			// Leaving selection mode resets every row to unchecked. Both paths zero the count.
			if (!show) {
				itemChecked.clear();
				for (int i = 0; mBrowserCursor != null && i < mBrowserCursor.getCount(); i++) {
					itemChecked.add(i, -1);
				}
				isselect = true;
			}
			selectedCount = 0;
			setSelectCount(selectedCount);
			notifyDataSetChanged();
		}

		/**
		 * Select-all stores each row's own position, except the back row in song mode, which keeps
		 * -1; clear-all stores -1 in every entry.
		 */
		public void selectoggle() {
			// Select all stores each position and counts every row, except the back row in song
			// mode. For example, 6 rows in song mode give a count of 5.
			if (isselect) {
				isselect = false;
				itemChecked.clear();
				for (int i = 0; i < mBrowserCursor.getCount(); i++) {
					itemChecked.add(i, (isBackAllowed && i == 0) ? -1 : i);
				}
				selectedCount = isBackAllowed ? itemChecked.size() - 1 : itemChecked.size();
			} else {
				isselect = true;
				itemChecked.clear();
				for (int i = 0; i < mBrowserCursor.getCount(); i++) {
					itemChecked.add(i, -1);
				}
				selectedCount = 0;
			}
			notifyDataSetChanged();
			setSelectCount(selectedCount);
		}

		public boolean isCheckBoxVisible() {
			return isCheckBoxRequired;
		}

		/**
		 * These getters move the shared mBrowserCursor to the row and read one column. They return
		 * "" or -1 when there is no cursor or it is empty.
		 */
		public String getPath(int position) {
			String path = "";
			if (mBrowserCursor != null && mBrowserCursor.getCount() > 0) {
				mBrowserCursor.moveToPosition(position);
				path = mBrowserCursor.getString(mDataIdx);
			}
			return path;
		}

		public long getArtistID(int position) {
			long id = -1;
			if (mBrowserCursor != null && mBrowserCursor.getCount() > 0) {
				mBrowserCursor.moveToPosition(position);
				id = mBrowserCursor.getLong(mArtistID);
			}
			return id;
		}

		public String getArtistName(int index) {
			String name = "";
			if (mBrowserCursor != null && mBrowserCursor.getCount() > 0) {
				mBrowserCursor.moveToPosition(index);
				name = mBrowserCursor.getString(mArtistNameIdx);
			}
			return name;
		}

		public long getAlbumID(int position) {
			long id = -1;
			if (mBrowserCursor != null && mBrowserCursor.getCount() > 0) {
				mBrowserCursor.moveToPosition(position);
				id = mBrowserCursor.getLong(mAlbumID);
			}
			return id;
		}

		public String getAlbumName(int index) {
			String name = "";
			if (mBrowserCursor != null && mBrowserCursor.getCount() > 0) {
				mBrowserCursor.moveToPosition(index);
				name = mBrowserCursor.getString(mAlbumNameIdx);
			}
			return name;
		}

		public String getItemName(int position) {
			String name = "";
			if (mBrowserCursor != null && mBrowserCursor.getCount() > 0) {
				mBrowserCursor.moveToPosition(position);
				name = mBrowserCursor.getString(mItemNameIdx);
			}
			return name;
		}

		@Override
		public void changeCursor(Cursor cursor) {
			// A cursor that arrives while the activity is finishing is closed and replaced with
			// null.
			if (isFinishing() && cursor != null) {
				cursor.close();
				cursor = null;
			}

			// Passing the same cursor again does nothing. Otherwise the column indices are
			// refreshed before the base class swaps it in; CursorAdapter.changeCursor closes the
			// old cursor.
			if (cursor != mBrowserCursor) {
				mBrowserCursor = cursor;
				getColumnIndices(cursor);
				super.changeCursor(cursor);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View v = super.newView(context, cursor, parent);
			// Caches the cell's child views in its tag so bindView doesn't look them up again.
			ViewHolder vh = new ViewHolder();
			vh.title = (TextView) v.findViewById(R.id.title);
			vh.details = (TextView) v.findViewById(R.id.details);
			vh.duration = (TextView) v.findViewById(R.id.duration);
			vh.tracknum = (TextView) v.findViewById(R.id.tracknum);
			vh.icon = (ImageView) v.findViewById(R.id.icon);
			vh.nowPlaying = (ImageView) v
					.findViewById(R.id.nowplaying_indicator);
			vh.checkbox = (ImageView) v.findViewById(R.id.checkbox);
			v.setTag(vh);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			ViewHolder vh = (ViewHolder) view.getTag();
			final int position = cursor.getPosition();

			// In song mode, the row with audio id -1 is the back entry: it shows a back icon and
			// its title, and hides the song details.
			if (cursor.getLong(mAudioIdx) == -1 && isBackAllowed) {
				vh.icon.setImageResource(R.drawable.ic_browser_back);
				String title = cursor.getString(mItemNameIdx);
				vh.title.setText(title);
				vh.tracknum.setVisibility(View.INVISIBLE);
				vh.duration.setVisibility(View.INVISIBLE);
				vh.details.setVisibility(View.INVISIBLE);
				vh.nowPlaying.setVisibility(View.INVISIBLE);
			} else {
				vh.tracknum.setVisibility(View.VISIBLE);
				vh.duration.setVisibility(View.VISIBLE);
				vh.details.setVisibility(View.VISIBLE);
				if (isCheckBoxRequired) {
					vh.checkbox.setVisibility(View.VISIBLE);
					// A row counts as checked when its itemChecked entry equals its own position.
					if (itemChecked.get(position) == position) {
						vh.checkbox.setImageResource(R.drawable.drw_checkbox_check);
					} else {
						vh.checkbox.setImageResource(R.drawable.drw_checkbox_uncheck);
					}
				} else {
					vh.checkbox.setVisibility(View.GONE);
				}
				vh.title.setText(cursor.getString(mItemNameIdx));
				long currentid = MusicUtils.getCurrentAudioId();
				final File filetosave;
				// Song rows mark the playing song by id, take art from the album's ".200.200"
				// file, and label the type. The first matching flag wins, checked in the order
				// music, alarm, ringtone, notification.
				if (isBackAllowed) {
					if (currentid == cursor.getLong(mAudioIdx)) {
						vh.nowPlaying.setVisibility(View.VISIBLE);
					} else
						vh.nowPlaying.setVisibility(View.INVISIBLE);
					filetosave = ArtManager.getFileofArt(ArtManager.ALBUM_DIR,
							ArtManager.ALBUM_ART + cursor.getLong(mAlbumID)
									+ ".200.200");
					vh.details.setText(cursor.getString(mArtistNameIdx));
					String type = "";
					if(cursor.getInt(misMusicIdx) == 1){
						type = music;
					}else if(cursor.getInt(misAlarmIdx) == 1){
						type = alarm;
					}else if(cursor.getInt(misRingtoneIdx) == 1){
						type = ringtone;
					}else if(cursor.getInt(misNotificationIdx) == 1){
						type = notification;
					}
					vh.tracknum.setText(type);
				} else {
					// Folder rows hold the folder path in DATA. The playing marker shows only when
					// that path equals playingFolder.
					String path = cursor.getString(mDataIdx);
					File file = new File(path);
					String curPlayFolder = getPlayingFolder();
					if (curPlayFolder != null) {
						if (curPlayFolder.equals(path)) {
							vh.nowPlaying.setVisibility(View.VISIBLE);
						} else
							vh.nowPlaying.setVisibility(View.INVISIBLE);
					} else
						vh.nowPlaying.setVisibility(View.INVISIBLE);
					// Same art name as onActivityResult builds without its "EPlayer_" prefix:
					// FOLDER_ART, then the folder name, "_" and the parent folder's name.
					filetosave = ArtManager.getFileofArt(
							ArtManager.FOLDER_DIR,
							ArtManager.FOLDER_ART
									+ file.getName()
							+ (file.getParent() != null ? ("_" + file.getParentFile().getName())
											: ""));
					vh.tracknum.setVisibility(View.VISIBLE);
					vh.details.setText(path);
					vh.tracknum.setText(cursor.getInt(mNumberOfSongsIdx)
							+ " " + songs);
				}
				vh.duration.setText(UtilitiesClass.milliSecondsToTimer(cursor.getLong(mDurationIdx)));
				// An existing art file is loaded through the image loader, but only while it is
				// initialized. A missing file gives the default album or folder icon.
				if (filetosave.exists()) {
					if(imageLoader.isInited()){
					ImageView icon = vh.icon;
					imageLoader.displayImage(
							"file:///" + filetosave.getAbsolutePath(),
							icon, options, null);
					}
				} else {
					if (isBackAllowed) {
						vh.icon.setImageResource(R.drawable.ic_unknown_album);
					} else
						vh.icon.setImageResource(R.drawable.ic_browser_folder);
				}
			}
		}

		@Override
		public int getPositionForSection(int section) {
			// With one section per row, a section index is also the row index.
			return section;
		}

		@Override
		public int getSectionForPosition(int position) {

			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		public String getPlayingFolder() {
			return playingFolder;
		}

		public void setPlayingFolder(String playingFolder) {
			// keep only the parent folder of the playing file
			if (playingFolder != null && !playingFolder.equals("")) {
				this.playingFolder = playingFolder.substring(0,
						playingFolder.lastIndexOf(File.separator));
			} else
				this.playingFolder = "";

		}
	}

	/**
	 * Per-cell view cache stored in each grid cell's tag by newView.
	 */
	static class ViewHolder {

		TextView title;
		TextView details;
		TextView duration;
		TextView tracknum;
		ImageView icon;
		ImageView nowPlaying;
		ImageView checkbox;
		int position;
	}

	public void setSelectCount(int selectedCount) {

		// Portrait shows the count with a label, and landscape shows only the number.
		Configuration config = getResources().getConfiguration();
		int orientation = config.orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			actionmode_text.setText(selectedCount + " "
					+ getString(R.string.item_selected));
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			actionmode_text.setText(selectedCount + "");
		}
		// When the count equals the adapter's row count, the icon offers select-none; otherwise it
		// offers select-all.
		if (selectedCount == mAdapter.getCount()) {
			select.setImageResource(R.drawable.ic_menu_selectnone);
		} else
			select.setImageResource(R.drawable.ic_menu_selectall);
	}

	@SuppressLint("NewApi")
	private void showDone() {
		isShowSelect = true;
		nowplaying.setVisibility(View.GONE);
		nowplaying_land.setVisibility(View.GONE);
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) > 10)
			getActionBar().hide();
		tab_bar.setVisibility(View.GONE);
		actionmode.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.VISIBLE);
		// showCheckBox(true) also zeros the selected count.
		mAdapter.showCheckBox(true);
	}

	@SuppressLint("NewApi")
	private void cancle() {
		isShowSelect = false;
		try {
			// The now-playing bars come back only when the service has a current track, meaning
			// its audio id isn't -1.
			if (MusicUtils.sService != null	&& MusicUtils.sService.getAudioId() != -1) {
				nowplaying.setVisibility(View.VISIBLE);
				nowplaying_land.setVisibility(View.VISIBLE);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) > 10)
			getActionBar().show();
		tab_bar.setVisibility(View.VISIBLE);
		actionmode.setVisibility(View.GONE);
		confirm.setVisibility(View.GONE);
		mAdapter.showCheckBox(false);
	}

	/**
	 * Resolves the file paths of the cursor's songs off the main thread and sends them as file
	 * URIs in an ACTION_SEND_MULTIPLE chooser. This method owns the cursor and closes it when
	 * done.
	 */
	private void share(final Cursor cursor) {
		new AsyncTask<String, Void, String[]>() {

			@Override
			protected String[] doInBackground(String... params) {
				String[] path = MusicUtilities.getPathsfromID(
						getApplicationContext(),
						MusicUtils.getSongListForCursor(cursor));
				return path;
			}

			@Override
			protected void onPostExecute(String[] path) {
				super.onPostExecute(path);
				if (path != null) {
					ArrayList<Uri> pathuri = new ArrayList<Uri>();
					for (int i = 0; i < path.length; i++) {
						pathuri.add(i, Uri.fromFile(new File(path[i])));
					}
					Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
							pathuri);
					sendIntent.setType("*/*");
					startActivity(Intent.createChooser(sendIntent,
							getString(R.string.send_via)));
				}
				cursor.close();
			}
		}.execute("");
	}

	/**
	 * Passes the cursor, title and message to dialog 51 through holder. From here on the dialog
	 * owns the cursor.
	 */
	private void delete(final Cursor cursor, String message, String title) {

		holder = new Holder();
		holder.setCursor(cursor);
		holder.setTitle(title);
		holder.setMessage(message);
		showDialog(51);
	}

	/**
	 * Adds every path to the hide database in one open session, then reloads the folder list.
	 */
	private void hide(ArrayList<String> paths) {
		BrowserHideListDB bro = new BrowserHideListDB(
				getApplicationContext());
		bro.opendatabase();
		for (int i = 0; i < paths.size(); i++)
			bro.putorupdatevalue(paths.get(i));
		bro.closedatabase();
		getBrowserCursor(null);

	}

	/**
	 * Sends the cursor's song ids to the tag editor. It leaves the cursor open; callers close it.
	 */
	private void edit(final Cursor cursor) {
		Bundle put = new Bundle();
		Intent editsongs = new Intent(this, TagEditorActivity.class);
		put.putLongArray("ids", MusicUtils.getSongListForCursor(cursor));
		editsongs.putExtras(put);
		startActivity(editsongs);
	}

	@SuppressLint("InflateParams")
	private void done() {
		// onPreExecute runs on the UI thread and shows a progress dialog. doInBackground builds an
		// IN selection of song ids, and onPostExecute queries those songs and offers actions in
		// dialog 54.
		new AsyncTask<String, String, String>() {
			StringBuilder message;
			int count = 0;
			ArrayList<String> paths = new ArrayList<String>();
			StringBuilder songIds = new StringBuilder();
			CustomeDialogFragment progressDialog;

			@Override
			protected void onPreExecute() {
				message = new StringBuilder();
				progressDialog = new CustomeDialogFragment();
				Bundle put = new Bundle();
				put.putBoolean("showview", true);
				progressDialog.setArguments(put);
				View view = getLayoutInflater().inflate(
						R.layout.view_progress, null);
				progressDialog.setView(view);
				TextView textView = (TextView) view.findViewById(R.id.message);
				textView.setText(getString(R.string.please_wait) + "...");
				progressDialog.show(getSupportFragmentManager(),
						"alertdialog");

				message.append(getString(R.string.delete_items_list));
				// Each checked row adds its song id in song mode, or its folder path in folder
				// mode, plus a numbered line such as "1. name".
				ArrayList<Integer> checkeditems = mAdapter.getList();
				for (int i = 0; i < checkeditems.size(); i++) {
					if (checkeditems.get(i) != -1) {
						count++;
						if (isBackAllowed) {
							songIds.append(mAdapter.getItemId(i));
							songIds.append(",");
						} else {
							paths.add(mAdapter.getPath(i));
						}

						message.append(count + ". " + mAdapter.getItemName(i)
								+ "\n");
					}
				}
			}

			@Override
			protected String doInBackground(String... unused) {
				final StringBuilder selection = new StringBuilder();
				selection.append(MediaStore.Audio.Media.TITLE + "!=''");
				selection.append(" AND " + Media._ID + " IN (");
				// In song mode the ids are already comma-joined; for example, ids 12 and 40 give
				// "_ID IN (12,40,".
				if (isBackAllowed) {
					selection.append(songIds);
				} else {
					// In folder mode the ids of all songs directly inside each folder go
					// into the list, each already followed by a comma. A folder with no
					// matching songs adds nothing.
					for (int i = 0; i < paths.size(); i++)
						selection.append(getIDSforPath(paths.get(i)));
				}

				String s = null;
				if (count > 0) {
					message.append("\n");
					if (isBackAllowed)
						message.append(getString(R.string.multiple_songs_delete));
					else
						message.append(getString(R.string.delete_multiple_items));

					// strip the trailing comma and close the IN list
					String temp = selection.toString();
					temp = temp.substring(0, temp.lastIndexOf(","));
					s = temp + ")";
				}
				return s;
			}
			
			@Override
			protected void onPostExecute(final String selection) {
				super.onPostExecute(selection);
				// The progress dialog is closed before anything else. Without a checked row, the
				// user is asked to select one.
				progressDialog.dismiss();
				if(count>0 && selection!=null){
				final Cursor cursor = getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { Media._ID, Media.TITLE }, selection,
						null, null);
				if (cursor != null && cursor.getCount() > 0) {

					holder = new Holder();
					if(!isBackAllowed)
						holder.setShowHide(true);
					holder.setItemclickListener(new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							UtilitiesClass.alertDialog.cancel();
							switch (which) {

							// 0 plays, 1 adds to now playing and 2 adds to a playlist, in both
							// modes. Cases 0 to 2 close the cursor here.
							case 0:
								MusicUtils.playAll(
										getApplicationContext(), cursor);
								cursor.close();
								break;
							case 1:
								MusicUtils.addToCurrentPlaylist(
										getApplicationContext(),
										MusicUtils
												.getSongListForCursor(cursor));
								cursor.close();
								break;
							case 2:
								holder = new Holder();
								holder.setIds(MusicUtils
										.getSongListForCursor(cursor));
								showDialog(50);
								cursor.close();
								break;
							default:
							{
								// folders get an extra "hide" entry at index 3
								if (!isBackAllowed) {
									// In folder mode, index 3 hides the collected folders. Higher
									// indices shift down one, so 4 to 6 reach edit, share and
									// delete, the same as song mode's 3 to 5.
									if(which == 3)
									{
										hide(paths);
										break;
									}
									else if(which > 3)
									{
										which -= 1;
									}
									
								}
								switch (which) {
								case 3:
									edit(cursor);
									cursor.close();
									break;
								case 4:
									// Share and delete take the cursor over and close it
									// themselves, so it stays open here.
									share(cursor);
									break;
								case 5:
									delete(cursor, message.toString(),null);
									break;
								default:
									break;
								}
								break;
							}
							}
						}
					});
					showDialog(54);


				}
				// Leaves selection mode after the action dialog is shown, or when the query finds
				// nothing.
				cancle();
				}
				else
					Toast.makeText(getApplicationContext(), R.string.select_one_item, Toast.LENGTH_SHORT).show();
			}

		}.execute("");
	}

	/**
	 * Returns the ids of songs directly inside path, each followed by a comma, such as "12,15,",
	 * or "" when none match. done calls it from its background thread.
	 */
	private String getIDSforPath(String path) {
		StringBuilder ids = new StringBuilder();
		final StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Media.TITLE + " !=''");
		if (UserSavedData.getBooleanPrefs(
				getApplicationContext(),
				getString(R.string.hide_alarm_key), true))
			where.append(" AND " + MediaStore.Audio.Media.IS_ALARM + "!=1");
		if (UserSavedData.getBooleanPrefs(
				getApplicationContext(),
				getString(R.string.hide_music_key), false))
			where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "!=1");
		if (UserSavedData.getBooleanPrefs(
				getApplicationContext(),
				getString(R.string.hide_notification_key), true))
			where.append(" AND " + MediaStore.Audio.Media.IS_NOTIFICATION + "!=1");
		if (UserSavedData.getBooleanPrefs(
				getApplicationContext(),
				getString(R.string.hide_ringone_key), true))
			where.append(" AND " + MediaStore.Audio.Media.IS_RINGTONE + "!=1");

		where.append(" AND " + MediaStore.Audio.Media.DATA + " LIKE ?");
		// The LIKE match also returns songs in subfolders and other paths containing the text. The
		// loop below keeps only songs whose parent folder is exactly path; for /sdcard/Music it
		// keeps /sdcard/Music/a.mp3 and drops /sdcard/Music/Rock/b.mp3.
		String[] selectionArgs = new String[] { "%" + path + "%", };

		Cursor cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.DATA }, where.toString(),
				selectionArgs, null);
		if (cursor != null) {
			int size = cursor.getCount();
			if (size > 0) {
				int songIDx = cursor.getColumnIndex(Media._ID);
				int dataDx = cursor.getColumnIndex(Media.DATA);
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String songpath = cursor.getString(dataDx);
					// only songs directly inside this folder
					String browsePath = songpath.substring(0,
							songpath.lastIndexOf(File.separator));
					if (browsePath.equals(path)) {
						ids.append(cursor.getLong(songIDx));
						ids.append(",");
					}
				}
			}
			cursor.close();
		}
		return ids.toString();
	}
}
