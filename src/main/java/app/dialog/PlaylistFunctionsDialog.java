/*
 * Hosts several playlist tasks in one dialog fragment, chosen by type: a picker that adds songs to
 * a listed playlist or opens a naming dialog, a naming dialog for create, rename, overwrite or
 * add, and rule editors for the rated-songs and recently-added playlists. onCreate captures the
 * host activity and restores saved fields. onCreateDialog returns the rule editors directly; for
 * the other types it loads the playlist list on a worker thread, then shows the picker or naming
 * dialog on the UI thread. Playlist writes run on worker threads and report through showToast,
 * which posts back to the UI thread. playlistName, oldPlaylistName, renameExisting and songIds are
 * shared by the text watcher, updateButtons and the save paths, and go into the instance state
 * bundle.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

import app.adapter.AlertListAdapter;
import app.adapter.RadioPopupAdapter;
import app.playlist.PlaylistEntry;
import app.playlist.PlaylistRepository;
import app.playlist.members.SongRepository;
import table.ColumnTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaylistFunctionsDialog extends BaseDialog 
{
	private final String logTag = "PlaylistFunctionsDialog";
	private static final float ratingNone = 0.0f;
	private static final float ratingHigh = 5.0f;
	/**
	 * ratingNames and ratingValues are parallel arrays indexed by spinner position; for example,
	 * position 3 shows "1.5" and stores 1.5f.
	 */
	private static final String[] ratingNames = {"0.0","0.5","1","1.5","2","2.5","3","3.5","4","4.5","5"};
	private static final float[] ratingValues = {ratingNone,0.5f,1.0f,1.5f,2,2.5f,3,3.5f,4,4.5f,ratingHigh};
	
	/**
	 * Values for setType. Type 0 is also the default, so a dialog whose type was never set shows
	 * the playlist picker.
	 */
	public static final int playlistTypeCreateAndAdd	= 0;
	public static final int playlistTypeCreateCurrent		= 1;
	public static final int playlistTypeRated					= 2;
	public static final int playlistTypeRecent				= 3;
	
	/**
	 * Held per instance and set in onCreate. Worker threads use it for context, toasts and
	 * broadcasts.
	 */
	private FragmentActivity hostActivity;
	/**
	 * The alert most recently built or shown. updateButtons reads its buttons and
	 * onSaveInstanceState cancels it.
	 */
	private AlertDialog dialog;
	
	/**
	 * Set by setRenameTarget. It sends the create path to renaming instead and changes the button
	 * labels.
	 */
	public boolean renameExisting = false;
	private long[] songIds;
	
	private int type = 0;
	/**
	 * Week count last chosen in the recently-added spinner; stored in preferences on Save.
	 */
	private int weeks;
	private String playlistName = "";
	private String oldPlaylistName = "";
	
	/**
	 * True when the comparison spinner is at position 0, the less-than entry.
	 */
	private boolean lessThan = false;
	private float rating = ratingNone;
	private RadioPopupAdapter lessThanAdapter;
	private RadioPopupAdapter ratingAdapter;
	    
	/**
	 * Raw list holding the strings "1" through "52", refilled by buildRecentlyAddedDialog.
	 */
	private ArrayList weekSpinnerList = new ArrayList();
	/**
	 * Filled on a worker thread in onCreateDialog, with an empty list used when the repository
	 * returns null. The picker, naming and save paths read it after that.
	 */
	private List<PlaylistEntry> playlists;
	
	/**
	 * Runs the insert off the UI thread and toasts the count. A count of 0 shows the
	 * already-present message instead.
	 */
	private void addSongsToPlaylistAsync(final Context context,final long[] songIds,final PlaylistEntry entry)
	{
		Thread thread = new Thread(new Runnable()
		{
			int out = 0;
			
			@Override
			public void run()
			{
				out = SongRepository.addSongsToPlaylist(context,songIds,entry.getId());
				
				if(out == 0)
				{
					showToast(context.getString(R.string.songs_already_present_in_playlist));
				}
				else
				{
					showToast(out+" "+context.getString(R.string.songs_added_to)+" "+entry.getName());
				}
			}
		});
		
		thread.start();
	}
	
	/**
	 * Runs on a worker thread from the naming dialog's create button. Names are matched
	 * case-insensitively against the loaded playlists. A match on the entered name leads to the
	 * overwrite or save-into-existing branch. With no match, the old playlist is renamed when
	 * renameExisting is set; otherwise a new playlist is created.
	 */
	private void savePlaylist()
	{
		boolean create = true;
		
		long oldPlaylistId = -1;
		long newPlaylistId = -1;
		
		//look up the ids of the entered and the old playlist name
		for(PlaylistEntry p : playlists)
		{
			// The entered name is tested first. If the entered and old names match the same entry,
			// only newPlaylistId is set for it.
			if(p.getName().equalsIgnoreCase(playlistName))
			{
				newPlaylistId = p.getId();
				create = false;
			}
			
			else if(p.getName().equalsIgnoreCase(oldPlaylistName))
			{
				oldPlaylistId = p.getId();
			}
		}
		
		if(!create)
		{
			//overwrite: drop the existing playlist and give the old one its name
			if(oldPlaylistId > 0)
			{
				PlaylistRepository.deletePlaylist(hostActivity,newPlaylistId);
				PlaylistRepository.recordPlay(hostActivity,oldPlaylistId,playlistName);
			}
			
			else addSongsToPlaylist(newPlaylistId,playlistName,songIds);
		}
		
		else if(renameExisting)
		{
			// Copied into a final local so the anonymous Runnable can capture it.
			final long matchedPlaylistId = oldPlaylistId;
			
			Thread thread = new Thread(new Runnable() 
			{
				@Override
				public void run()
				{
					// The boolean result decides between the renamed and rename-failed toasts.
					if(PlaylistRepository.recordPlay(hostActivity,matchedPlaylistId,playlistName))
					{
						showToast(hostActivity.getString(R.string.playlist_renamed));
					}
					
					else 
					{
						showToast(hostActivity.getString(R.string.playlist_renamed_failed));
					}
				}
			});
			
			thread.start();
		}
		
		else createPlaylistWithSongs(playlistName,songIds);
	}
	
	/**
	 * Creates the playlist with the given ids, toasts the inserted count, then sends the playlist
	 * reload broadcast.
	 */
	private void createPlaylistWithSongs(String name,long[] ids)
	{
		int inserted = PlaylistRepository.createPlaylist(hostActivity,name,ids);
		showToast(inserted+" "+hostActivity.getString(R.string.songs_added_to)+" "+name);
		hostActivity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.playlistreload"));
	}
	
	/**
	 * Runs on a worker thread from the naming dialog's add-to button. name takes the stored
	 * spelling of the matched playlist, so the toast shows the playlist's own casing even if the
	 * user typed it differently.
	 */
	private void addToExistingPlaylist()
	{
		String name = "";
		long playlistId = -1;
		long oldPlaylistId = -1;
		
		//look up the ids of the entered and the old playlist name
		for(PlaylistEntry p : playlists)
		{
			if(p.getName().equalsIgnoreCase(playlistName))
			{
				playlistId = p.getId();
				name = p.getName();
			}
			
			else if(p.getName().equalsIgnoreCase(oldPlaylistName))
			{
				oldPlaylistId = p.getId();
			}
		}
		
		int inserted = 0;
		
		// Outside rename mode, songIds go into the playlist whose name was typed.
		if(oldPlaylistName.isEmpty())
		{
			inserted = SongRepository.addSongsToPlaylist(hostActivity,songIds,playlistId);
		}
		
		else 
		{
			inserted = PlaylistRepository.removeSongFromPlaylist(hostActivity,oldPlaylistId,playlistId);
		}
		
		// As in addSongsToPlaylistAsync, a count of 0 gets the already-present message.
		if(inserted == 0)
		{
			showToast(hostActivity.getString(R.string.songs_already_present_in_playlist));
		}
		
		else showToast(inserted+" "+hostActivity.getString(R.string.songs_added_to)+" "+name);
	}
	
	/**
	 * Saves the ids into an existing playlist by id, then toasts and broadcasts the same way
	 * createPlaylistWithSongs does.
	 */
	private void addSongsToPlaylist(long playlistId,String playlistName,long[] ids)
	{
		int added = PlaylistRepository.savePlaylist(hostActivity,playlistId,playlistName,ids);
		
		showToast(added+" "+hostActivity.getString(R.string.songs_added_to)+" "+playlistName);
		hostActivity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.playlistreload"));
	}
	
	/**
	 * Builds the rated-songs rule editor: a comparison spinner and a rating spinner, both preset
	 * from preferences. The choices are written back only when Save is pressed.
	 */
	private AlertDialog buildRatedSongsDialog()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(hostActivity);
		builder.setTitle(R.string.rated_songs);
		builder.setIcon(R.drawable.vd_playlist_rated);
		
		View view = LayoutInflater.from(hostActivity).inflate(R.layout.alertdialog_ratedsongs_rule,null);
		
		ArrayList<String> ratedList = new ArrayList<String>(Arrays.asList(ratingNames));
		
		ratingAdapter = new RadioPopupAdapter(hostActivity,R.layout.view_popuplist_row, R.id.menu_title, ratedList);
		ratingAdapter.setDropDownViewResource(R.layout.view_popup_down);
		
		String[] s = {getString(R.string.less_then),getString(R.string.greater_then)};
		
		ArrayList<String> stringList = new ArrayList<String>(Arrays.asList(s));
		
		lessThanAdapter = new RadioPopupAdapter(hostActivity,R.layout.view_popuplist_row, R.id.menu_title, stringList);
		lessThanAdapter.setDropDownViewResource(R.layout.view_popup_down);
		
		Spinner spinner = view.findViewById(R.id.sp_ratedsongs);
		Spinner spinner2 = view.findViewById(R.id.sp_ratedsongs_rating);
		
		int idx = 0;
		int idx2 = 0;
		
		// Finds the stored rating's position by exact float comparison. A value with no match
		// leaves position 0 (0.0); a stored 2.5, for example, matches index 5.
		for(int i = 0;i < ratingValues.length;i++)
		{
			if(ratingValues[i] == PreferenceUtils.getFloat(hostActivity,getString(R.string.rated_songs_rating_key), 0))
			{
				idx2 = i;
				break;
			}
		}
		
		// A stored true maps to position 0 (less-than); false or a missing value maps to position
		// 1 (greater-than). This matches the listener, which sets lessThan when pos is 0.
		idx = PreferenceUtils.getBoolean(hostActivity,getString(R.string.rated_songs_LG_key),false) == false ? 1 : 0;
		
		// The adapters track their own selected position for the radio marks, so both the adapter
		// and the spinner are given the index.
		lessThanAdapter.setSelectedPosition(idx);
		ratingAdapter.setSelectedPosition(idx2);
		lessThanAdapter.setShowRadio(true);
		ratingAdapter.setShowRadio(true);
		
		spinner.setAdapter(lessThanAdapter);
		spinner2.setAdapter(ratingAdapter);
		
		spinner.setSelection(idx);
		spinner2.setSelection(idx2);
		
		spinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> array, View row, int pos, long id) 
			{
				lessThan = pos == 0 ? true : false;
				lessThanAdapter.setSelectedPosition(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> array, View row, int pos, long id) 
			{
				rating = ratingValues[pos];
				ratingAdapter.setSelectedPosition(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		builder.setPositiveButton(getString(R.string.save),new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// Both preferences are stored on the UI thread before the worker thread starts the
				// rebuild and broadcast.
				PreferenceUtils.putBoolean(hostActivity,hostActivity.getString(R.string.rated_songs_LG_key),lessThan);
				PreferenceUtils.putFloat(hostActivity,getString(R.string.rated_songs_rating_key),rating);
				
				Thread thread = new Thread(new Runnable() 
				{
					public void run() 
					{
						PlaylistRepository.updateRatedSongs(hostActivity);
						hostActivity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.reload"));
					}
				});
				
				thread.start();
			}
		});
		
		builder.setNegativeButton(getString(R.string.cancel),null);
		
		builder.setView(view);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}
	
	/**
	 * Builds the recently-added rule editor: a spinner of week counts from 1 to 52, preset from
	 * preferences and applied on Save.
	 */
	private AlertDialog buildRecentlyAddedDialog()
	{
		// Cleared first so building the dialog again does not append a second set of entries.
		weekSpinnerList.clear();
		
		for(int i = 0; i < 52;i++)
		{
			weekSpinnerList.add(String.valueOf(i + 1));
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
		builder.setTitle(R.string.recent_setime);
		builder.setIcon(R.drawable.vd_playlist_recent);
			
		View view = LayoutInflater.from(hostActivity).inflate(R.layout.alertdialog_recently_added_rules,null);
		Spinner spinner = view.findViewById(R.id.np_recent_time);
		
		RadioPopupAdapter adapter = new RadioPopupAdapter(hostActivity,R.layout.view_popuplist_row,R.id.menu_title,weekSpinnerList);
		adapter.setDropDownViewResource(R.layout.view_popup_down);
		spinner.setAdapter(adapter);
		
		spinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> array, View arg1,int position, long arg3)
			{
				// Entries are the strings "1" to "52", so position p gives p + 1 weeks.
				weeks = Integer.parseInt((String)weekSpinnerList.get(position));
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> array) 
			{
				weeks = Integer.parseInt((String)weekSpinnerList.get(0));
			}
		});
		
		// The stored week count minus one is the spinner position; for example, 4 weeks gives
		// index 3. With nothing stored, 1 week is used.
		int spinnerIndex = PreferenceUtils.getInt(hostActivity,getString(R.string.resent_added_key),1) - 1;
		spinner.setSelection(spinnerIndex);
		
		builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
				// Stores the count the spinner listener last recorded, then refreshes on a worker
				// thread.
				PreferenceUtils.putInt(hostActivity,getString(R.string.resent_added_key),weeks);
				
				Thread thread = new Thread(new Runnable() 
				{
					@Override
					public void run() 
					{
						SongRepository.refreshSmartPlaylist(hostActivity,4L,"RECENTLY_ADDED");
						PlaylistRepository.addRecentlyAdded(hostActivity);
						
						hostActivity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.reload"));
					}
				});
				
				thread.start();
			}
		});
		
		builder.setNegativeButton(getString(R.string.cancel),null);
		
		builder.setView(view);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}
	
	/**
	 * Posts the toast to the UI thread, so worker threads can report results through it.
	 */
	private void showToast(final String message)
	{
		hostActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				PlayerUtils.showToast(hostActivity,message,true);
			}
		});
	}
	
	/**
	 * Sets the naming dialog's buttons from the trimmed name. An empty name disables the positive
	 * button. A name that matches a listed playlist turns it into Overwrite and shows the add-to
	 * button, unless a rename keeps the old name, which disables it. Otherwise it reads Rename or
	 * Create.
	 */
	private void updateButtons()
	{
		Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button button2 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		
		// The add-to button stays hidden unless the name matches a listed playlist.
		button2.setVisibility(View.GONE);
		
		if(playlistName.isEmpty()) button.setEnabled(false);
		
		else 
		{
			button.setEnabled(true);
			boolean plaExists = false;
			
			// Guarded because the list is filled by a worker thread.
			if(playlists != null)
			{
				for(PlaylistEntry p : playlists)
				{
					if(p.getName().equalsIgnoreCase(playlistName))
					{
						plaExists = true;
						break;
					}
				}
			}
			
			if(plaExists)
			{
				if(renameExisting && playlistName.equalsIgnoreCase(oldPlaylistName))
				{
					button.setEnabled(false);
					button.setText(getString(R.string.rename));
				}
				
				else
				{
					button2.setVisibility(View.VISIBLE);
					button.setText(getString(R.string.overwrite));
				}
			}
			
			else if(renameExisting) button.setText(getString(R.string.rename));
			else button.setText(getString(R.string.create));
		}
	}
	
	/**
	 * Fills the template with 1, then keeps raising the number until no playlist matches the name
	 * case-insensitively. For example, with playlists named from 1 and 2, the scan moves to 2 and
	 * then to 3, and a later pass with no match returns the name for 3.
	 */
	public String defaultPlaylistName(Activity activity)
	{
		String template = activity.getString(R.string.new_playlist_name_template);
		String defaultName = String.format(template, 1);
		
		// Needs playlists to be loaded. An empty list returns the name for 1 directly.
		if(playlists.isEmpty()) return defaultName;
		
		else
		{
			int nameNumber = 2;
			boolean unique = false;
			
			try 
			{
				//count up until no playlist has the name
				while(unique == false)
				{
					unique = true;
					
					for(PlaylistEntry entry : playlists)
					{
						if(entry.getName().equalsIgnoreCase(defaultName))
						{
							unique = false;
							defaultName = String.format(template, nameNumber);
							nameNumber += 1;
						}
					}
				}
			}
			
			catch(Exception e) 
			{
				// If the repeated format call throws, the exception is logged and the last
				// candidate is returned.
				DebugLog.logException(e);
			}
			
			return defaultName;
		}
	}
	
	public void setSongIds(long[] ids)
	{
		songIds = ids;
	}
	
	/**
	 * Switches to rename mode. The name field starts with the current name, and oldPlaylistName
	 * lets the save paths find the playlist being renamed.
	 */
	public void setRenameTarget(String targetPlaylistName)
	{
		this.playlistName = targetPlaylistName;
		this.oldPlaylistName = targetPlaylistName;
		this.renameExisting = true;
	}
	
	/**
	 * Must be called before the dialog is shown, because onCreateDialog branches on this value.
	 */
	public void setType(int type)
	{
		this.type = type;
	}
	
	/**
	 * Lists a create-new-playlist row at position 0, followed by each loaded playlist, so row n
	 * maps to playlists.get(n - 1).
	 */
	public void showPlaylistPicker()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity,R.style.EPlayer_AlertDialog);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				if(isAdded()) dismiss();
			}
		});
		
		AlertListAdapter alertAdapter = new AlertListAdapter(hostActivity,null,1);
		ColumnTable model = new ColumnTable();
		
		model.add(hostActivity.getString(R.string.create_new_playlist),R.drawable.vd_playlist_add, 0);
		
		for(int i = 0;i < playlists.size();i++)
		{
			model.add(playlists.get(i).getName(),R.drawable.vd_user_playlist,i * -1);
		}
		
		builder.setTitle(R.string.add_to_playlist);
		alertAdapter.setModel(model);
		
		builder.setAdapter(alertAdapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0,int which)
			{
				// Row 0 shows a new fragment in create-current mode with the same song ids, then
				// dismisses this fragment.
				if(which == 0)
				{
					PlaylistFunctionsDialog dialog = new PlaylistFunctionsDialog();
					dialog.setType(PlaylistFunctionsDialog.playlistTypeCreateCurrent);
					dialog.setSongIds(songIds);
					
					dialog.show(hostActivity.getSupportFragmentManager(),"CREATE_PLAYLIST_DIALOG");
					PlaylistFunctionsDialog.this.dismiss();
				}
				
				else 
				{
					// For example, tapping row 3 adds the songs to playlists.get(2).
					addSongsToPlaylistAsync(hostActivity,songIds,playlists.get(which-1));
				}
			}
		});
		
		// Kept so onSaveInstanceState can cancel the shown picker.
		dialog = builder.show();
	}
	
	/**
	 * Shows the name entry dialog used to create, rename, overwrite or add to a playlist. A text
	 * watcher keeps playlistName trimmed and updateButtons in step with each edit.
	 */
	public void showPlaylistNameDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity,R.style.EPlayer_AlertDialog);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				if(isAdded()) dismiss();
			}
		});
		
		// A non-empty old name means rename mode, so the dialog gets the rename title.
		if(!oldPlaylistName.isEmpty()) builder.setTitle(R.string.rename);
		
		View view = View.inflate(hostActivity, R.layout.alertdialog_create_playlist, null);
		final EditText nameEditText  = view.findViewById(R.id.playlist);
		
		// An empty name gets a unique default; a rename target keeps its current name.
		if(playlistName.isEmpty()) playlistName = defaultPlaylistName(hostActivity);
		nameEditText.setText(playlistName);
		nameEditText.setSelection(playlistName.length());
		
		builder.setView(view);
	
		builder.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog,int which) 
			{
				// The name is read again at click time, because the worker thread's save reads
				// playlistName.
				playlistName = nameEditText.getText().toString().trim();
				
				Thread thread = new Thread(new Runnable() 
				{
					@Override
					public void run() 
					{
						savePlaylist();
					}
				});
				
				thread.start();
			}
		});
		
		builder.setNegativeButton(getString(R.string.cancel),null);
		
		builder.setNeutralButton(getString(R.string.add_to), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Same as the create button, but the worker adds the songs to the named playlist.
				playlistName = nameEditText.getText().toString().trim();
				
				Thread thread = new Thread(new Runnable() 
				{
					@Override
					public void run() 
					{
						addToExistingPlaylist();
					}
				});
				
				thread.start();
			}
		});
		
		dialog = builder.create();
		
		// Attached after setText, so filling in the preset name does not call updateButtons before
		// the dialog is shown and its buttons exist.
		nameEditText.addTextChangedListener(new TextWatcher()
		{	
			@Override
			public void onTextChanged(CharSequence s, int start,int before,int count)
			{
				playlistName = nameEditText.getText().toString();
				playlistName = playlistName.trim();
				
				updateButtons();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0,int arg1,int arg2,int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		
		dialog.show();
		nameEditText.requestFocus();
		// Runs after show so getButton returns the buttons. It sets the first label and enabled
		// state for the preset name.
		updateButtons();
	}
	
	/**
	 * Saves the fields needed to rebuild the dialog, then cancels the current alert. After
	 * recreation, onCreateDialog builds it again from the restored type.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		bundle.putLongArray("ids",songIds);
		bundle.putInt("type",type);
		bundle.putInt("week",weeks);
		bundle.putString("playlistName",playlistName);
		bundle.putString("oldPlaylistName",oldPlaylistName);
		bundle.putBoolean("renameExistingPlaylist",renameExisting);
		
		super.onSaveInstanceState(bundle);
		
		if(dialog != null) dialog.cancel();
	}
	
    /**
     * The rated and recent types return their editor directly. The other types get a base dialog
     * with a transparent window background, returned at once while the playlists load on a worker
     * thread. The picker or naming alert is then built and shown separately on the UI thread.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	Dialog dialog = super.onCreateDialog(savedInstanceState);
    	Window window = dialog.getWindow();
    	
    	if(window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	
    	if(type == playlistTypeRated) return buildRatedSongsDialog();
    	
    	else if(type == playlistTypeRecent) return buildRecentlyAddedDialog();
    	
    	new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				playlists = PlaylistRepository.getPlaylists(hostActivity);
				
				// A null result becomes an empty list so the picker, defaultPlaylistName and the
				// save loops can iterate it.
				if(playlists == null) playlists = new ArrayList<PlaylistEntry>();
				
				hostActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Posted to the UI thread because both methods build and show views.
						if(type == playlistTypeCreateAndAdd) showPlaylistPicker();
						else if(type == playlistTypeCreateCurrent) showPlaylistNameDialog();
					}
				});
			}
		}).start();
    	
    	return dialog;
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		// Sets the host before any dialog is built.
		hostActivity = getActivity();
		
		if(savedInstanceState != null)
        {
            songIds = savedInstanceState.getLongArray("ids");
            // The defaults match the field initializers, so a missing key behaves like a fresh
            // instance.
            type = savedInstanceState.getInt("type",0);
            weeks = savedInstanceState.getInt("week",0);
            playlistName = savedInstanceState.getString("playlistName","");
            oldPlaylistName = savedInstanceState.getString("oldPlaylistName","");
            renameExisting = savedInstanceState.getBoolean("renameExistingPlaylist",false);
        }
	}
}
