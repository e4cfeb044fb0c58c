/*
 * Shows the albums of one artist, named by the launching intent's "artistid" and "artist" extras,
 * in a grid backed by a MediaStore query. The query runs through the adapter's AsyncQueryHandler,
 * and the adapterHolder callbacks receive the resulting cursor. A tap opens the album's tracks. A
 * long press records the grid position, and the context menu then uses it to play, queue, add to a
 * playlist, edit tags, share, delete or manage the artwork. A multi-select mode, entered by
 * showDone and left by cancle, survives rotation: onSaveInstanceState stores it, and it is
 * reapplied once the next cursor reaches initCursor. Three broadcast receivers keep the grid and
 * the now-playing bar in step with the player, the media scanner and app-wide reload, restart or
 * exit requests.
 */
package com.evnelio.app.mp3cscp.artist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.artfetcher.ArtFetcherActivity;
import com.evnelio.app.mp3cscp.artfetcher.ImageDownloader;
import com.evnelio.app.mp3cscp.artfetcher.ListEntry;
import com.evnelio.app.mp3cscp.artfetcher.SearchHandler;
import com.evnelio.app.mp3cscp.artfetcher.XMLParser;
import com.evnelio.app.mp3cscp.customdialogs.CustomeDialogFragment;
import com.evnelio.app.mp3cscp.helperclass.AdapterHolder;
import com.evnelio.app.mp3cscp.helperclass.ArtManager;
import com.evnelio.app.mp3cscp.helperclass.GoogleAdListener;
import com.evnelio.app.mp3cscp.helperclass.Holder;
import com.evnelio.app.mp3cscp.helperclass.MenuITEM;
import com.evnelio.app.mp3cscp.helperclass.MusicUtilities;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.UserSavedData;
import com.evnelio.app.mp3cscp.helperclass.UtilitiesClass;
import com.evnelio.app.mp3cscp.myadapter.AlbumAdapter;
import com.evnelio.app.mp3cscp.services.MeidaListener;
import com.evnelio.app.mp3cscp.songtrack.TrackBrowserActivity;
import com.evnelio.app.mp3cscp.tageditor.TagEditorActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The activity is its own service connection, grid click and long-click listener, button click
 * listener and MenuITEM, so all of these callbacks share the fields below.
 */
public class ArtistAlbumActivity extends FragmentActivity implements ServiceConnection, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, MenuITEM
{

	/**
	 * The cursor is still null when onCreate hands it to adapterHolder and the adapter; the real
	 * album cursor arrives later through initCursor.
	 */
	public Cursor mArtistAlbumCursor;
	private AlbumAdapter mAdapter;
	public ImageLoader imageLoader;
	/**
	 * Guards pickArtworkforMe against overlapping fetches: it is set in the task's onPreExecute
	 * and cleared in onPostExecute, so a second request in between only shows a toast.
	 */
	private boolean isArtworStarted = false;
	private View nowplaying, nowplaying_land;
	private GridView grid;
	private MusicUtils.ServiceToken mToken;
	private long artistId;
	private String artist;
	private AdView mAdView;
	/**
	 * Grid position of the last long-pressed album. onItemLongClick sets it before the context
	 * menu is built, and the context menu, the artwork dialog and the gallery-pick result all read
	 * it.
	 */
	private int mPosition = 0;
	/**
	 * Static, so it is shared by every instance of this activity. onPause and onSaveInstanceState
	 * write the first visible position, onCreate reads it back from the bundle, and initCursor
	 * scrolls to it.
	 */
	private static int scrollto;

	private View actionmode;
	private View confirm;
	private ImageButton actionmode_done, done, cancle, select;
	private TextView actionmode_text;
	/**
	 * Checked-position list read back from the "selectArray" bundle entry; it is handed to the
	 * adapter only when initCursor next runs with isRestoreRequired set.
	 */
	private ArrayList<Integer> checkedList;
	private int selectedCount;

	//whether select mode is shown; saved across restarts and rotation
	private boolean isShowSelect = false;

	/**
	 * Static carrier for the data a dialog needs (song ids, cursor, art file, click listener).
	 * Each path replaces it just before showDialog, and onCreateDialog hands it to
	 * UtilitiesClass.createDialog.
	 */
	private static Holder holder;

	/**
	 * Set whenever onRestoreInstanceState gets a bundle and consumed once by initCursor, so the
	 * saved selection is applied only after the adapter holds a fresh cursor.
	 */
	private boolean isRestoreRequired = false;
	/**
	 * Set by the restart broadcast; onResume acts on it by relaunching this activity with its own
	 * intent.
	 */
	private boolean isRestartRequired = false;

