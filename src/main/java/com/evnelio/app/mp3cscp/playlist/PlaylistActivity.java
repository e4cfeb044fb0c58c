/*
 * Shows the device's MediaStore playlists in a list, wrapping the query cursor in a PlaylistCursor
 * and binding it through the inner PlaylistAdapter. Tapping a row opens TrackBrowserActivity. A
 * long press records the row in mPosition, and the context menu and rename dialog then read that
 * row. Rows with id -1 (recently added) and -2 (high rated) are rule-based: their songs come from
 * a WHERE clause built from saved preferences, and their rules are edited in dialogs 57 and 58.
 * The adapter owns mPlaylistCursor. Broadcast receivers reload the list, close the activity or
 * flag a restart, and keep the now-playing bar current while the activity is resumed.
 */
package com.evnelio.app.mp3cscp.playlist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.databases.RatingSongsHandler;
import com.evnelio.app.mp3cscp.helperclass.Holder;
import com.evnelio.app.mp3cscp.helperclass.MenuITEM;
import com.evnelio.app.mp3cscp.helperclass.MusicUtilities;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.UserSavedData;
import com.evnelio.app.mp3cscp.helperclass.UtilitiesClass;
import com.evnelio.app.mp3cscp.myadapter.DropDownListAdapter;
import com.evnelio.app.mp3cscp.services.MeidaListener;
import com.evnelio.app.mp3cscp.songtrack.TrackBrowserActivity;
import com.evnelio.app.mp3cscp.tageditor.TagEditorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own service connection, its own list click and long-click listener, and its own
 * context-menu creator; the list is wired to it in onCreate.
 */
