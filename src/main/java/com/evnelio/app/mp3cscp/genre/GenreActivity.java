/*
 * Shows the device's music genres as a grid and lets the user play, queue, share, tag-edit, set
 * artwork for or delete the songs of one genre or of several at once. GenreAdapter's QueryHandler
 * runs the genre query off the UI thread and hands the cursor to initCursor, which swaps it into
 * the adapter and restores scroll position and any saved selection. A select mode, entered through
 * showDone and left through cancle, records checked rows in the adapter's itemChecked list, and
 * done turns them into one query over all chosen genres. Broadcast receivers and the playback
 * service binding reload the grid and keep the now-playing genre marker current.
 */
package com.evnelio.app.mp3cscp.genre;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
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
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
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
import com.evnelio.app.mp3cscp.helperclass.ArtManager;
import com.evnelio.app.mp3cscp.helperclass.Holder;
import com.evnelio.app.mp3cscp.helperclass.MenuITEM;
import com.evnelio.app.mp3cscp.helperclass.MusicUtilities;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.UserSavedData;
import com.evnelio.app.mp3cscp.helperclass.UtilitiesClass;
import com.evnelio.app.mp3cscp.services.MeidaListener;
import com.evnelio.app.mp3cscp.songtrack.TrackBrowserActivity;
import com.evnelio.app.mp3cscp.tageditor.TagEditorActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class GenreActivity extends FragmentActivity implements ServiceConnection,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener,MenuITEM{
	private GenreAdapter mAdapter;
	private MusicUtils.ServiceToken mToken;
	public ImageLoader imageLoader;
	private GridView grid;
	private TextView actionmode_text;
	private ImageButton actionmode_done,done,cancle,select;
	private View actionmode,confirm,nowplaying,tab_bar;
	/**
	 * Row recorded by onItemLongClick; the context menu actions and the artwork result in
	 * onActivityResult all act on the genre at this row.
	 */
	private int mPosition=0;
	private boolean isShowSelect=false;
	public Cursor mGenreCursor; 
	/**
	 * First visible grid row, saved in onPause and onSaveInstanceState and applied in initCursor
	 * after each new cursor arrives. Being static, it also carries over between instances of this
	 * activity.
	 */
	private static int scrollto;
	/**
	 * isRestoreRequired tells the next initCursor to reapply the selection that
	 * onRestoreInstanceState read. isRestartRequired is set by the restart broadcast and acted on
	 * in onResume.
	 */
	private boolean isRestoreRequired=false,isRestartRequired=false;
	/**
	 * Selection restored from saved state, in the adapter's layout: entry i holds i when row i is
	 * checked and -1 otherwise.
	 */
	private ArrayList<Integer> checkedList;
	private int selectedCount;
	/**
	 * Carries ids, cursor, texts and listeners to onCreateDialog, which only receives a dialog id.
	 * Each action stores a fresh Holder just before calling showDialog.
	 */
	private static Holder holder;
	
	/**
	 * Starts the genre query on the adapter's AsyncQueryHandler with token 0, sorted by name; the
	 * result comes back through QueryHandler.onQueryComplete into initCursor. A null handler
	 * starts nothing. The filter keeps genres mapped to at least one music track, plus any genre
	 * named Podcast, and drops genres with an empty name.
	 */
	public void getGenreCursor(AsyncQueryHandler async){		
		String[] cols = new String[] {					
				MediaStore.Audio.Genres.NAME,MediaStore.Audio.Genres._ID};
		Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
		// Genres that contain music, plus Podcast
	    String where = "(_id IN (SELECT DISTINCT genre_id FROM audio_genres_map WHERE audio_id IN (select _id FROM audio_meta WHERE is_music=1)) OR name='Podcast') AND name != ''";
	        if (async != null) {
	            async.startQuery(0, null, uri, cols, where, null, MediaStore.Audio.Genres.NAME);
	        }
	}
	
	/**
	 * Marks the genre of the track the service reports. It runs the same genre filter restricted
	 * to that one audio id and takes the first matching row's id. If no genre matches, or the
	 * service is missing or reports no track (id -1), the mark is set to -1. Each branch redraws
	 * the grid so the indicator in bindView follows.
	 */
	private void playingGenreID(){
		try {
			if(MusicUtils.sService!=null && MusicUtils.sService.getAudioId()>-1){
				String[] cols = new String[]{MediaStore.Audio.Genres._ID};
			    Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
			    String where= "(_id IN (SELECT DISTINCT genre_id FROM audio_genres_map WHERE audio_id IN (select _id FROM audio_meta WHERE _id = "+MusicUtils.sService.getAudioId()+" AND is_music=1)) OR name='Podcast') AND name != ''";
			    Cursor cursor=getContentResolver().query(uri, cols, where, null, null);
			    if(cursor!=null && cursor.getCount()>0){
			    	cursor.moveToFirst();
			    	if(mAdapter!=null){
			    		mAdapter.setPlyGenre(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Genres._ID)));
			    		mAdapter.notifyDataSetChanged();
			    	}
			    }else if(mAdapter!=null){
			    	mAdapter.setPlyGenre(-1);
			    	mAdapter.notifyDataSetChanged();
			    }
			    if(cursor!=null)
			    	cursor.close();
			}else{
				mAdapter.setPlyGenre(-1);
	    		mAdapter.notifyDataSetChanged();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * The adapter starts with mGenreCursor, still null here, so the grid stays empty until the
	 * async query calls back. The three receivers registered here are unregistered in onDestroy,
	 * and binding the service leads to onServiceConnected, which sets the now-playing marker.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle save) {		
		if(save!=null){
			scrollto = save.getInt("scrollto");
		}
		super.onCreate(save);	
		UtilitiesClass.setOrientation(this);		
		if(UserSavedData.getBooleanPrefs(getApplicationContext(),
				getString(R.string.player_fullscreen_key), false)){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.media_grid_activity_withtab);
		UtilitiesClass.showDialog(this);
		// getActionBar exists only above API 10, so older devices keep the default title bar.
		if(Integer.valueOf(android.os.Build.VERSION.SDK_INT)>10){
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.drw_np));			
			getActionBar().setIcon(R.drawable.ic_tab_genre);
		}
		isRestartRequired=false;	
		  imageLoader = ImageLoader.getInstance();
		  if(!imageLoader.isInited())
			  UtilitiesClass.createDefaultConfig(getApplicationContext(),imageLoader);
		
		grid = (GridView) findViewById(R.id.grid);
		mAdapter = new GenreAdapter(this, R.layout.gridcell, mGenreCursor,
				new String[] {}, new int[] {});
		getGenreCursor(mAdapter.getQueryHandler());
		 grid.setAdapter(mAdapter);
		 grid.setOnItemClickListener(this);
		 grid.setOnItemLongClickListener(this);
		 grid.setOnCreateContextMenuListener(this);
		 MusicUtils.updateButtonBar(this, R.id.tab_genre,50);
			IntentFilter f = new IntentFilter();		
			f.addAction("com.evnelio.app.mp3cscp.exit");
			f.addAction("com.evnelio.app.mp3cscp.reload");
			f.addAction("com.evnelio.app.mp3cscp.restart");		
			registerReceiver(mChangeListener,f);
			
			 IntentFilter mediaFilter = new IntentFilter();		 
			 mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
			 mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			 mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			 // Media scanner and unmount broadcasts carry a file: data URI, and a filter without a
			 // data scheme would not match intents that carry data.
			 mediaFilter.addDataScheme("file");
			 registerReceiver(mediReceiver, mediaFilter);
			 
			actionmode=findViewById(R.id.actionmode);
			actionmode_done=(ImageButton) findViewById(R.id.actionmode_done);
			actionmode_text=(TextView) findViewById(R.id.actionmode_text);
			confirm=findViewById(R.id.confirm);
			done=(ImageButton)findViewById(R.id.done);
			cancle=(ImageButton)findViewById(R.id.cancle);
			select=(ImageButton)findViewById(R.id.select_toogle);
			nowplaying=findViewById(R.id.nowplaying);
			tab_bar=findViewById(R.id.tab_bar);
			actionmode_done.setOnClickListener(this);
			done.setOnClickListener(this);
			cancle.setOnClickListener(this);
			select.setOnClickListener(this);
			
			mToken = MusicUtils.bindToService(this,this);
			IntentFilter f1 = new IntentFilter();
			f1.addAction("com.evnelio.app.mp3cscp.player.metachanged");
			f1.addAction("com.evnelio.app.mp3cscp.player.queuechanged");
			f1.addAction("com.evnelio.app.mp3cscp.player.playstatechanged");
			f1.addAction("com.evnelio.app.mp3cscp.player.playbackcomplete");
			// Registers a copy of f1 built with the IntentFilter copy constructor, so it holds the
			// same four player actions.
			registerReceiver(mStatusListener, new IntentFilter(f1));	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A restart broadcast only sets the flag, so the relaunch waits until the activity is in
		// front again. It then finishes and starts a fresh copy with the same intent.
		if(isRestartRequired){
			isRestartRequired=false;
    		finish();
    		startActivity(getIntent());
		}
		if(!imageLoader.isInited())
			UtilitiesClass.createDefaultConfig(getApplicationContext(),imageLoader);
		// The tab_config_change preference is read and cleared here, so the tab bar is rebuilt
		// once per change.
		if(UserSavedData.getBooleanPrefs(getApplicationContext(),"tab_config_change",false)){
			MusicUtils.updateButtonBar(this, R.id.tab_genre,50);
			UserSavedData.setBooleanPrefs(getApplicationContext(), 
					"tab_config_change",false);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The image loader is torn down on every pause. Each later use checks isInited and calls
		// createDefaultConfig again before loading artwork.
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();
		imageLoader.destroy();
		scrollto=grid.getFirstVisiblePosition();
	}
	
	@Override
	protected void onDestroy() {
		// changeCursor(null) runs through the adapter's override. It sets mGenreCursor to null and
		// lets CursorAdapter close the previous cursor.
		super.onDestroy();
		unregisterReceiver(mChangeListener);
		unregisterReceiver(mediReceiver);
		unregisterReceiver(mStatusListener);
		MusicUtils.unbindFromService(mToken);
		if(mAdapter!=null)
			mAdapter.changeCursor(null);
	}
	
	@Override
	public void onBackPressed() {
		// In select mode, Back leaves select mode and keeps the activity open.
		if(mAdapter.isCheckBoxVisible())
			cancle();
		else
			UtilitiesClass.showRatingDialog(this);	
	}
	
	/**
	 * The grid has no cursor yet when state is restored, because the query is asynchronous. The
	 * checked list and count are therefore stored and applied in initCursor once isRestoreRequired
	 * is set.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {	
		super.onRestoreInstanceState(savedState);
		if(savedState!=null){
			isShowSelect=savedState.getBoolean("isShowSelect", false);
			selectedCount=savedState.getInt("selectedCount", 0);
			checkedList=savedState.getIntegerArrayList("selectArray");	
			if(isShowSelect)
				showDone();
			isRestoreRequired = true;
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		scrollto=grid.getFirstVisiblePosition();
		outState.putInt("scrollto", scrollto);
    	outState.putBoolean("isShowSelect",isShowSelect);
    	// Count and list come from the adapter, not from the fields, so the values saved are the
    	// ones on screen.
    	outState.putInt("selectedCount", mAdapter.getSelectedCount());
    	ArrayList<Integer> checkeditems=mAdapter.getList();
    	outState.putIntegerArrayList("selectArray", checkeditems);
        super.onSaveInstanceState(outState);
    }
	
	private BroadcastReceiver mediReceiver = new MeidaListener(this);	
		
	/**
	 * Handles app-wide commands: exit finishes, reload re-runs the genre query unless the activity
	 * is finishing, and restart defers to onResume.
	 */
	private BroadcastReceiver mChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();           
            if(action.equals("com.evnelio.app.mp3cscp.exit"))
    			finish();
            else if(action.equals("com.evnelio.app.mp3cscp.reload")){
    			if (!isFinishing() && mAdapter != null)
						getGenreCursor(mAdapter.getQueryHandler());
    		}else if(action.equals("com.evnelio.app.mp3cscp.restart"))
    			isRestartRequired=true;
        }
    };
    
	/**
	 * Any player state change re-marks the playing genre. When the now-playing bar is already
	 * visible, the action is passed on so the bar can update for that event.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			playingGenreID();
			if(mAdapter!=null)
				mAdapter.notifyDataSetChanged();
			if(!nowplaying.isShown())
				MusicUtils.updateNowPlaying(GenreActivity.this);
			else
				MusicUtils.updateNowPlaying(GenreActivity.this,intent.getAction());
		}
	};
	
	/**
	 * Request 102 comes from the image picker started in the artwork dialog. The picked image's
	 * file path is read from its DATA column and decoded. The bitmap is saved as the artwork of
	 * the genre at mPosition, and a failed decode shows a toast. The grid is redrawn on any
	 * successful result.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);	
		if (resultCode==RESULT_OK){
			if(requestCode == 102){
			  Uri selectedImage = data.getData();
			  String[] filePathColumn = { MediaStore.Images.Media.DATA };
		      Cursor cursor = getContentResolver().query(selectedImage,
		              filePathColumn, null, null, null);
		      cursor.moveToFirst();
		      int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		      String ArtWorkFILE = cursor.getString(columnIndex);
		      cursor.close();
		      Bitmap ArtWork = BitmapFactory.decodeFile(ArtWorkFILE);
		      if(ArtWork!=null){
					ArtManager.saveArtwork(ArtWork, ArtManager.GENRE_ART,
				    		  ArtManager.GENRE_DIR, mAdapter.getItemId(mPosition));
					if(!imageLoader.isInited()){
						UtilitiesClass.createDefaultConfig(getApplicationContext(),imageLoader);
						if(imageLoader.isInited())
							imageLoader.clearDiskCache();
						Toast.makeText(this, getString(R.string.change_artwork_success), Toast.LENGTH_SHORT)
						.show();
					}
		     }else{
					Toast.makeText(this, getString(R.string.change_artwork_fetch_failed), Toast.LENGTH_LONG)
					.show();
		     }
		   }
			if(mAdapter!=null)
				mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * UtilitiesClass builds the dialog from the id and the static holder. Every showDialog call in
	 * this class fills holder first.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		return UtilitiesClass.createDialog(this, id, holder);
	}
	
	/**
	 * Called from QueryHandler with each new genre cursor. After swapping the cursor, it scrolls
	 * to scrollto and, once after a restore, puts back the checked list and count. The loader is
	 * re-initialised first, because onPause may have destroyed it.
	 */
	public void initCursor(Cursor cursor){
		if(mAdapter!=null){
			mAdapter.changeCursor(cursor);
			grid.setSelection(scrollto);
			if(isRestoreRequired){
				isRestoreRequired=false;
				if(!imageLoader.isInited())
					UtilitiesClass.createDefaultConfig(getApplicationContext(),imageLoader);
				mAdapter.setList(checkedList);
				mAdapter.setSelectedCount(selectedCount);
				setSelectCount(selectedCount);
			}
		}
	}

	/**
	 * Item ids are plain numbers. This class handles 27, 12 and 19 itself and passes all others to
	 * handleCommomMenuAction. When shuffle mode is 2, the party shuffle item shows the "off" label
	 * and icon. Equalizer appears only above API 8, and remove-ads and upgrade appear only when
	 * the named packages are not installed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,27, 0,getString(R.string.play_all)).setIcon(
				R.drawable.ic_menu_playall);			
		int drwid =R.drawable.ic_menu_party_shuffle;
	    int text=R.string.party_shuffle;
		if(MusicUtils.getCurrentShuffleMode()==2){
			 drwid=R.drawable.ic_menu_party_shuffle_on;
			 text=R.string.party_shuffle_off;
		}
		menu.add(0,12,0,getString(text)).setIcon(drwid);
		if(Integer.valueOf(android.os.Build.VERSION.SDK_INT)>8)
		   menu.add(0,14,0,getString(R.string.equalizer)).setIcon(
			R.drawable.ic_menu_eq);
		menu.add(0,22, 0,getString(R.string.menu_songlist_clear)).setIcon(
				R.drawable.ic_menu_clear_playlist);			
		menu.add(0,19, 0,getString(R.string.select)).setIcon(
				R.drawable.ic_edit);
		menu.add(0, 5,0,getString(R.string.setting)).setIcon(R.drawable.ic_menu_settings);
		menu.add(0, 1,0,getString(R.string.menu_search_plus)).setIcon(R.drawable.ic_searchplus);
		menu.add(0, 8,0,getString(R.string.menu_search)).setIcon(R.drawable.ic_menu_search);
		menu.add(0, 23,0,getString(R.string.donate)).setIcon(R.drawable.ic_launch_app);	
		if(!UtilitiesClass.isPackageExisted(this, "com.evnelio.app.mp3cscp.adfree"))
			menu.add(0, 28,0,getString(R.string.remove_ads)).setIcon(R.drawable.ic_launcher);	
		if(!UtilitiesClass.isPackageExisted(this, "com.evnelio.app.mp3cscp.plus"))
		  menu.add(0, 24,0,getString(R.string.upgrade)).setIcon(R.drawable.ic_upgrade);
		menu.add(0, 10,0,getString(R.string.menu_exit)).setIcon(R.drawable.ic_menu_exit);
		return true;
	}
	/**
	 * Returning false in select mode keeps the options menu from showing. Otherwise the shuffle
	 * item is relabelled, because the mode may have changed since onCreateOptionsMenu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean isshow=false;
		if(!mAdapter.isCheckBoxVisible()){
			isshow=true;
			MenuItem item = menu.findItem(12);
			int drwid =R.drawable.ic_menu_party_shuffle;
			int text = R.string.party_shuffle;
			if(MusicUtils.getCurrentShuffleMode()==2){
				drwid =R.drawable.ic_menu_party_shuffle_on;
				text = R.string.party_shuffle_off;
			}
			item.setTitle(text);
			item.setIcon(drwid);
		}
		return isshow;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 27:
			 // Plays every titled music track that belongs to any genre, in the default media sort
			 // order. An empty result shows the empty-playlist toast.
			 String selection="title!='' AND "+MediaStore.Audio.AudioColumns.IS_MUSIC+"=1 AND _id IN ( SELECT "
		               + MediaStore.Audio.Genres.Members.AUDIO_ID + " FROM audio_genres_map )";
			Cursor cursor=getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID},
					selection, null,MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
			if(cursor!=null && cursor.getCount()>0){
		      MusicUtils.playAll(this, cursor);
			}else
				Toast.makeText(this, getString(R.string.emptyplaylist), Toast.LENGTH_SHORT).show();
			if(cursor!=null)
				cursor.close();
			break;
		case 12:
			MusicUtils.togglePartyShuffle();
			break;
		case 19:
			// Select mode is refused while a song deletion from elsewhere in the app is still
			// running.
			if(!UtilitiesClass.isDeleteSongIsRunning)
			    showDone();
			else
				Toast.makeText(this, getString(R.string.delete_songs_running), 
						Toast.LENGTH_SHORT).show();	
				break;
		default:
			UtilitiesClass.handleCommomMenuAction(this,item.getItemId());
			break;
		}
		return true;
	}
	
	/**
	 * Relies on mPosition being set first. onItemLongClick stores it and returns false outside
	 * select mode, which lets the context menu open. A genre named "<unknown>" gets the localized
	 * unknown title and no artwork item; delete is offered either way.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuinfo) {
	    super.onCreateContextMenu(menu, v, menuinfo);
	    String genrename=mAdapter.getGenreName(mPosition);
	    String title=genrename;
	    if(title!=null && title.equals("<unknown>"))
	    	title=getString(R.string.unknown_genre_name);
	    menu.setHeaderTitle(title);
	    menu.add(0, 50,0,getString(R.string.play));
	    menu.add(0, 51,0,getString(R.string.add_to_now_playing));
		menu.add(0, 52,0,getString(R.string.add_to_playlist));	
		menu.add(0, 54,0,getString(R.string.share));
		menu.add(0, 55,0,getString(R.string.edit));
		if(genrename!=null && !genrename.equals("<unknown>")){
			menu.add(0, 56,0,getString(R.string.manage_artwork));
			menu.add(0, 57,0,getString(R.string.delete));
		}else
		   menu.add(0, 57,0,getString(R.string.delete));	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	   // Loads the members of the chosen genre once for every action, keeping titled music tracks
	   // sorted by title key. Each case decides whether the cursor is closed here or handed on.
	   Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", mAdapter.getItemId(mPosition));
	   String[] projection={MediaStore.Audio.Media._ID,MediaStore.Audio.Media._ID,MediaStore.Audio.Media.TITLE};
	   String selection="title!='' AND is_music=1";
	   Cursor cursor=getContentResolver().query(uri, projection, selection, null, 
					MediaStore.Audio.Media.TITLE_KEY);
		switch(item.getItemId()){
		case 50:
			if(cursor!=null && cursor.getCount()>0){
			   MusicUtils.playAll(this, cursor);
			   cursor.close();
			}
			break;
		case 51:
			if(cursor!=null && cursor.getCount()>0){
				MusicUtils.addToCurrentPlaylist(this, MusicUtils.getSongListForCursor(cursor));
				cursor.close();
			}
			break;
		case 52:
			if(cursor!=null && cursor.getCount()>0){
			// Dialog 50 receives the song ids through holder for the add-to-playlist choice.
			holder=new Holder();
			holder.setIds(MusicUtils.getSongListForCursor(cursor));
			showDialog(50);
			cursor.close();
			}
			break;
		case 54:
			// share closes the cursor itself once its background work is done.
			share(cursor);
			break;
		case 55:
			Bundle put = new Bundle();
			put.putLongArray("ids", MusicUtils.getSongListForCursor(cursor));
			if(cursor!=null)
				cursor.close();
			Intent intent = new Intent(this, TagEditorActivity.class);
			intent.putExtras(put);
			startActivity(intent);
			break;
		// The artwork dialog offers item 0, which picks an image and returns through
		// onActivityResult with code 102, and item 1, which deletes the stored art file. Deleting
		// also clears the disk cache so bindView falls back to the default icon.
		case 56:
			  if(cursor!=null)
				  cursor.close();
			  holder=new Holder();
			  final File filetosave=ArtManager.getFileofArt(ArtManager.GENRE_DIR,
					  ArtManager.GENRE_ART+mAdapter.getItemId(mPosition));
			  DialogInterface.OnClickListener clickListener =new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if(item==0){
						    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
							photoPickerIntent.setType("image/*");
							startActivityForResult(photoPickerIntent, 102);
						}else if(item==1){					
							filetosave.delete();
							imageLoader.clearDiskCache();	
							if(mAdapter!=null)	
							mAdapter.notifyDataSetChanged();
						}							
						UtilitiesClass.alertDialog.cancel();
					}
				  };
			holder.setArtFile(filetosave);
			holder.setItemclickListener(clickListener);
			holder.setHideNetArt(true);
			showDialog(55);	
			break;
		case 57:
			// The message wraps the genre name in doubled single quotes before the fixed text. The
			// open cursor goes to dialog 51 through delete.
			delete(cursor, "''"+mAdapter.getGenreName(mPosition).toString()+
					"'' "+getString(R.string.delete_single_item),mAdapter.getGenreName(mPosition));	
			break;
		}
	return true;
	}

	
	/**
	 * Once the service is bound, the now-playing bar and the playing-genre marker can be read, so
	 * both are refreshed here.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		MusicUtils.updateNowPlaying(this);
		if(mAdapter!=null)
		  mAdapter.notifyDataSetChanged();
		playingGenreID();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {}
	
	/**
	 * In select mode a tap toggles the row. Otherwise it opens the track list for this genre,
	 * passing the genre id, the "genresongs" playlist type and the raw name.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mAdapter.isCheckBoxVisible()){
			mAdapter.setItemChecked(position);	
		}else{		   
		   Bundle put=new Bundle();
		   put.putLong("genreid",id);	
		   put.putString("playlist", "genresongs");
		   put.putString("title", mAdapter.getGenreName(position));
		   Intent intent=new Intent(this,TrackBrowserActivity.class);
		   intent.putExtras(put);
		   startActivity(intent);
		}
	}
	
	/**
	 * Returning true in select mode consumes the long press, so no context menu appears. Otherwise
	 * the row is remembered and false lets the context menu open for it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		boolean isMenuShow=false;
		if(mAdapter.isCheckBoxVisible()){
			mAdapter.setItemChecked(position); 
			isMenuShow=true;
		}	
		else
		   mPosition = position;
		return isMenuShow;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.done:
			done();
			break;
		case R.id.cancle:
			cancle();
			break;
		// After toggling, the icon shows the opposite action. When everything is selected
		// (isselect false), it shows select-none.
		case R.id.select_toogle:
			mAdapter.selectoggle();
			if(mAdapter.isselect)
				select.setImageResource(R.drawable.ic_menu_selectall);
			else
				select.setImageResource(R.drawable.ic_menu_selectnone);
			break;
		case R.id.actionmode_done:
			done();
			break;
		}	
	}
	
	/**
	 * Enters select mode by hiding the action bar, now-playing bar and tab bar, and showing the
	 * action-mode and confirm bars with checkboxes.
	 */
	@SuppressLint("NewApi")
	private void showDone(){
		isShowSelect = true;
		if(Integer.valueOf(android.os.Build.VERSION.SDK_INT)>10)
		   getActionBar().hide();
		nowplaying.setVisibility(View.GONE);
		tab_bar.setVisibility(View.GONE);
		actionmode.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.VISIBLE);
		mAdapter.showCheckBox(true);
	}
	
	/**
	 * Leaves select mode and restores the bars. The now-playing bar returns only when the service
	 * reports a loaded track (audio id not -1). showCheckBox(false) resets every row to unchecked.
	 */
	@SuppressLint("NewApi")
    private void cancle(){
		isShowSelect = false;
		if(Integer.valueOf(android.os.Build.VERSION.SDK_INT)>10)
			getActionBar().show();
		try {
			if(MusicUtils.sService!=null 
					&& MusicUtils.sService.getAudioId()!=-1)
				nowplaying.setVisibility(View.VISIBLE);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		tab_bar.setVisibility(View.VISIBLE);
		actionmode.setVisibility(View.GONE);
		confirm.setVisibility(View.GONE);
		mAdapter.showCheckBox(false);
	}
	
	/**
	 * Resolves file paths for the cursor's song ids off the UI thread, then sends them as file
	 * Uris through an ACTION_SEND_MULTIPLE chooser. The cursor is closed in onPostExecute even
	 * when no paths come back, so callers must not close it themselves.
	 */
	private void share(final Cursor cursor){
		 new AsyncTask<String, Void, String[]>() {
			@Override
			protected String[] doInBackground(String... params) {	
			    String[] path=MusicUtilities.getPathsfromID(getApplicationContext(),
			    		MusicUtils.getSongListForCursor(cursor));
				return path;
			}
			@Override
			protected void onPostExecute(String[] path) {
				super.onPostExecute(path);
				if(path!=null){
	                ArrayList<Uri> pathuri=new ArrayList<Uri>();	              
	                for (int i = 0; i < path.length; i++) 
			             pathuri.add(i,Uri.fromFile(new File(path[i])));
		 			 Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE); 
					 sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pathuri);
					 sendIntent.setType("*/*");
		             startActivity(Intent.createChooser(sendIntent, getString(R.string.send_via)));  
				}
				cursor.close();
			}
		}.execute("");	
	}
	
	/**
	 * Hands cursor, title and message to dialog 51 through holder; the open cursor goes along with
	 * them.
	 */
	private void delete(Cursor cursor,String message,String title){
		holder = new Holder();
		holder.setCursor(cursor);
		holder.setTitle(title);
		holder.setMessage(message);
		showDialog(51);
	}
	
	/**
	 * Sends the cursor's song ids to the tag editor and closes the cursor.
	 */
	private void edit(Cursor cursor){
		Bundle put = new Bundle();
		Intent intent = new Intent(this, TagEditorActivity.class);
		put.putLongArray("ids", MusicUtils.getSongListForCursor(cursor));
		cursor.close();
		intent.putExtras(put);
		startActivity(intent);
	}
		
	/**
	 * onPreExecute reads the checked rows on the UI thread, because that needs the adapter's
	 * cursor. doInBackground builds the SQL filter and a numbered list of names. onPostExecute
	 * queries the songs and offers the multi-item actions. With nothing checked, it shows a toast
	 * and stays in select mode.
	 */
	@SuppressLint("InflateParams")
	private void done(){
		new AsyncTask<String, String, String>() {
			int count = 0;
			CustomeDialogFragment progressDialog;
			ArrayList<Long> checkedIds = new ArrayList<Long>();
			ArrayList<String> checkedNames = new ArrayList<String>();
			StringBuilder message;		

			@Override
			protected void onPreExecute() {
				message = new StringBuilder();
				// Row i counts as checked when its entry is not -1. Its id and name are read from
				// the same row, so the two lists stay aligned.
				ArrayList<Integer>  checkeditems = mAdapter.getList();
				for (int i = 0; i < checkeditems.size(); i++) {
					if (checkeditems.get(i) != -1) {
						checkedIds.add(mAdapter.getItemId(i));
						checkedNames.add(mAdapter.getGenreName(i));
					}
				}
				progressDialog = new CustomeDialogFragment();
				Bundle put = new Bundle();
				put.putBoolean("showview", true);
				progressDialog.setArguments(put);
				View view = getLayoutInflater().inflate(R.layout.view_progress,null);
				progressDialog.setView(view);
				TextView textView = (TextView) view.findViewById(R.id.message);
				textView.setText(new StringBuilder(getString(R.string.please_wait))
						.append("...").toString());
				progressDialog.show(getSupportFragmentManager(), "alertdialog");
			}

			@Override
			protected String doInBackground(String... params) {
				message.append(getString(R.string.delete_items_list));
				StringBuilder selection = new StringBuilder();
				selection.append("title!='' AND "+MediaStore.Audio.AudioColumns.IS_MUSIC
						+"=1 AND _id IN ( SELECT audio_id " 
						 + " FROM audio_genres_map WHERE genre_id IN (");
				// Example: checked genres with ids 4 and 9, named Rock and Jazz, append "4,9," to
				// the filter and "1. Rock\n2. Jazz\n" to the message.
				for (int i = 0; i < checkedIds.size(); i++) {
					count++;
				    selection.append(checkedIds.get(i));
				    selection.append(",");
				    message.append(count);
					message.append(". ");
					message.append(checkedNames.get(i));
					message.append("\n");
				}
				String s = null;
				if (count > 0) {
					message.append("\n");
					message.append(getString(R.string.delete_multiple_items));
					String temp = selection.toString();
					// Cuts the trailing comma and closes both parentheses, so "IN (4,9," becomes
					// "IN (4,9))". With count 0 this is skipped and the result is null.
					temp = temp.substring(0, temp.lastIndexOf(","));
					s = new StringBuilder(temp).append("))").toString();

				}
				return s;
			}

			@Override
			protected void onPostExecute(String selection) {
				super.onPostExecute(selection);
				progressDialog.dismiss();
				if (count > 0) {
					final Cursor cursor = getContentResolver().query(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Audio.AudioColumns._ID, 
									MediaStore.Audio.AudioColumns.TITLE }, selection, null,
							null);
					if (cursor != null && cursor.getCount() > 0) {
						holder = new Holder();
						// Indices 0 to 5 follow the order of the action list in dialog 54. The
						// cursor stays open for the choice; share and delete do not close it
						// here.
						holder.setItemclickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								 UtilitiesClass.alertDialog.cancel();
					            switch (which) {
					              case 0:
					            	 MusicUtils.playAll(GenreActivity.this, cursor);
					            	 cursor.close();
					                 break;
					              case 1:
					            	  MusicUtils.addToCurrentPlaylist(getApplicationContext(),
					            			  MusicUtils.getSongListForCursor(cursor));
					            	  cursor.close();
					                 break; 
					              case 2:
					            	    holder = new Holder();
							            holder.setIds(MusicUtils.getSongListForCursor(cursor));
										showDialog(50);
										cursor.close();
					            	 break;   
					              case 3:
					            	  // edit closes the cursor itself.
					            	  edit(cursor);      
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
					// Select mode ends whether or not any songs were found for the chosen genres.
					cancle();
				} else
					Toast.makeText(getApplicationContext(),R.string.select_one_item, Toast.LENGTH_SHORT).show();
			}
		}.execute("");
	}
	
	/**
	 * Updates the action-mode header: landscape shows only the number, and portrait adds the
	 * "items selected" label. The toggle icon shows select-none when every row is selected and
	 * select-all otherwise.
	 */
	public void setSelectCount(int selectedCount){
		Configuration config = getResources().getConfiguration();
        switch(config.orientation){
        case Configuration.ORIENTATION_LANDSCAPE:
        	actionmode_text.setText(selectedCount+"");
        	break;
        case Configuration.ORIENTATION_PORTRAIT:
        	actionmode_text.setText(selectedCount+" "+getString(R.string.item_selected));
        	break;
        } 
		if(selectedCount==mAdapter.getCount())
			select.setImageResource(R.drawable.ic_menu_selectnone);
		else
			select.setImageResource(R.drawable.ic_menu_selectall);
	}
	
	/**
	 * Binds genre rows by hand: from and to are empty, so bindView does all of the binding.
	 * itemChecked always holds one entry per cursor row, equal to the row's own index when checked
	 * and -1 when not. sections holds the first letter of each row's name for the SectionIndexer.
	 */
	private class GenreAdapter extends SimpleCursorAdapter implements SectionIndexer{
		private AsyncQueryHandler mQueryHandler;
		private int mGenreNameIndex=-1,mGenreIDx=-1;
		private String mUnknownGenre;
		boolean isCheckBoxRequired=false;
		private int selectedCount=0;
		private boolean isselect=true;
		String[] sections;	
		private long mPlyGenre=-1;
		private DisplayImageOptions options;
		ArrayList<Integer> itemChecked=new ArrayList<Integer>();
				
		/**
		 * At construction the cursor is null, so getColumnIndices does nothing and the column
		 * indices stay -1 until changeCursor supplies a real cursor. Artwork display caches in
		 * memory and on disk, uses RGB_565 bitmaps and falls back to the unknown-genre icon when
		 * loading fails.
		 */
		public GenreAdapter(Context context, int layout, Cursor c,String[] from, int[] to) {
			super(context, layout, c, from, to);		
			getColumnIndices(c);
			mQueryHandler = new QueryHandler(context.getContentResolver());
			mUnknownGenre=context.getString(R.string.unknown_genre_name);
			options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.ic_unknown_genre)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
					.build();
		}
		
		/**
		 * isselect means the next toggle will select all, so it becomes false exactly when every
		 * row is selected.
		 */
		public void setSelectedCount(int selectedCount){
			this.selectedCount=selectedCount;
			isselect = selectedCount != getCount();
		}
		
		public void setList(ArrayList<Integer> checkedList){
			itemChecked=checkedList;
			notifyDataSetChanged();
		}
		
		public int getSelectedCount(){
			return selectedCount;
		}
		
		public AsyncQueryHandler getQueryHandler() {
	        return mQueryHandler;
	    }
						
		/**
		 * Recomputes the column indices and resets every row to unchecked for the new row count. A
		 * null or "<unknown>" name files its row under "U", and other names file under their first
		 * character upper-cased in the default locale, so "rock" gives "R".
		 */
		private void getColumnIndices(Cursor cursor) {
			if (cursor != null) {			
				sections = new String[cursor.getCount()];  
				mGenreNameIndex = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
				mGenreIDx = cursor.getColumnIndex(MediaStore.Audio.Genres._ID);
				itemChecked.clear();
				for(int i=0;i<cursor.getCount();i++){
					itemChecked.add(i,-1);
				}
				if(cursor!=null && cursor.getCount()>0){
					int count=0;
				    cursor.moveToFirst();
				   do{
				     String name=cursor.getString(mGenreNameIndex);
				     if(name==null)
					    name="U";
				     else if(name.equals("<unknown>"))
					    name="U";
				     String ch = name.substring(0, 1);
				     ch = ch.toUpperCase(Locale.getDefault());
				     sections[count]=ch;
				     count++;
				   }while(cursor.moveToNext());
				}
			}
		}
				
		public void setPlyGenre(long genreid){
			mPlyGenre=genreid;
		}
		
		/**
		 * Flips one row. The count never drops below zero, and the header and select icon are
		 * refreshed through setSelectCount. Example: with 3 rows and 2 checked, checking the third
		 * gives a count of 3 and sets isselect to false.
		 */
		public void setItemChecked(int postion){
			if(itemChecked.get(postion)==-1){
				itemChecked.set(postion, postion);
				selectedCount++;
			}else{
				itemChecked.set(postion, -1);
				if(selectedCount!=0)
					selectedCount--;
			}
			isselect = selectedCount != getCount();
			setSelectCount(selectedCount);
			notifyDataSetChanged();
		}
		
		public ArrayList<Integer> getList() {
			return itemChecked;
		}
		
		/**
		 * Hiding the checkboxes clears all checks and re-arms select-all. The count is reset to
		 * zero whether the checkboxes are shown or hidden.
		 */
		public void showCheckBox(boolean isshow){
			this.isCheckBoxRequired=isshow;
			if(!isCheckBoxRequired){
				itemChecked.clear();
				for(int i=0;i<mGenreCursor.getCount();i++){
					itemChecked.add(i,-1);	
				}	
				isselect=true;
			}	
			selectedCount=0;
			setSelectCount(selectedCount);
			notifyDataSetChanged();
		}
		
		/**
		 * Alternates between checking every row, where entry i becomes i, and clearing every row,
		 * where entry i becomes -1, with the count set to match.
		 */
		public void selectoggle() {
			if (isselect) {
				isselect = false;
				itemChecked.clear();
				for (int i = 0; i < mGenreCursor.getCount(); i++) {
					itemChecked.add(i, i);
				}
				selectedCount = itemChecked.size();
			} else {
				isselect = true;
				itemChecked.clear();
				for (int i = 0; i < mGenreCursor.getCount(); i++) {
					itemChecked.add(i, -1);
				}
				selectedCount = 0;
			}
			notifyDataSetChanged();
			setSelectCount(selectedCount);
	    }
		
		public boolean isCheckBoxVisible(){
			return isCheckBoxRequired;
		}
		
		/**
		 * Moves the shared genre cursor to the row and reads its raw name, which may be null or
		 * "<unknown>". It returns "" when there is no cursor or no rows.
		 */
		public String getGenreName(int position){
			String genrename = "";
			if(mGenreCursor!=null && mGenreCursor.getCount()>0){
				mGenreCursor.moveToPosition(position);
				genrename=mGenreCursor.getString(mGenreNameIndex);
		    }
     	   return genrename;
		}

		/**
		 * When the activity is finishing, an incoming cursor is closed and treated as null.
		 * Passing the cursor already held does nothing; otherwise mGenreCursor and the indices are
		 * updated before CursorAdapter swaps the cursor and closes the old one.
		 */
		@Override
		public void changeCursor(Cursor cursor) {
			if (isFinishing() && cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (cursor != mGenreCursor) {
				mGenreCursor = cursor;
				getColumnIndices(cursor);
				super.changeCursor(cursor);
			}
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent){
			// The ViewHolder is stored in the view's tag, so bindView reaches its children without
			// further lookups.
			View v = super.newView(context, cursor, parent);
			ViewHolder vh = new ViewHolder();
	        vh.Genre = ((TextView) v.findViewById(R.id.title));
	        vh.nowPlaying=(ImageView) v.findViewById(R.id.nowplaying_indicator);
	        vh.ivcheckbox=(ImageView) v.findViewById(R.id.checkbox);
	        vh.icon=(ImageView) v.findViewById(R.id.icon);
	       vh.view=v.findViewById(R.id.bg);
		    v.setTag(vh);
		    return v;
		}
		
		@Override
		public void bindView(View v, Context context, Cursor cursor) {
				ViewHolder vh = (ViewHolder) v.getTag();          
		        String displayname = cursor.getString(mGenreNameIndex);
		        boolean unknown = (displayname == null || displayname.equals("<unknown>"));
		        if (unknown)
			      displayname = mUnknownGenre;
		       vh.Genre.setText(displayname);
		        final int index = cursor.getPosition();		       
		        if(isCheckBoxRequired){
		        	vh.ivcheckbox.setVisibility(View.VISIBLE);
		        	
		        	if(itemChecked.get(index)==index){
		        		vh.ivcheckbox.setImageResource(R.drawable.drw_checkbox_check);
		        	}else
		        		vh.ivcheckbox.setImageResource(R.drawable.drw_checkbox_uncheck);
		        	
		        }else{
		        	vh.ivcheckbox.setVisibility(View.GONE);
		        }	        
		        long genid=cursor.getLong(mGenreIDx);
		        if(mPlyGenre==genid)
		        	vh.nowPlaying.setVisibility(View.VISIBLE);
		        else
		        	vh.nowPlaying.setVisibility(View.INVISIBLE);
		      final File filetosave=ArtManager.getFileofArt(
		    		  ArtManager.GENRE_DIR,ArtManager.GENRE_ART+genid);
		       if(filetosave.exists()){
		    	   if(imageLoader.isInited()){
		    		    ImageView icon = vh.icon;
				        imageLoader.displayImage("file:///" + filetosave.getAbsolutePath(), 
				        		icon, options, null);
		    	   }
			   }else
			        vh.icon.setImageResource(R.drawable.ic_unknown_genre);
		}

		/**
		 * onQueryComplete feeds every finished genre query into initCursor; the token and cookie
		 * are ignored.
		 */
		@SuppressLint("HandlerLeak")
		class QueryHandler extends AsyncQueryHandler {
		    QueryHandler(ContentResolver res) {
		            super(res);
		    }
		    @Override
		    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		    	initCursor(cursor);
		    }
		}
		
		/**
		 * Each row has its own entry in sections, so a section index is returned as the row with
		 * the same index.
		 */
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
	 * Child views of a grid cell, looked up once in newView and reused by bindView.
	 */
	static class ViewHolder {
		  TextView Genre;
		  View view;
		  ImageView  nowPlaying,icon,ivcheckbox;
		  int position;
	}
	
}