	//helper listener for interation in this select mode
	private AdapterHolder adapterHolder = new AdapterHolder()
	{

		// Swaps the new cursor into the adapter, scrolls back to scrollto and, on the first call
		// after a restore, pushes the saved count and checked list into the adapter and updates
		// the select-mode header.
		@Override
		public void initCursor(Cursor cursor)
		{
			if (mAdapter != null)
			{
				mAdapter.changeCursor(cursor);

				grid.setSelection(scrollto);

				if (isRestoreRequired)
				{
					isRestoreRequired = false;

					// onPause destroys the shared image loader, so it may need building again
					// before the restored cells draw artwork.
					if (!imageLoader.isInited())
						UtilitiesClass.createDefaultConfig(getApplicationContext(), imageLoader);

					mAdapter.setSelectedCount(selectedCount);
					mAdapter.setList(checkedList);
					setSelectCount(selectedCount);
				}
			}
		}

		@Override
		public void setSelectCount(int count)
		{
			// In portrait the header reads the count plus the item_selected text, in landscape
			// only the number; any other orientation leaves the text unchanged.
			Configuration config = getResources().getConfiguration();
			int orientation = config.orientation;

			if (orientation == Configuration.ORIENTATION_PORTRAIT)
				actionmode_text.setText(count + " " + getString(R.string.item_selected));
			else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				actionmode_text.setText("" + count);

			// With every row selected, for example 4 of 4, the toggle shows the select-none icon;
			// otherwise it offers select-all.
			if (count == mAdapter.getCount())
				select.setImageResource(R.drawable.ic_menu_selectnone);
			else
				select.setImageResource(R.drawable.ic_menu_selectall);
		}

	};

	/**
	 * Receives media-scanner start/finish and unmount broadcasts, filtered in onCreate.
	 */
	private BroadcastReceiver mediReceiver = new MeidaListener(this);

	//it is for getting the action from player both service and activity in one call
	private BroadcastReceiver mChangeListener = new BroadcastReceiver()
	{
		// Handles the four app-wide actions registered in onCreate. Reload re-runs the album query
		// unless the activity is finishing, and restart only sets a flag that onResume acts on.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (action.equals("com.evnelio.app.mp3cscp.exit"))
				finish();
			else if (action.equals("com.evnelio.app.mp3cscp.reload"))
			{
				if (!isFinishing() && mAdapter != null)
					getArtistAlbumCursor(mAdapter.getQueryHandler());
			}
			else if (action.equals("com.evnelio.app.mp3cscp.restart"))
				isRestartRequired = true;
			else if (action.equals("com.evnelio.app.mp3cscp.imageloderreload"))
			{
				// The loader may have been destroyed by onPause, and clearDiskCache needs an
				// initialised instance; the redraw then loads artwork fresh.
				if (!imageLoader.isInited())
					UtilitiesClass.createDefaultConfig(getApplicationContext(), imageLoader);

				imageLoader.clearDiskCache();

				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		}
	};