public class PlaylistActivity extends FragmentActivity implements ServiceConnection,

		OnItemClickListener, OnItemLongClickListener, MenuITEM {

	/**
	 * Created in onCreate before the first query, because initCursor does nothing while this is
	 * null; onDestroy sets it back to null.
	 */
	private PlaylistAdapter mAdapter;
	/**
	 * Only PlaylistAdapter.changeCursor assigns this field, so it always matches the cursor the
	 * adapter displays; getPlaylistName reads rows from it.
	 */
	public Cursor mPlaylistCursor;

	/**
	 * Row index of the last long-pressed item, which the context menu, its actions and the rename
	 * dialog all depend on.
	 */
	private int mPosition = 0;
	private ListView list;

	/**
	 * Static, so the first visible row survives a recreated activity; initCursor scrolls back to
	 * it after each reload.
	 */
	private static int scrollto;
	/**
	 * Holds the song ids chosen for "add to playlist" until dialog 50 is built by
	 * UtilitiesClass.createDialog in onCreateDialog.
	 */
	private static Holder holder;

	/**
	 * Comparison picked in the rated-songs dialog: true means "less than" (spinner position 0),
	 * false means "greater than".
	 */
	private boolean isLess = false;
	/**
	 * Week count picked in the recently-added dialog; the spinner listener writes it, and Save
	 * stores it.
	 */
	private static int weeks = 0;
	private DropDownListAdapter mAdapterCMP, mAdapterRAT;
	/**
	 * Spinner labels "1" to "52", filled in onCreate; a label's position is its week count minus
	 * one.
	 */
	ArrayList<String> mWeeks = new ArrayList<String>();
	/**
	 * Rating picked in the rated-songs dialog; it always takes a value from ratings[] through the
	 * spinner listener.
	 */
	private float rating = 0.5f;
	/**
	 * Parallel to the label array in editRuleRatedSongs, so a spinner position indexes both
	 * arrays.
	 */
	private float[] ratings = { 0.5f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f,
			4.5f, 5.0f };

	/**
	 * Token from bindToService in onResume, released in onPause; binding is held only while the
	 * activity is resumed.
	 */
	private MusicUtils.ServiceToken mToken;

	/**
	 * Set by the restart broadcast and acted on in the next onResume.
	 */
	private boolean isRestartRequired = false;
	private View nowplaying;

	private BroadcastReceiver mediReceiver = new MeidaListener(this);

	/**
	 * Queries playlists with a non-empty name, ordered by name, wraps the result in
	 * PlaylistCursor, and hands it to the adapter through initCursor. The rename, delete and
	 * reload paths all call this to refresh the list.
	 */
	public void getPlaylistCursor() {
        String[] projection = {
                Audio.Playlists._ID,
                Audio.Playlists.NAME
                };

        ContentResolver res = getContentResolver();
        String where = Audio.Playlists.NAME + "!=''";
        String orderBy = Audio.Playlists.NAME;
        Cursor cursor = res.query(Audio.Playlists.EXTERNAL_CONTENT_URI, projection, where, null, orderBy);
        // The wrapper is given the application context, not the activity, so it does not hold a
        // reference to this screen.
        cursor = new PlaylistCursor(getApplicationContext(), cursor);
        initCursor(cursor);
    }

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle save) {

		// Read before super.onCreate so the static scroll position is already restored when
		// getPlaylistCursor scrolls the list below.
		if (save != null)
			scrollto = save.getInt("scrollto");

		super.onCreate(save);
		UtilitiesClass.setOrientation(this);

		boolean isFullscreen = UserSavedData.getBooleanPrefs(
				getApplicationContext(),
				getString(R.string.player_fullscreen_key), false);
		if (isFullscreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.media_playlist_activity);
		UtilitiesClass.showDialog(this);

		// Action bar calls run only above SDK 10, since getActionBar is not available on older
		// platforms.
		if (Integer.valueOf(Build.VERSION.SDK_INT) > 10) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.drw_np));
			getActionBar().setIcon(R.drawable.ic_tab_playlist);
		}

		isRestartRequired = false;
		list = (ListView) findViewById(R.id.list);
		
		// Built with a null cursor first; getPlaylistCursor then calls changeCursor, which also
		// works out the column indices and section letters.
		mAdapter = new PlaylistAdapter(this, R.layout.playlist_listrow, mPlaylistCursor,
                new String[] {}, new int[] {});
		
		getPlaylistCursor();
		
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		list.setOnCreateContextMenuListener(this);

		MusicUtils.updateButtonBar(this, R.id.tab_playlist, 50);

		// App-wide actions are registered for the whole lifetime of the activity and unregistered
		// in onDestroy. The player status actions are registered separately in onResume.
		IntentFilter f = new IntentFilter();
		f.addAction("com.evnelio.app.mp3cscp.exit");
		f.addAction("com.evnelio.app.mp3cscp.reload");
		f.addAction("com.evnelio.app.mp3cscp.playlistreload");
		f.addAction("com.evnelio.app.mp3cscp.restart");
		registerReceiver(mChangeListener, f);

		f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media scanner and unmount broadcasts carry file: data URIs, so without this scheme the
		// filter would match none of them.
		f.addDataScheme("file");
		registerReceiver(mediReceiver, f);

		nowplaying = findViewById(R.id.nowplaying); 

		// Builds the 52 week labels used by the recently-added rule dialog.
		for (int i = 0; i < 52; i++) {
			mWeeks.add(String.valueOf(i + 1));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// check for any need to restart application
		if (isRestartRequired) {
			// restart the activity
			isRestartRequired = false;
			finish();
			startActivity(getIntent());
		}
		mToken = MusicUtils.bindToService(this, this);

		// Player state broadcasts are needed only while the activity is visible, so this
		// registration is paired with unregisterReceiver in onPause.
		IntentFilter f = new IntentFilter();
		f.addAction("com.evnelio.app.mp3cscp.player.metachanged");
		f.addAction("com.evnelio.app.mp3cscp.player.queuechanged");
		f.addAction("com.evnelio.app.mp3cscp.player.playstatechanged");
		f.addAction("com.evnelio.app.mp3cscp.player.playbackcomplete");
		registerReceiver(mStatusListener, new IntentFilter(f));

		// A one-shot flag: the button bar is rebuilt once, and the flag is then cleared so later
		// resumes skip the rebuild.
		boolean isChanged = UserSavedData.getBooleanPrefs(
				getApplicationContext(), "tab_config_change", false);
		if (isChanged) {
			MusicUtils.updateButtonBar(this, R.id.tab_playlist, 50);
			UserSavedData.setBooleanPrefs(getApplicationContext(),
					"tab_config_change", false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MusicUtils.unbindFromService(mToken);
		unregisterReceiver(mStatusListener);
		// Remembers the scroll position so a reload while paused or a recreated activity returns
		// to the same rows.
		scrollto = list.getFirstVisiblePosition();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mChangeListener);
		unregisterReceiver(mediReceiver);
		// Passing null goes through PlaylistAdapter.changeCursor, which sets mPlaylistCursor to
		// null and releases the old cursor through the superclass.
		mAdapter.changeCursor(null);
		mAdapter = null;
	}

	@Override
	public void onBackPressed() {
		// Back does not call super, so leaving the screen depends entirely on the rating-dialog
		// helper.
		UtilitiesClass.showRatingDialog(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		scrollto = list.getFirstVisiblePosition();
		outState.putInt("scrollto", scrollto);
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case 56:
			dialog = renamePlaylist(id);
			break;
		case 57:
			dialog = editRuleRecentAdded(id);
			break;
		case 58:
			dialog = editRuleRatedSongs(id);
			break;
		default:
			// Any other id, including 50 for "add to playlist", goes to the shared helper together
			// with the static holder.
			dialog = UtilitiesClass.createDialog(this, id, holder);
			break;
		}
		return dialog;
	}

	/**
	 * Looks up a playlist id by exact name and returns -1 when no playlist has that name or the
	 * query returns null. With duplicate names the first row's id wins.
	 */
	public int idForplaylist(String name) {
		Cursor c = MusicUtils.query(this,
				Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] {
						Audio.Playlists._ID },
				Audio.Playlists.NAME + "=?", new String[] { name },
				Audio.Playlists.NAME);
		int id = -1;
		if (c != null) {
			c.moveToFirst();
			if (!c.isAfterLast()) {
				id = c.getInt(0);
			}
			c.close();
		}
		return id;
	}

	@SuppressLint("InflateParams")
	private AlertDialog renamePlaylist(int id) {

		final String playListName = mAdapter.getPlaylistName(mPosition);

		LayoutInflater factory = LayoutInflater.from(this);
		View dialogview = factory.inflate(
				R.layout.alertdialog_rename_playlist_dialog, null);
		final EditText etname = (EditText) dialogview
				.findViewById(R.id.et_rename);
		TextView tvname = (TextView) dialogview.findViewById(R.id.tv_rename);
		tvname.setText(getString(R.string.rename) + " " + playListName + " "
				+ getString(R.string.rename_to));
		etname.setText(playListName);
		etname.setSelection(playListName.length());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.rename);
		builder.setIcon(R.drawable.ic_edit);

		final AlertDialog alertDialog = builder.create();

		// Re-evaluates the button on every keystroke. It is enabled only when the trimmed text is
		// non-empty and differs from the current name. Its label becomes the overwrite text when
		// another playlist already uses that name.
		etname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String newText = etname.getText().toString();
				newText = newText.trim();
				if ((newText.length() == 0) || newText.equals(playListName))
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setEnabled(false);
				else
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setEnabled(true);

				if ((idForplaylist(newText) >= 0)
						&& !newText.equals(playListName))
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setText(
									getResources()
											.getString(
													R.string.create_playlist_overwrite_text));
				else
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setText(R.string.rename);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The field starts out holding the current name, which is an invalid target, so the button
		// is disabled until the user types.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
						.setEnabled(false);
			}
		});

		alertDialog.setView(dialogview);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.rename),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Works on the trimmed name. An existing playlist with that name is
						// emptied and reused; otherwise a new playlist row is inserted and its URI
						// kept.
						String name = etname.getText().toString();
						if (name != null && name.length() > 0) {
							ContentResolver resolver = getContentResolver();
							int id;
							name = name.trim();
							id = idForplaylist(name);
							Uri uri;
							if (id >= 0) {
								uri = ContentUris
										.withAppendedId(
												Audio.Playlists.EXTERNAL_CONTENT_URI,
												id);
								// FIXME: confirm overwrite existing playlist
								// with new one
								MusicUtils.clearPlaylist(
										PlaylistActivity.this, id);
							} else {
								ContentValues values = new ContentValues(1);
								values.put(Audio.Playlists.NAME, name);

								uri = resolver
										.insert(Audio.Playlists.EXTERNAL_CONTENT_URI,
												values);
							}
							if (uri != null) {
								long playlistid = mAdapter
										.getItemId(mPosition);
								long playid[] = MusicUtilities
										.getIDsfromPlaylistID(
												PlaylistActivity.this,
												playlistid);
								final int playlist = Integer
										.parseInt(uri.getLastPathSegment());
								MusicUtils.addToPlaylist(
										PlaylistActivity.this, playid, playlist);

								// rename the playlist
								MusicUtilities.deletePlaylist(
										PlaylistActivity.this, playlistid);
								getPlaylistCursor();

								Toast.makeText(
										PlaylistActivity.this,
										getString(R.string.playlist_renamed),
										Toast.LENGTH_LONG).show();
							}
						}
						alertDialog.cancel();
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.cancel();

					}
				});

		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				removeDialog(id);
			}
		});

		return alertDialog;
	}

	@SuppressLint("InflateParams")
	private AlertDialog editRuleRecentAdded(int id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.recent_setime);
		builder.setIcon(R.drawable.ic_playlist_recently_added);

		final AlertDialog alertDialog = builder.create();

		final View vtime = getLayoutInflater().inflate(
				R.layout.alertdialog_recently_added_rules, null);

		final Spinner time = (Spinner) vtime.findViewById(R.id.np_recent_time);
		// This local adapter hides the field of the same name; the field keeps the rated-songs
		// adapter.
		DropDownListAdapter mAdapterRAT = new DropDownListAdapter(this,
				R.layout.view_popuplist_row, R.id.menu_title, mWeeks);
		mAdapterRAT.setDropDownViewResource(R.layout.view_popup_down);
		time.setAdapter(mAdapterRAT);
		time.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long rowId) {
				weeks = Integer.parseInt(mWeeks.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				weeks = Integer.parseInt(mWeeks.get(0));
			}
		});

		time.setSelection(UserSavedData.getIntPrefs(this,
				getString(R.string.resent_added_key), 1) - 1);

		alertDialog.setView(vtime);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.save),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserSavedData.setIntPrefs(PlaylistActivity.this,
								getString(R.string.resent_added_key), weeks);
						alertDialog.cancel();
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.cancel();
					}
				});

		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				removeDialog(id);
			}
		});
		return alertDialog;
	}

	@SuppressLint("InflateParams")
	private AlertDialog editRuleRatedSongs(int id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.rated_songs);
		builder.setIcon(R.drawable.ic_playlist_ratedsongs);

		LayoutInflater inflater = LayoutInflater.from(this);
		View vrated = inflater.inflate(R.layout.alertdialog_ratedsongs_rule,
				null);

		ArrayList<String> names = new ArrayList<String>();
		final String[] temp = { "0.5", "1", "1.5", "2", "2.5", "3", "3.5", "4",
				"4.5", "5" };
		for (int i = 0; i < temp.length; i++) {
			names.add(temp[i]);
		}

		// Adapter for Rating
		mAdapterRAT = new DropDownListAdapter(this, R.layout.view_popuplist_row,
				R.id.menu_title, names);
		mAdapterRAT.setDropDownViewResource(R.layout.view_popup_down);
		// Adapter for Greater or Less
		ArrayList<String> names2 = new ArrayList<String>();
		String temp2[] = { getString(R.string.less_then),
				getString(R.string.greater_then) };
		for (int i = 0; i < temp2.length; i++) {
			names2.add(temp2[i]);
		}
		mAdapterCMP = new DropDownListAdapter(this, R.layout.view_popuplist_row,
				R.id.menu_title, names2);
		mAdapterCMP.setDropDownViewResource(R.layout.view_popup_down);

		// Linking Spinner
		Spinner spinnerCMP = (Spinner) vrated.findViewById(R.id.sp_ratedsongs);
		Spinner spinnerRAT = (Spinner) vrated
				.findViewById(R.id.sp_ratedsongs_rating);

		int RATposition = 0;

		// Finds the saved rating by exact float match in ratings[]. A saved value that is not in
		// the array leaves position 0, which is 0.5.
		for (int i = 0; i < ratings.length; i++) {
			if (ratings[i] == UserSavedData.getFlotPrefs(
					getApplicationContext(),
					getString(R.string.rated_songs_rating_key), 0.5f)) {
				RATposition = i;
				break;
			}
		}

		// Preference true means "less than", which is position 0 in names2. Otherwise position 1,
		// "greater than", is selected.
		int CMPposition = 1;
		if (UserSavedData.getBooleanPrefs(getApplicationContext(),
				getString(R.string.rated_songs_LG_key), false)) {
			// is less
			CMPposition = 0;
		} else {
			// is greater
			CMPposition = 1;
		}

		// The check mark position in each drop-down is kept in step with the spinner selection,
		// here and in the listeners below.
		mAdapterCMP.setCheckpos(CMPposition);
		mAdapterRAT.setCheckpos(RATposition);

		mAdapterCMP.setSingleChoiceEnable(true);
		mAdapterRAT.setSingleChoiceEnable(true);

		spinnerCMP.setAdapter(mAdapterCMP);
		spinnerRAT.setAdapter(mAdapterRAT);

		spinnerCMP.setSelection(CMPposition);
		spinnerRAT.setSelection(RATposition);

		spinnerCMP.setOnItemSelectedListener(mListenerRatedCMP);
		spinnerRAT.setOnItemSelectedListener(mListenerRatedRAT);

		final AlertDialog alertDialog = builder.create();
		alertDialog.setView(vrated);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.save),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// These are the fields the two spinner listeners update. A dialog left
						// unchanged saves whatever they already hold.
						UserSavedData.setBooleanPrefs(
								PlaylistActivity.this.getBaseContext(),
								getString(R.string.rated_songs_LG_key), isLess);
						UserSavedData.setFloatPrefs(
								PlaylistActivity.this.getApplicationContext(),
								getString(R.string.rated_songs_rating_key),
								rating);
						alertDialog.cancel();
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.cancel();
					}
				});

		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				removeDialog(id);
			}
		});

		return alertDialog;
	}

	/*
	 * Listens to less then and greater then
	 */

	private OnItemSelectedListener mListenerRatedCMP = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			// Position 0 is the "less than" entry, so it alone sets isLess.
			if (position == 0)
				isLess = true;
			else
				isLess = false;
			mAdapterCMP.setCheckpos(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> patent) {

		}
	};

	/*
	 * Listens to rating values
	 */
	private OnItemSelectedListener mListenerRatedRAT = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			// The position indexes ratings[] directly, because both spinners' entries follow the
			// same order.
			rating = ratings[position];
			mAdapterRAT.setCheckpos(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> patent) {

		}
	};

	/**
	 * Replaces the adapter's cursor and restores the saved scroll row. Before mAdapter exists, the
	 * cursor is neither displayed nor closed here.
	 */
	public void initCursor(Cursor cursor) {
		if (mAdapter != null) {
			mAdapter.changeCursor(cursor);
			list.setSelection(scrollto);
		}
	}

	private BroadcastReceiver mChangeListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The reload actions requery only while the activity is not finishing and still has an
			// adapter, so a late broadcast after onDestroy does nothing.
			if (action.equals("com.evnelio.app.mp3cscp.exit"))
				finish();
			else if ((action.equals("com.evnelio.app.mp3cscp.reload") || (action
					.equals("com.evnelio.app.mp3cscp.playlistreload")))
					&& !PlaylistActivity.this.isFinishing()
					&& mAdapter != null) {
				getPlaylistCursor();
			} else if (action.equals("com.evnelio.app.mp3cscp.restart")) {
				isRestartRequired = true;
			}
		}
	};

	/**
	 * On each player state change, the rows are redrawn and the now-playing bar is refreshed. The
	 * action is passed along only when the bar is already shown.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();

			if (!nowplaying.isShown())
				MusicUtils.updateNowPlaying(PlaylistActivity.this);

			else
				MusicUtils.updateNowPlaying(PlaylistActivity.this,
						intent.getAction());
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 27, 0,
				getString(R.string.play_all)).setIcon(
				R.drawable.ic_menu_playall);

		int drwid = R.drawable.ic_menu_party_shuffle;
		int text = R.string.party_shuffle;
		// When getCurrentShuffleMode returns 2, the item shows the "off" title and the "on" icon;
		// onPrepareOptionsMenu repeats this check each time the menu opens.
		if (MusicUtils.getCurrentShuffleMode() == 2) {
			drwid = R.drawable.ic_menu_party_shuffle_on;
			text = R.string.party_shuffle_off;
		}
		menu.add(0, 12, 0,
				getString(text)).setIcon(drwid);
		// The equalizer item is added only above SDK 8.
		if (Integer.valueOf(Build.VERSION.SDK_INT) > 8) {
			menu.add(0, 14, 0,
					getString(R.string.equalizer)).setIcon(
					R.drawable.ic_menu_eq);
		}

		menu.add(0, 22, 0,
				getString(R.string.menu_songlist_clear)).setIcon(
				R.drawable.ic_menu_clear_playlist);
		menu.add(0, 5, 0,
				getString(R.string.setting)).setIcon(R.drawable.ic_menu_settings);
		menu.add(0, 1, 0,
				getString(R.string.menu_search_plus)).setIcon(
				R.drawable.ic_searchplus);
		menu.add(0, 8, 0,
				getString(R.string.menu_search)).setIcon(
				R.drawable.ic_menu_search);
		menu.add(0, 23, 0,
				getString(R.string.donate)).setIcon(
				R.drawable.ic_launch_app);
		// Remove-ads and upgrade entries appear only when the matching package is not installed.
		if (!UtilitiesClass.isPackageExisted(this,
				"com.evnelio.app.mp3cscp.adfree"))
			menu.add(0, 28, 0,
					getString(R.string.remove_ads)).setIcon(
					R.drawable.ic_launcher);
		if (!UtilitiesClass.isPackageExisted(this,
				"com.evnelio.app.mp3cscp.plus"))
			menu.add(0, 24, 0, getString(R.string.upgrade)).setIcon(
					R.drawable.ic_upgrade);

		menu.add(0, 10, 0, getString(R.string.menu_exit))
				.setIcon(R.drawable.ic_menu_exit);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(12);
		int drwid = R.drawable.ic_menu_party_shuffle;
		int text = R.string.party_shuffle;
		if (MusicUtils.getCurrentShuffleMode() == 2) {
			drwid = R.drawable.ic_menu_party_shuffle_on;
			text = R.string.party_shuffle_off;
		}
		item.setTitle(text);
		item.setIcon(drwid);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Plays every music track with a non-empty title that appears in any playlist, using a
		// subquery on audio_playlists_map. An empty result shows the empty-playlist toast instead.
		case 27:
			Cursor cursor = null;
			StringBuilder where = new StringBuilder();
			where.append(Audio.Media.TITLE + " !=''");
			where.append(" AND "+Audio.Media.IS_MUSIC +" =1");
			where.append(" AND "+Audio.Media._ID+" IN ( SELECT audio_id FROM audio_playlists_map )");
			cursor = getContentResolver().query(
					Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { Audio.Media._ID }, where.toString(), null, null);
			if (cursor != null && cursor.getCount() > 0) {
				MusicUtils.playAll(this, cursor);
			} else
				Toast.makeText(this, getString(R.string.emptyplaylist),
						Toast.LENGTH_SHORT).show();
			if (cursor != null)
				cursor.close();
			break;
		case 12:
			MusicUtils.togglePartyShuffle();
			break;
		default:
			// All other ids are handled by the shared menu helper.
			UtilitiesClass.handleCommomMenuAction(this, item.getItemId());
			break;
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		String playlistname = mAdapter.getPlaylistName(mPosition);
		menu.setHeaderTitle(playlistname);

		menu.add(0, 50, 0, getString(R.string.play));
		menu.add(0, 51, 0, getString(R.string.add_to_now_playing));
		menu.add(0, 52, 0, getString(R.string.add_to_playlist));
		menu.add(0, 54, 0, getString(R.string.share));

		// Real playlists (id 0 or more) get rename and delete. The rule-based rows with negative
		// ids get edit instead.
		if (mAdapter.getItemId(mPosition) > -1) {
			menu.add(0, 63, 0, getString(R.string.rename));
			menu.add(0, 57, 0, getString(R.string.delete));
		} else if (mAdapter.getItemId(mPosition) < 0) {
			menu.add(0, 55, 0, getString(R.string.edit));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String where = null;
		// Builds one song query for the long-pressed row, then runs the chosen action on it. Rule
		// rows query the media table with extra filters; real playlists query that playlist's
		// members.
		long playlistID = mAdapter.getItemId(mPosition);
		Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { Audio.Media._ID, Audio.Media.TITLE };

		where = Audio.Media.TITLE + " !=''" + " AND " + Audio.Media.IS_MUSIC
				+ " =1";

		// 604800 is 7 × 24 × 3600, so X is the saved week count in seconds. For example, 2 weeks
		// keeps tracks whose DATE_ADDED, in epoch seconds, is later than now minus 1209600.
		if (playlistID == -1) {
			int X = UserSavedData.getIntPrefs(getApplicationContext(),
					getString(R.string.resent_added_key), 1) * 604800;
			where = where
					+ " AND "
					+ Audio.Media.DATE_ADDED
					+ ">"
					+ (System.currentTimeMillis() / 1000 - X);
		} else if (playlistID == -2) {

			float rating = UserSavedData.getFlotPrefs(getApplicationContext(),
					getString(R.string.rated_songs_rating_key), 0.5f);
			boolean isLess = UserSavedData.getBooleanPrefs(
					getApplicationContext(),
					getString(R.string.rated_songs_LG_key), false);
			// "Greater than 5" has no candidates, so the filter becomes the single id -1. A rule
			// of 0, or "less than 0.5", adds no rating filter.
			if ((rating == 5.0f) && !isLess) {
				where = where + " AND " + Audio.Media._ID + " IN (" + -1 + ")";
			} else if ((rating == 0) || ((rating == 0.5f) && isLess)) {
				// no rating filter
			} else {
				// Asks the rating database for matching song ids and inlines them. For example,
				// ids {3, 7, 9} append " AND _id IN (3,7,9)", and a null result falls back to the
				// id -1.
				RatingSongsHandler rsh = new RatingSongsHandler(
						getApplicationContext());
				rsh.opendatabase();
				long mNowPlaying[] = rsh.getSongsIDGorL(rating, isLess);
				rsh.closedatabase();
				if (mNowPlaying != null) {
					where = where + " AND " + Audio.Media._ID + " IN (";
					for (int i = 0; i < mNowPlaying.length; i++) {
						where = where + mNowPlaying[i];
						if (i < mNowPlaying.length - 1) {
							where = where + ",";
						}
					}
					where = where + ")";
				} else {
					where = where + " AND " + Audio.Media._ID + " IN (" + -1
							+ ")";
				}
			}
		} else {
			// Member rows name the song in AUDIO_ID, so the projection is switched while keeping
			// the same two-column shape for the helpers below.
			uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
					playlistID);
			projection[0] = Audio.Playlists.Members.AUDIO_ID;
			projection[1] = Audio.Playlists.Members.TITLE;
		}
		Cursor cursor = null;
		cursor = getContentResolver().query(uri, projection, where, null, null);

		switch (item.getItemId()) {
		case 50:
			if (cursor != null && cursor.getCount() > 0) {
				MusicUtils.playAll(this, cursor);
			} else
				Toast.makeText(this, getString(R.string.emptyplaylist),
						Toast.LENGTH_SHORT).show();
			break;
		case 51:
			if (cursor != null && cursor.getCount() > 0) {
				MusicUtils.addToCurrentPlaylist(this,
						MusicUtils.getSongListForCursor(cursor));
				cursor.close();
			} else
				Toast.makeText(this, getString(R.string.emptyplaylist),
						Toast.LENGTH_SHORT).show();
			break;
		case 52:
			if (cursor != null && cursor.getCount() > 0) {
				// Stores the ids in the static holder before showDialog(50), because
				// onCreateDialog passes that holder to the dialog helper.
				holder = new Holder();
				holder.setIds(MusicUtils.getSongListForCursor(cursor));
				showDialog(50);
				cursor.close();
			} else
				Toast.makeText(this, getString(R.string.emptyplaylist),
						Toast.LENGTH_SHORT).show();
			break;
		case 54:
			share(cursor);
			break;
		case 55:
			// The rule dialogs are 57 and 58; any other playlist id opens the tag editor on the
			// queried songs.
			if (playlistID == -1)
				showDialog(57);
			else if (playlistID == -2)
				showDialog(58);
			else
				edit(cursor);
			break;
		case 57:
			if (MusicUtilities.deletePlaylist(this, playlistID)) {
				Toast.makeText(this, R.string.playlist_deleted,
						Toast.LENGTH_SHORT).show();
				getPlaylistCursor();
			}
			break;
		case 63:
			showDialog(56);
			break;
		}
		// A non-empty share cursor is left open because share's background task uses it and closes
		// it in onPostExecute. Every other cursor is closed here.
		if (cursor != null && (item.getItemId() != 54 || cursor.getCount() == 0))
			cursor.close();
		return true;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		MusicUtils.updateNowPlaying(this);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	/**
	 * This is our Adapter used to display the playlist.
	 * 
	 */
	private class PlaylistAdapter extends SimpleCursorAdapter implements
			SectionIndexer {

		/**
		 * Column indices are looked up again on each cursor change; -1 means the column is missing
		 * or there is no cursor.
		 */
		private int mPlaylistNameIndex = -1;
		private int mPlaylistaArtIDx = -1;
		/**
		 * One upper-cased first letter per row, in cursor order. getPositionForSection returns its
		 * argument, so section i is row i.
		 */
		String[] sections;

		public PlaylistAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			getColumnIndices(c);
		}

		private void getColumnIndices(Cursor cursor) {
			if (cursor != null) {
				// Walks every row once to fill sections. A null or "<unknown>" name counts as "U",
				// and "rock" gives "R".
				this.sections = new String[cursor.getCount()];
				mPlaylistNameIndex = cursor
						.getColumnIndex(Audio.Playlists.NAME);
				mPlaylistaArtIDx = cursor
						.getColumnIndex("image_art");

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int count = 0;
					do {
						String name = cursor.getString(mPlaylistNameIndex);
						if (name == null) {
							name = "U";
						} else if (name.equals("<unknown>")) {
							name = "U";
						}

						String ch = name.substring(0, 1);
						ch = ch.toUpperCase(Locale.getDefault());
						sections[count] = ch;
						count++;
					} while (cursor.moveToNext());
				}
			}
		}

		/**
		 * Moves the shared mPlaylistCursor to the index and reads the name. It returns "" when
		 * there is no cursor or the cursor is empty.
		 */
		public String getPlaylistName(int index) {
			String name = "";
			if (mPlaylistCursor != null && mPlaylistCursor.getCount() > 0) {
				mPlaylistCursor.moveToPosition(index);
				name = mPlaylistCursor.getString(mPlaylistNameIndex);
			}
			return name;
		}

		@Override
		public void changeCursor(Cursor cursor) {
			// While the activity is finishing, an incoming cursor is closed at once and replaced
			// by null, so no cursor stays open after the screen is torn down.
			if (PlaylistActivity.this.isFinishing() && cursor != null) {
				cursor.close();
				cursor = null;
			} 
			
			// When the cursor really changes, the field is updated, the indices and sections are
			// recomputed, and the superclass swaps the cursor in and releases the old one.
			if (cursor != mPlaylistCursor) {
				mPlaylistCursor = cursor;
				getColumnIndices(cursor);
				super.changeCursor(cursor);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Caches the row's title and icon views in a tag, so bindView avoids a findViewById
			// call on every bind.
			View view = super.newView(context, cursor, parent);
			ViewHolder vh = new ViewHolder();
			vh.playlist = (TextView) view.findViewById(R.id.title);
			vh.icon = (ImageView) view.findViewById(R.id.icon);
			view.setTag(vh);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			ViewHolder vh = (ViewHolder) view.getTag();
			vh.playlist.setText(cursor.getString(mPlaylistNameIndex));
			// The image_art column is read as an int and used directly as a drawable resource id.
			vh.icon.setImageResource(cursor.getInt(mPlaylistaArtIDx));
		}

		@Override
		public int getPositionForSection(int section) {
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
	}

	/**
	 * Static so it keeps no reference to the activity; newView creates it and bindView reads it
	 * back from the view tag.
	 */
	static class ViewHolder {
		TextView playlist;
		ImageView icon;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle put = new Bundle();
		put.putLong("playlistid", id);
		boolean isHide = true;
		String playlist = null;
		// Maps the row id to the track browser mode: -2 is "highrated", 0 or more is "playlist",
		// and other negative ids are "recentlyadded". Only real playlists set isHide to false.
		if (id == -2) {
			playlist = "highrated";
		} else if (id >= 0) {
			playlist = "playlist";
			isHide = false;
		} else {
			playlist = "recentlyadded";
		}
		put.putString("playlist", playlist);
		put.putBoolean("isHide", isHide);
		put.putString("title", mAdapter.getPlaylistName(position));
		Intent intent = new Intent(this, TrackBrowserActivity.class);
		intent.putExtras(put);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returns false so the list still goes on to build the context menu, which reads
		// mPosition.
		mPosition = position;
		return false;
	}

	/*
	 * Opens the editor to edit the metadata for the tracks.
	 */

	private void edit(Cursor cursor) {
		// Passes the song ids from the queried cursor to the tag editor.
		Bundle put = new Bundle();
		Intent intent = new Intent(this, TagEditorActivity.class);
		put.putLongArray("ids", MusicUtils.getSongListForCursor(cursor));
		intent.putExtras(put);
		startActivity(intent);
	}

	/**
	 * Takes over a non-empty cursor. The ids are read and file paths resolved on a background
	 * thread, then a multiple-send chooser is offered and the cursor is closed in onPostExecute.
	 */
	private void share(final Cursor cursor) {
		if(cursor!=null){
		if (cursor.getCount() == 0)
			Toast.makeText(this, getString(R.string.emptyplaylist),
					Toast.LENGTH_SHORT).show();
		else{
		new AsyncTask<String, Void, String[]>() {
			@Override
			protected String[] doInBackground(String... params) {
				String path[] = MusicUtilities.getPathsfromID(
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
						// Each path becomes a file: URI at the same index, so the stream list
						// keeps the cursor's song order.
						pathuri.add(i, Uri.fromFile(new File(path[i])));
					}
					Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
							pathuri);
					// The wildcard type lets any app that accepts multiple streams appear in the
					// chooser.
					sendIntent.setType("*/*");
					startActivity(Intent.createChooser(sendIntent,
							getString(R.string.send_via)));
				}
				cursor.close();
			}
		}.execute("");}
		}
	}
}