	//it is for changing the nowplaying metadata
	private BroadcastReceiver mStatusListener = new BroadcastReceiver()
	{
		// Redraws the grid for any player metadata, queue or play-state change, then refreshes the
		// now-playing bar: the one-argument form when the bar is hidden, the action-aware form
		// when it is showing.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();

			if (!nowplaying.isShown())
				MusicUtils.updateNowPlaying(ArtistAlbumActivity.this);
			else
				MusicUtils.updateNowPlaying(ArtistAlbumActivity.this, intent.getAction());
		}
	};

	/*********************************************************
	Normal method which is intiliaze fist time the activity is started
	************************************************************/
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle save)
	{
		// The saved scroll position is read before anything else so that initCursor can apply it
		// once the query completes.
		if (save != null)
			scrollto = save.getInt("scrollto");

		super.onCreate(save);

		UtilitiesClass.setOrientation(this);

		if (UserSavedData.getBooleanPrefs(getApplicationContext(), getString(R.string.player_fullscreen_key), false))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.media_grid_activity);

		isRestartRequired = false;

		// Action-bar calls run only on API levels above 10.
		if (Integer.valueOf(Build.VERSION.SDK_INT) > 10)
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);

			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.drw_np));
			getActionBar().setIcon(R.drawable.ic_tab_album);
		}

		// The loader is a process-wide singleton that onPause destroys, so this and every later
		// entry point check isInited before using it.
		imageLoader = ImageLoader.getInstance();

		if (!imageLoader.isInited())
			UtilitiesClass.createDefaultConfig(getApplicationContext(), imageLoader);

		// Callers must supply extras carrying "artistid" and "artist"; the id scopes every song
		// and album query in this class, and the name becomes the title.
		Bundle get = getIntent().getExtras();

		artistId = get.getLong("artistid");
		artist = get.getString("artist");

		setTitle(artist);

		adapterHolder.setCursor(mArtistAlbumCursor);
		adapterHolder.setActivity(this);
		adapterHolder.setImageLoader(imageLoader);
		adapterHolder.setShowDetails(false);

		grid = (GridView) findViewById(R.id.grid);

		//create adapter and set listener as activity for interaction
		mAdapter = new AlbumAdapter(this, R.layout.gridcell, mArtistAlbumCursor, new String[] {}, new int[] {}, adapterHolder);

		//make cursor and attach it with adapter
		getArtistAlbumCursor(mAdapter.getQueryHandler());

		// The adapter is attached after getArtistAlbumCursor has started the asynchronous query,
		// so the grid fills in when the cursor arrives.
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
		grid.setOnItemLongClickListener(this);
		// Together with onItemLongClick returning false, this makes a long press open the album
		// context menu.
		grid.setOnCreateContextMenuListener(this);

		//register some actions when state of player is chnaged
		IntentFilter f = new IntentFilter();
		f.addAction("com.evnelio.app.mp3cscp.exit");
		f.addAction("com.evnelio.app.mp3cscp.reload");
		f.addAction("com.evnelio.app.mp3cscp.restart");
		f.addAction("com.evnelio.app.mp3cscp.imageloderreload");
		// Unregistered in onDestroy, together with the other two receivers registered here.
		registerReceiver(mChangeListener, f);

		//register media scanner and unmount actions
		IntentFilter d = new IntentFilter();
		d.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		d.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		d.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media mount and scanner broadcasts carry file: data, so without this scheme the filter
		// would not match them.
		d.addDataScheme("file");
		registerReceiver(mediReceiver, d);

		// intialization fpr action mode view
		actionmode = findViewById(R.id.actionmode);
		actionmode_done = (ImageButton) findViewById(R.id.actionmode_done);
		actionmode_text = (TextView) findViewById(R.id.actionmode_text);
		confirm = findViewById(R.id.confirm);
		done = (ImageButton) findViewById(R.id.done);
		cancle = (ImageButton) findViewById(R.id.cancle);
		select = (ImageButton) findViewById(R.id.select_toogle);

		// initialize now playing views
		nowplaying = findViewById(R.id.nowplaying);
		nowplaying_land = findViewById(R.id.nowplaying_land);

		// set listener
		actionmode_done.setOnClickListener(this);
		done.setOnClickListener(this);
		cancle.setOnClickListener(this);
		select.setOnClickListener(this);

		// The token is kept so that onDestroy can unbind; onServiceConnected refreshes the
		// now-playing views once binding completes.
		mToken = MusicUtils.bindToService(this, this);

		//register some actions when state of media is changed
		f = new IntentFilter();
		f.addAction("com.evnelio.app.mp3cscp.player.metachanged");
		f.addAction("com.evnelio.app.mp3cscp.player.queuechanged");
		f.addAction("com.evnelio.app.mp3cscp.player.playstatechanged");
		f.addAction("com.evnelio.app.mp3cscp.player.playbackcomplete");
		registerReceiver(mStatusListener, new IntentFilter(f));

		//get instance of ad and load it
		try
		{

			// If the layout has no ad view, or building or loading the ad throws, the exception is
			// swallowed and the screen works without ads. onResume, onPause and onDestroy likewise
			// guard each mAdView call.
			mAdView = (AdView) findViewById(R.id.ad);
			mAdView.setAdListener(new GoogleAdListener(mAdView));
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

		}
		catch (Exception e)
		{

		}
	}

	/**
	 * A pending restart relaunches this activity and finishes the current one; the rest of the
	 * method still runs on the finishing instance.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if (isRestartRequired)
		{
			isRestartRequired = false;
			startActivity(getIntent());
			finish();
		}

		if (!imageLoader.isInited())
			UtilitiesClass.createDefaultConfig(getApplicationContext(), imageLoader);

		try
		{

			mAdView.resume();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Clears and destroys the shared image loader on every pause, which is why other entry points
	 * check isInited, and records the scroll position for when the grid is shown again.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		if (imageLoader.isInited())
		{
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
			imageLoader.destroy();
		}

		scrollto = grid.getFirstVisiblePosition();

		try
		{

			mAdView.pause();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//before this all method was mainly used for sync and managing the player and media state changed
	@Override
	protected void onDestroy()
	{
		// Undoes what onCreate set up: the three receivers and the service binding.
		super.onDestroy();
		unregisterReceiver(mChangeListener);
		unregisterReceiver(mediReceiver);
		MusicUtils.unbindFromService(mToken);
		unregisterReceiver(mStatusListener);

		try
		{
			mAdView.destroy();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//It will act on back press-- perform press on cancel button of multi select
	@Override
	public void onBackPressed()
	{
		// While checkboxes are showing, Back leaves select mode instead of closing the screen.
		if (mAdapter.isCheckBoxVisible())
			cancle();
		else
			super.onBackPressed();
	}

	/**
	 * Reads back the select-mode state. Select mode is shown straight away, while the checked
	 * items are applied later by initCursor, because the adapter has no cursor yet.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedState)
	{
		super.onRestoreInstanceState(savedState);

		//restore some variable state of multiselect
		if (savedState != null)
		{
			isShowSelect = savedState.getBoolean("isShowSelect", false);
			selectedCount = savedState.getInt("selectedCount", 0);
			checkedList = savedState.getIntegerArrayList("selectArray");

			if (isShowSelect)
			{
				showDone();
			}

			isRestoreRequired = true;
		}
	}

	/**
	 * Saves the scroll position and the adapter's live selection, not the restored copies in
	 * selectedCount and checkedList, so a second rotation keeps any changes made since the first.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		scrollto = grid.getFirstVisiblePosition();
		outState.putInt("scrollto", scrollto);

		//preserve the state of variable
		outState.putBoolean("isShowSelect", isShowSelect);
		outState.putInt("selectedCount", mAdapter.getSelectedCount());

		ArrayList<Integer> checkeditems = mAdapter.getList();
		outState.putIntegerArrayList("selectArray", checkeditems);

		super.onSaveInstanceState(outState);
	}

	//these are the code for the change artwork
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 102 is the gallery pick started from the manage-artwork dialog. Any
		// successful result also redraws the grid.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 102)
			{
				// When an Image is picked
				// Get the Image from data

				Uri selectedImage = data.getData();
				// Resolves the picked content URI to a file path through its DATA column, then
				// decodes that file into a bitmap.
				String[] filePathColumn =
				{ MediaStore.Images.Media.DATA };

				// Get the cursor
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				// Move to first row
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String ArtWorkFILE = cursor.getString(columnIndex);
				cursor.close();

				Bitmap ArtWork = BitmapFactory.decodeFile(ArtWorkFILE);

				// A null bitmap means the file could not be decoded; the failure toast is shown
				// and no artwork is saved.
				if (ArtWork != null)
				{

					// The artwork is stored under the album id at mPosition, the item long-pressed
					// before the dialog, and the disk cache is cleared so the grid reloads the new
					// image.
					ArtManager.saveArtwork(ArtWork, ArtManager.ALBUM_ART, ArtManager.ALBUM_DIR, mAdapter.getItemId(mPosition));

					if (!imageLoader.isInited())
						UtilitiesClass.createDefaultConfig(getApplicationContext(), imageLoader);

					imageLoader.clearDiskCache();

					Toast.makeText(this, this.getString(R.string.change_artwork_success), Toast.LENGTH_SHORT).show();
				}

				else
					Toast.makeText(this, this.getString(R.string.change_artwork_fetch_failed), Toast.LENGTH_LONG).show();
			}

			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Every numbered dialog (50 playlist, 51 delete, 53 artwork, 54 multi-select actions) is built
	 * by UtilitiesClass.createDialog from the static holder filled just before showDialog.
	 */
	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id)
	{
		//will handle all dialogs from same method
		return UtilitiesClass.createDialog(this, id, holder);
	}

	/**
	 * Ids 27, 12, 19 and home are handled in onOptionsItemSelected, and all others go to
	 * UtilitiesClass.handleCommomMenuAction. The remove-ads and upgrade items appear only when the
	 * companion packages are not installed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 27, 0, getString(R.string.play_all)).setIcon(R.drawable.ic_menu_playall);
		int drwid = R.drawable.ic_menu_party_shuffle;
		int text = R.string.party_shuffle;
		// Shuffle mode 2 is treated as party shuffle on, which switches the item to its turn-off
		// text and icon.
		if (MusicUtils.getCurrentShuffleMode() == 2)
		{
			drwid = R.drawable.ic_menu_party_shuffle_on;
			text = R.string.party_shuffle_off;
		}
		menu.add(0, 12, 0, getString(text)).setIcon(drwid);

		if (Integer.valueOf(Build.VERSION.SDK_INT) > 8)
			menu.add(0, 14, 0, getString(R.string.equalizer)).setIcon(R.drawable.ic_menu_eq);

		menu.add(0, 22, 0, getString(R.string.menu_songlist_clear)).setIcon(R.drawable.ic_menu_clear_playlist);

		//for multiselect
		menu.add(0, 19, 0, getString(R.string.select)).setIcon(R.drawable.ic_edit);

		menu.add(0, 5, 0, getString(R.string.setting)).setIcon(R.drawable.ic_menu_settings);

		menu.add(0, 1, 0, getString(R.string.menu_search_plus)).setIcon(R.drawable.ic_searchplus);

		menu.add(0, 8, 0, getString(R.string.menu_search)).setIcon(R.drawable.ic_menu_search);

		menu.add(0, 23, 0, getString(R.string.donate)).setIcon(R.drawable.ic_launch_app);

		if (!UtilitiesClass.isPackageExisted(this, "com.evnelio.app.mp3cscp.adfree"))
			menu.add(0, 28, 0, getString(R.string.remove_ads)).setIcon(R.drawable.ic_launcher);
		if (!UtilitiesClass.isPackageExisted(this, "com.evnelio.app.mp3cscp.plus"))
			menu.add(0, 24, 0, getString(R.string.upgrade)).setIcon(R.drawable.ic_upgrade);

		menu.add(0, 10, 0, getString(R.string.menu_exit)).setIcon(R.drawable.ic_menu_exit);

		return true;
	}

	/**
	 * Index 1 is the party-shuffle item because it is the second one added in onCreateOptionsMenu.
	 * Returning false while checkboxes are visible keeps the options menu from showing in select
	 * mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		//disable some option when in multi select mode
		if (!mAdapter.isCheckBoxVisible())
		{
			MenuItem item = menu.getItem(1);
			int drwid = R.drawable.ic_menu_party_shuffle;
			int text = R.string.party_shuffle;
			if (MusicUtils.getCurrentShuffleMode() == 2)
			{
				drwid = R.drawable.ic_menu_party_shuffle_on;
				text = R.string.party_shuffle_off;
			}
			item.setTitle(text);
			item.setIcon(drwid);
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

			case 27:
			{
				// Selects every music row with a non-empty title by this artist, across all of its
				// albums.
				String selection = AudioColumns.TITLE + "!='' AND " + AudioColumns.IS_MUSIC + "=1" + " AND " + AudioColumns.ARTIST_ID + "=" + artistId;
				Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]
				{ AudioColumns._ID }, selection, null, Media.DEFAULT_SORT_ORDER);

				// An empty or null result shows the empty-playlist toast; the cursor is closed on
				// both paths.
				if (cursor != null && cursor.getCount() > 0)
				{
					MusicUtils.playAll(this, cursor);
					cursor.close();
				}
				else
				{
					if (cursor != null)
						cursor.close();
					Toast.makeText(this, getString(R.string.emptyplaylist), Toast.LENGTH_SHORT).show();
				}
				break;
			}

			case 12:
				MusicUtils.togglePartyShuffle();
				break;

			/**********multiselect****************/
			case 19:

				// call when click to select the cursor
				if (!UtilitiesClass.isDeleteSongIsRunning)
					showDone();
				else
					Toast.makeText(this, getString(R.string.delete_songs_running), Toast.LENGTH_SHORT).show();
				break;
			/****************************/

			case android.R.id.home:
				finish();
				break;

			default:
				UtilitiesClass.handleCommomMenuAction(this, item.getItemId());
				break;
		}
		return true;
	}

	/**
	 * The header and actions refer to the album at mPosition. An album named "<unknown>" gets a
	 * localised title and is not offered artwork management.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		String artistalbumname = mAdapter.getAlbumName(mPosition);

		String title = artistalbumname;
		if (title != null && title.equals("<unknown>"))
			title = getString(R.string.unknown_album_name);

		menu.setHeaderTitle(title);
		menu.add(0, 50, 0, getString(R.string.play));
		menu.add(0, 51, 0, getString(R.string.add_to_now_playing));
		menu.add(0, 52, 0, getString(R.string.add_to_playlist));
		menu.add(0, 53, 0, getString(R.string.view_album_details));
		menu.add(0, 54, 0, getString(R.string.share));
		menu.add(0, 55, 0, getString(R.string.edit));

		if (artistalbumname == null || artistalbumname.equals("<unknown>"))
			menu.add(0, 57, 0, getString(R.string.delete));
		else
		{
			menu.add(0, 56, 0, getString(R.string.manage_artwork));
			menu.add(0, 57, 0, getString(R.string.delete));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Songs of the long-pressed album limited to this artist, so a shared album shows only
		// this artist's tracks. The query runs for every action, including those that do not use
		// it.
		String selection = AudioColumns.TITLE + "!='' AND " + AudioColumns.IS_MUSIC + "=1" + " AND " + AudioColumns.ALBUM_ID + "=" + mAdapter.getItemId(mPosition) + " AND " + AudioColumns.ARTIST_ID + "=" + artistId;

		final Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]
		{ AudioColumns._ID, AudioColumns.TITLE }, selection, null, Media.DEFAULT_SORT_ORDER);

		switch (item.getItemId())
		{

			case 50:
				if (cursor != null && cursor.getCount() > 0)
				{
					MusicUtils.playAll(this, cursor);
					cursor.close();
				}
				break;

			case 51:
				if (cursor != null && cursor.getCount() > 0)
				{
					MusicUtils.addToCurrentPlaylist(this, MusicUtils.getSongListForCursor(cursor));
					cursor.close();
				}
				break;

			// The ids go into the static holder first, because dialog 50 is built from it.
			case 52:
				if (cursor != null && cursor.getCount() > 0)
				{
					holder = new Holder();
					holder.setIds(MusicUtils.getSongListForCursor(cursor));
					showDialog(50);
					cursor.close();
				}
				break;

			// Opens the tag editor with the ids of every song in the album; unlike the other song
			// actions, there is no empty check here.
			case 55:
				Bundle put = new Bundle();
				put.putLongArray("ids", MusicUtils.getSongListForCursor(cursor));
				Intent intent = new Intent(this, TagEditorActivity.class);
				intent.putExtras(put);
				startActivity(intent);
				break;

			// Opens the details screen with the artist id and the album id.
			case 53:
				Bundle gets = new Bundle();
				gets.putLong("artistid", artistId);
				gets.putLong("artistalbumid", mAdapter.getItemId(mPosition));
				final Intent album = new Intent(this, ArtistInfoDialog.class);
				album.putExtras(gets);
				startActivity(album);
				break;

			// The quoted album name plus the single-delete text becomes the dialog message. The
			// cursor is handed to the dialog through holder, so the closing step at the end skips
			// this case.
			case 57:
				delete(cursor, "''" + mAdapter.getAlbumName(mPosition).toString() + "'' " + getString(R.string.delete_single_item), mAdapter.getAlbumName(mPosition));
				break;

			case 56:
			{
				holder = new Holder();
				// The art file name is the album-art prefix followed by the album id and
				// ".200.200".
				File filetosave = ArtManager.getFileofArt(ArtManager.ALBUM_DIR, String.valueOf(ArtManager.ALBUM_ART) + mAdapter.getItemId(mPosition) + ".200.200");
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int item)
					{
						// Dialog choices: 0 fetches artwork from the web, 1 opens the search
						// screen, 2 picks an image from the gallery (result 102), 3 deletes the
						// stored artwork.
						if (item == 0)
							pickArtworkforMe(ArtistAlbumActivity.this, mAdapter.getAlbumName(mPosition), mAdapter.getItemId(mPosition));

						else if (item == 1)
						{
							Bundle put = new Bundle();
							put.putString("searchart", mAdapter.getAlbumName(mPosition));
							put.putString("searchMethod", "album.search&album=");
							put.putInt("what", 100);
							put.putLong("_id", mAdapter.getItemId(mPosition));

							Intent intent = new Intent(ArtistAlbumActivity.this, ArtFetcherActivity.class);
							intent.putExtras(put);
							startActivity(intent);

						}
						else if (item == 2)
						{
							Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
							photoPickerIntent.setType("image/*");
							startActivityForResult(photoPickerIntent, 102);
						}

						else if (item == 3)
						{
							ArtManager.deleteAllAlbumArtwork(mAdapter.getItemId(mPosition));

							if (mAdapter != null)
								mAdapter.notifyDataSetChanged();

						}

						// showDialog caches dialogs by id, so removing 53 makes the next request
						// build a fresh dialog from the new holder.
						removeDialog(53);
						UtilitiesClass.alertDialog.cancel();
					}

				};

				holder.setArtFile(filetosave);
				holder.setItemclickListener(clickListener);
				showDialog(53);
				break;
			}

			// share closes the cursor itself after its background task, so the closing step below
			// must skip it.
			case 54:
				share(cursor);
				break;
		}

		// Closes the cursor for every action except share and delete, which still need it; cases
		// that already closed it are skipped by the isClosed check.
		if (cursor != null && !cursor.isClosed() && item.getItemId() != 54 && item.getItemId() != 57)
			cursor.close();
		return true;
	}

	/****************************************************************************/

	public void getArtistAlbumCursor(AsyncQueryHandler async)
	{
		// Starts an asynchronous query for this artist's albums (id and name), excluding empty
		// names and sorted by album name. The result goes to the given handler rather than being
		// returned, and a null handler means no query is made.
		String[] cols = new String[]
		{ MediaStore.Audio.Albums._ID, MediaStore.Audio.Artists.Albums.ALBUM };
		Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external", artistId);
		String where = MediaStore.Audio.Artists.Albums.ALBUM + "!=''";

		if (async != null)
			async.startQuery(0, null, uri, cols, where, null, MediaStore.Audio.Artists.Albums.ALBUM);
	}

	/**
	 * Once the playback service is bound, the now-playing bar and the grid can show the current
	 * track.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		MusicUtils.updateNowPlaying(this);
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	public void onServiceDisconnected(ComponentName name)
	{}

	//simple acivity starter on click
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// In select mode a tap toggles the checkbox; otherwise it opens the album's tracks for
		// this artist, titled "artist-album", for example "Artist A-Album B".
		if (mAdapter.isCheckBoxVisible())
			mAdapter.setItemChecked(position);
		else
		{
			Bundle put = new Bundle();
			put.putLong("albumid", id);
			put.putLong("artistid", artistId);
			put.putString("playlist", "artistalbumsongs");
			put.putString("title", artist + "-" + mAdapter.getAlbumName(position));

			Intent intent = new Intent(this, TrackBrowserActivity.class);
			intent.putExtras(put);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// In select mode a long press only toggles the checkbox and consumes the event, so no
		// context menu opens.
		if (mAdapter.isCheckBoxVisible())
		{
			mAdapter.setItemChecked(position);
			return true;
		}

		// The position must be recorded before returning false, because the context menu that then
		// opens reads mPosition.
		mPosition = position;

		return false;
	}

	@Override
	public void onClick(View v)
	{
		// implementation of the ui interation in action mode
		switch (v.getId())
		{
			case R.id.done:
			case R.id.actionmode_done:
				done();
				break;

			case R.id.cancle:
				cancle();
				break;

			case R.id.select_toogle:
				// The icon is chosen from the adapter's isselect state after the toggle rather
				// than from the selected count.
				mAdapter.selectoggle();

				if (mAdapter.isselect)
					select.setImageResource(R.drawable.ic_menu_selectall);
				else
					select.setImageResource(R.drawable.ic_menu_selectnone);
				break;
		}
	}

	//share the songs of the cursor through a chooser
	private void share(final Cursor cursor)
	{
		new AsyncTask<String, Void, String[]>()
		{
			@Override
			protected String[] doInBackground(String... params)
			{
				// Song ids are resolved to file paths off the main thread.
				return MusicUtilities.getPathsfromID(getApplicationContext(), MusicUtils.getSongListForCursor(cursor));
			}

			@Override
			protected void onPostExecute(String[] path)
			{
				super.onPostExecute(path);

				if (path != null)
				{
					ArrayList<Uri> pathuri = new ArrayList<Uri>();
					for (int i = 0; i < path.length; i++)
					{
						// Each path becomes a file URI, and the whole list is sent as EXTRA_STREAM
						// of a multiple-item send through a chooser.
						Uri uri = Uri.fromFile(new File(path[i]));
						pathuri.add(i, uri);
					}

					Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pathuri);
					sendIntent.setType("*/*");
					startActivity(Intent.createChooser(sendIntent, getString(R.string.send_via)));
				}

				// The cursor is closed here whether or not paths were found, which is why callers
				// leave it open.
				cursor.close();
			}
		}.execute("");

	}

	//delete the item from device
	private void delete(Cursor cursor, String message, String title)
	{
		//normal way to show the dialog
		holder = new Holder();
		// The cursor stays open inside holder for dialog 51; title is null for a multi-album
		// delete.
		holder.setCursor(cursor);
		holder.setTitle(title);
		holder.setMessage(message);
		showDialog(51);
	}

	private void edit(Cursor cursor)
	{
		// Opens the tag editor for every song id in the given cursor; the caller closes the
		// cursor.
		Bundle put = new Bundle();
		Intent intent = new Intent(this, TagEditorActivity.class);
		put.putLongArray("ids", MusicUtils.getSongListForCursor(cursor));
		intent.putExtras(put);
		startActivity(intent);
	}

	// it is onlly for multiple select option menue handler
	@SuppressLint("InflateParams")
	private void done()
	{
		//simple task class with search in background and dilaogs start accordingly
		new AsyncTask<String, String, String>()
		{
			// message and count are filled in doInBackground and read in onPostExecute and in the
			// dialog listener after it.
			StringBuilder message;
			CustomeDialogFragment progressDialog;
			int count = 0;

			@Override
			protected void onPreExecute()
			{
				// A progress dialog fragment is shown while the selection is turned into a query.
				message = new StringBuilder();
				progressDialog = new CustomeDialogFragment();
				Bundle put = new Bundle();
				put.putBoolean("showview", true);
				progressDialog.setArguments(put);
				View view = getLayoutInflater().inflate(R.layout.view_progress, null);
				progressDialog.setView(view);
				TextView textView = (TextView) view.findViewById(R.id.message);
				textView.setText(getString(R.string.please_wait) + "...");
				progressDialog.show(getSupportFragmentManager(), "alertdialog");
			}

			@Override
			protected String doInBackground(String... params)
			{
				String where = null;
				message.append(getString(R.string.delete_items_list));

				StringBuilder selection = new StringBuilder();
				selection.append(AudioColumns.TITLE + "!='' AND " + AudioColumns.IS_MUSIC + "=1" + " AND " + AudioColumns.ARTIST_ID + "=" + artistId + " AND " + AudioColumns.ALBUM_ID + " IN (");

				// Positions whose entry is -1 are unchecked. For example, entries at positions 0
				// and 2 with album ids 11 and 13 give "ALBUM_ID IN (11,13)" and the message lines
				// "1. name0" and "2. name2".
				ArrayList<Integer> checkeditems = mAdapter.getList();
				for (int i = 0; i < checkeditems.size(); i++)
				{
					if (checkeditems.get(i) != -1)
					{
						count++;

						selection.append(mAdapter.getItemId(i));
						selection.append(",");
						message.append(count).append(". ").append(mAdapter.getAlbumName(i)).append("\n");
					}
				}

				if (count > 0)
				{
					message.append("\n").append(getString(R.string.delete_multiple_items));
					String temp = selection.toString();
					// Removes the trailing comma before closing the IN list; with no checked items
					// the selection stays null and onPostExecute only shows a toast.
					temp = temp.substring(0, temp.lastIndexOf(","));
					where = temp += ")";
				}

				return where;
			}

			@Override
			protected void onPostExecute(final String selection)
			{
				super.onPostExecute(selection);

				progressDialog.dismiss();

				if (count > 0)
				{
					// Fetches this artist's songs from every checked album in one query.
					final Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]
							{ AudioColumns._ID, AudioColumns.TITLE }, selection, null, null);
					if (cursor != null && cursor.getCount() > 0)
					{
						holder = new Holder();
						holder.setItemclickListener(new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								UtilitiesClass.alertDialog.cancel();
								switch (which)
								{
									// Actions 0 to 3 close the cursor themselves. Share (4) closes
									// it after its task, and delete (5) hands it to the delete
									// dialog with the numbered list of albums as the message.
									case 0:
										MusicUtils.playAll(ArtistAlbumActivity.this, cursor);
										cursor.close();
										break;
									case 1:
										MusicUtils.addToCurrentPlaylist(getApplicationContext(), MusicUtils.getSongListForCursor(cursor));
										cursor.close();
										break;
									case 2:
										holder = new Holder();
										holder.setIds(MusicUtils.getSongListForCursor(cursor));
										showDialog(50);
										cursor.close();
										break;
									case 3:
										edit(cursor);
										cursor.close();
										break;
									case 4:
										share(cursor);
										break;
									case 5:
										delete(cursor, message.toString(), null);
										break;
								}
							}
						});
						showDialog(54);
					}

					// Select mode ends as soon as the query is done, whether or not any songs were
					// found and the dialog opened.
					cancle();
				}
				else
					Toast.makeText(getApplicationContext(), R.string.select_one_item, Toast.LENGTH_SHORT).show();
			}
		}.execute("");
	}

	/**
	 * Enters select mode: it hides the action bar and both now-playing bars, then shows the
	 * action-mode header, the confirm bar and the adapter's checkboxes.
	 */
	@SuppressLint("NewApi")
	private void showDone()
	{
		//enter select mode
		isShowSelect = true;

		if (Integer.valueOf(Build.VERSION.SDK_INT) > 10)
			getActionBar().hide();

		nowplaying.setVisibility(View.GONE);
		nowplaying_land.setVisibility(View.GONE);

		actionmode.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.VISIBLE);
		mAdapter.showCheckBox(true);
	}

	//cancel the multiselection
	@SuppressLint("NewApi")
	private void cancle()
	{
		//leave select mode
		isShowSelect = false;

		try
		{
			// The now-playing bars come back only when the service is bound and has a track
			// loaded, that is when getAudioId is not -1.
			if (MusicUtils.sService != null)
			{
				if (MusicUtils.sService.getAudioId() != -1)
				{
					nowplaying.setVisibility(View.VISIBLE);
					nowplaying_land.setVisibility(View.VISIBLE);
				}
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

		if (Integer.valueOf(Build.VERSION.SDK_INT) > 10)
			getActionBar().show();

		actionmode.setVisibility(View.GONE);
		confirm.setVisibility(View.GONE);
		// The adapter's checked list is not cleared here; onSaveInstanceState still reads it.
		mAdapter.showCheckBox(false);
	}

	//fetch the album artwork from the web for the given album name and id
	public void pickArtworkforMe(final Activity context, final String searchtext, final long itemid)
	{
		// Downloads album artwork in two searches: the first reads the response status and the
		// total result count, and the second gets the first result's image URL. The image is saved
		// as the album's art and, if the user's preference is set, also written to the public
		// Pictures folder.
		if (!ImageDownloader.checkInternetConnected(context))
			Toast.makeText(context, R.string.no_network_found, Toast.LENGTH_LONG).show();
		else
		{
			if (isArtworStarted)
			{
				Toast.makeText(this, R.string.artwork_fetching_progress, Toast.LENGTH_SHORT).show();

				return;
			}

			new AsyncTask<String, String, Boolean>()
			{
				ImageDownloader downloader;
				String URL;

				protected void onPreExecute()
				{
					isArtworStarted = true;
					Toast.makeText(context, context.getString(R.string.artwork_fetching_started) + "...", Toast.LENGTH_SHORT).show();
					downloader = new ImageDownloader();
					// The first search string is built before the task runs and is fetched in
					// doInBackground.
					URL = SearchHandler.getSearchString(searchtext, "album.search&album=");
				}

				private String getValue(Document doc, XMLParser parser, String tagname)
				{
					// Reads the text of the first element with the given tag name.
					Element element = (Element) doc.getElementsByTagName(tagname).item(0);
					return parser.getElementValue(element);

				}

				@Override
				protected Boolean doInBackground(String... params)
				{
					XMLParser parser = new XMLParser();
					String xml = parser.getXmlFromUrl(URL); // getting XML
					Document doc = parser.getDomElement(xml); // getting DOM element

					//get active status
					NodeList lfmNodes = doc.getElementsByTagName("lfm");
					// A status attribute of "failed" on the root lfm element ends the fetch with
					// the not-found toast.
					Element lfmElement = (Element) lfmNodes.item(0);
					byte[] statusBytes = lfmElement.getAttribute("status").getBytes();
					try
					{
						String status = new String(statusBytes, "UTF-8");
						if (status.equals("failed"))
							return false;
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}

					//get the total result
					String totalresults = getValue(doc, parser, "opensearch:totalResults");
					// An empty or zero total result count ends the fetch as not found before the
					// second search runs.
					if (totalresults.equals(""))
						return false;

					int total = Integer.parseInt(totalresults);
					if (total == 0)
						return false;

					//search for single album cover
					String url = SearchHandler.getSearchString(searchtext, "album.search&album=", 1);
					ListEntry item = SearchHandler.getFirstImageURL(ArtistAlbumActivity.this, url);
					if (item == null)
						return false;

					String imageURL = item.url;
					if (imageURL == null || imageURL.equals(""))
						return false;

					Bitmap artwork = downloader.downloadBitmap(imageURL);
					if (artwork != null)
					{
						//save the artwork
						ArtManager.saveArtwork(artwork, ArtManager.ALBUM_ART, ArtManager.ALBUM_DIR, itemid);

						// With the preference on, a copy goes into Pictures/AlbumImages, named
						// from the search result's text, and its path is broadcast.
						if (UserSavedData.getBooleanPrefs(context, context.getString(R.string.artwork_album_save_key), false))
						{
							//save the file
							String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "AlbumImages";
							String path = ArtManager.saveArtFileToSD(context, artwork, dir, item.text);

							MusicUtilities.sendBroadcast(getApplicationContext(), new String[]
							{ path }, true);
						}
					}
					else
						return false;

					return true;
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					// The guard is cleared on both outcomes so that a later fetch can start. The
					// disk cache is cleared and the grid redrawn so that new artwork shows.
					isArtworStarted = false;
					if (result)
						Toast.makeText(ArtistAlbumActivity.this, getString(R.string.change_artwork_success), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(ArtistAlbumActivity.this, getString(R.string.no_artwork_found), Toast.LENGTH_SHORT).show();

					if (imageLoader.isInited())
						imageLoader.clearDiskCache();

					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
				}
			}.execute("");
		}
	}

	/**
	 * Holds one grid cell's views (icon, now-playing mark, album name, checkbox) and its position.
	 */
	static class ViewHolder
	{
		ImageView icon, nowPlaying;
		TextView ArtistAlbum;
		ImageView ivcheckbox;
		View eq1;
		View view;
		int position;
	}

}
