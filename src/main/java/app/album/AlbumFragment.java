package app.album;

import android.content.AsyncQueryHandler;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumQueryHandler;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

import java.util.ArrayList;

import app.browser.AlbumSongsFragment;

import app.dialog.ViewSortDialog;

import app.songlist2.MediaListFragment;

import app.query.QueryListener;

/*
 * Album browser
 */
public class AlbumFragment extends MediaListFragment implements AdapterView.OnItemClickListener
{
	private final String tag2 = "AlbumFragment";
	private AlbumAdapter adapter;
	private AsyncQueryHandler queryHandler;
	private GridView gridView;
	private Parcelable savedGridState;
	/**
	 * Values above zero mean the albums of one artist. This switches the preference keys, title,
	 * list type and back handling. -1 means all albums.
	 */
	private long artistId = -1;
	private long[] artistSongIds;
	private String artistName = "";

	/**
	 * Define keys according to calling parent fragment
	 */
	private String getScaleTypeKey()
	{
		// Each key getter picks an artist-specific or a global key, so the two browsers keep
		// separate settings.
		if (artistId > 0)
			return getString(R.string.artist_album_image_scale_type_key);
		else return getString(R.string.album_image_scale_type_key);
	}

	private String getGridCountKey()
	{
		if (artistId > 0)
			return getString(R.string.artist_album_grid_item_count_key);
		else return getString(R.string.album_grid_item_count_key);
	}

	private String getLandGridCountKey()
	{
		if (artistId > 0)
			return getString(R.string.artist_album_grid_item_land_count_key);
		else return getString(R.string.album_grid_item_land_count_key);
	}

	private String getSortOrderKey()
	{
		if (artistId > 0)
			return getString(R.string.artist_album_sort_order_key);
		else return getString(R.string.album_sort_order_key);
	}

	private String getSortOrderReverseKey()
	{
		if (artistId > 0)
			return getString(R.string.artist_album_sort_order_rev_key);
		else return getString(R.string.album_sort_order_rev_key);
	}

	private String getViewKey()
	{
		if (artistId > 0)
			return getString(R.string.artist_album_view_key);
		else return getString(R.string.album_view_key);
	}

	@Override
	public void onItemLongPressed(int position)
	{
		// handle long click as selection
		adapter.toggleSelection(position);
	}

	@Override
	public void onSelectModeChanged(boolean enabled)
	{
		adapter.setSelectionMode(enabled);
	}

	@Override
	public void selectAll()
	{
		adapter.toggleSelectAll();
	}

	private void onItemOptionsClick(View v)
	{
		View pView = (View) v.getParent();
		// The clicked button's parent must be a direct child of the GridView, or the cast fails.
		int pos = ((GridView) pView.getParent()).getPositionForView(pView);
		playAt(pos);
	}

	private void onGridItemClick(View v)
	{
		View pView = (View) v.getParent();
		int pos = ((GridView) pView.getParent()).getPositionForView(pView);
		if (selectMode)
			adapter.toggleSelection(pos);
		else
			showContextMenu(pos, v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		if (selectMode)
		{
			adapter.toggleSelection(pos);
		} else openAlbumSongs(id, adapter.getAlbumName(pos));
	}

	/**
	 * Setup grid view
	 */
	private void setupGrid(boolean reset)
	{
		final boolean listLayout = getViewType().equals("_list");
		// Set grid size if only grid layout
		int currentOrientation = getResources().getConfiguration().orientation;
		// List layout always uses one column. Grid reads the column count for the current
		// orientation.
		gridView.setNumColumns(listLayout ? 1 : currentOrientation == Configuration.ORIENTATION_LANDSCAPE ?
			getLandscapeGridColumns() : getPortraitGridColumns());

		// restore previous cursor (if config changed etc.)
		Cursor cursor = null;
		// Take the cursor before a reset replaces the adapter, so the new adapter can reuse it
		// without a new query.
		if (adapter != null)
		{
			cursor = adapter.getCursor();
		}
		// Save state of grid scroll before change mAdapter
		if (keepScroll)
			savedGridState = gridView.onSaveInstanceState();

		if (adapter == null || reset)
		{
			// The row layout is fixed here, so a view type change needs a reset.
			adapter = new AlbumAdapter(activity,
				listLayout ? R.layout.listrow_grid : R.layout.gridcell_common,
				null, // cursor
				new String[]{}, // from
				new int[]{}, // to
				0, this);

			adapter.setImageScaleType(getImageScaleType());
			// Set OnClickListener on inner buttons of grid tiles
			adapter.setOptionsClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onGridItemClick(v);
				}
			});
			// The play button goes to onItemOptionsClick, which starts playback at that position.
			adapter.setPlayClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onItemOptionsClick(v);
				}
			});

			// Setup Query listener, which gets result from another thread
			queryHandler = new AlbumQueryHandler(activity.getContentResolver(), new QueryListener()
			{
				@Override
				public void onQueryComplete(Cursor cursor)
				{
					// Restores the scroll saved before the query once the new rows are in, then
					// forgets it.
					onCursorLoaded(cursor);
					// Restore the saved list state
					if (savedGridState != null)
					{
						gridView.onRestoreInstanceState(savedGridState);
						savedGridState = null;
					}
				}

				@Override
				public void onQueryFailed()
				{
				}
			});

			// Reuses the cursor from the old adapter. Only without one is a query started.
			if (cursor == null)
				loadAlbums();
			else onCursorLoaded(cursor);
		} else // if adapter is not null
		{
			adapter.setFragment(this);
			// keepScroll forces a requery whose result restores the saved scroll. Otherwise only
			// the empty state is refreshed.
			if (keepScroll)
				loadAlbums();
			else updateEmptyState(cursor);
		}

		gridView.setAdapter(adapter); // Set adapter to list
		// Restore the saved grid state
		if (savedGridState != null && !keepScroll)
		{
			gridView.onRestoreInstanceState(savedGridState);
			// After a reset the saved state is kept, so the query result can restore it again.
			if (!reset)
				savedGridState = null;
		}
		// keepScroll applies to one setup call only.
		keepScroll = false;
	}

	/*
	 * Update empty layout and visibility of grid
	 */
	private void updateEmptyState(Cursor cursor)
	{
		// A null cursor counts as empty.
		showEmptyState(gridView,
			(cursor == null || cursor.getCount() == 0),
			null);
	}

	/*
	 * Open song list of the selected album
	 */
	private void openAlbumSongs(long id, String album)
	{
		AlbumSongsFragment fragment = new AlbumSongsFragment();
		if (artistId > 0)
			fragment.setArtistArguments(id, 19, album, artistId);
		else fragment.setArguments(id, 20, album);

		activity.replaceFragment(fragment, "album Songs");
	}

	@Override
	public void onHidden()
	{
		// Each hide rebuilds the adapter, so layout and scale settings are read again.
		super.onHidden();
		// Reset the adapter
		setupGrid(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_grid, container, false);
	}

	@Override
	public void reloadData()
	{
		loadAlbums();
	}

	@Override
	public void onAdapterChanged()
	{
		// Save the scroll state of the grid
		this.savedGridState = gridView.onSaveInstanceState();
	}

	@Override
	public void onListReady()
	{
		// Assume grid layout by default
		if (!getViewType().equals("_list"))
		{
			// set grid size according to current orientation
			this.savedGridState = this.gridView.onSaveInstanceState();
			// State saved before and restored after changing the column count keeps the scroll
			// position.
			int currentOrientation = getResources().getConfiguration().orientation;
			gridView.setNumColumns(currentOrientation == Configuration.ORIENTATION_LANDSCAPE ?
				getLandscapeGridColumns() : getPortraitGridColumns());

			if (this.savedGridState != null)
			{
				this.gridView.onRestoreInstanceState(this.savedGridState);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Save the scroll state of the grid
		this.savedGridState = this.gridView.onSaveInstanceState();
		// Read back under the same key in onActivityCreated.
		outState.putParcelable("state", savedGridState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Initiate list view
		gridView = view.findViewById(R.id.grid);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnItemClickListener(this);
		// Set fast scroll bar
		gridView.setFastScrollEnabled(false);
		// Set scroll bar fade duration to 0.5 sec
		gridView.setScrollBarFadeDuration(500);

		// Set scroller listener which enables fast scrolling only while scrolling
		gridView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			boolean scrolling = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Set on every onScroll call, so scrolling that starts during the delay keeps the
				// fast scroller shown.
				scrolling = true;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int state)
			{
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					scrolling = false;
					// Set time delay to fade duration
					Handler handler = new Handler();
					Runnable runnable = new Runnable()
					{
						@Override
						public void run()
						{
							hideFastScrollIfIdle();
						}
					};
					// The hide is delayed by the fade duration, 500 ms as set above.
					handler.postDelayed(runnable, gridView.getScrollBarFadeDuration());
				} else
				{
					gridView.setFastScrollEnabled(true);
				}
			}

			// Hide fast scroll when list is idle
			private void hideFastScrollIfIdle()
			{
				if (!scrolling)
				{
					gridView.setFastScrollEnabled(false);
				}
			}
		});
	}

	@Override
	public void onResumeHook()
	{
		adapter.setImageScaleType(getImageScaleType());
	}

	@Override
	public void refreshAdapter()
	{
		// set title and icons
		if (artistId > 0)
			setTitleText(artistName);
		else setTitleResource(R.string.tab_album);

		setActivityItem(R.drawable.vd_album);
		setViewMode(R.string.search_album_hint);
	}

	/*
	 * On activity created
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null)
		{
			savedGridState = savedInstanceState.getParcelable("state");
		}

		// Runs after savedGridState is restored, so setupGrid can apply it.
		setupGrid(false);
	}

	public void onCursorLoaded(Cursor cursor)
	{
		// load data without whole reset
		adapter.changeCursor(cursor);
		// Update the empty states
		updateEmptyState(cursor);
	}

	/**
	 * Get subtitle for the selected item
	 */
	@Override
	public String getSubtitle(int pos)
	{
		return adapter.getArtistName(pos);
	}

	public String getImageScaleType()
	{
		String[] imageScaleTypes = activity.getResources().getStringArray(R.array.image_scale_types);
		// Defaults to the first entry of the scale type array.
		return PreferenceUtils.getString(activity.getApplicationContext(), getScaleTypeKey(), imageScaleTypes[0]);
	}

	@Override
	public int getCount()
	{
		return adapter.getCount();
	}

	/**
	 * Get media file id of selected item
	 */
	@Override
	public long getMediaId(int pos)
	{
		return adapter.getItemId(pos);
	}

	/**
	 * Get the grid column count in portrait mode
	 */
	public int getPortraitGridColumns()
	{
		return PreferenceUtils.getInt(activity.getApplicationContext(), getGridCountKey(), PlayerUtils.getListSpan(activity));
	}

	/**
	 * Get title of the selected item
	 */
	@Override
	public String getItemTitle(int pos)
	{
		return adapter.getAlbumName(pos);
	}

	/**
	 * Get the grid column count in landscape mode
	 */
	public int getLandscapeGridColumns()
	{
		return PreferenceUtils.getInt(activity.getApplicationContext(), getLandGridCountKey(), PlayerUtils.getListSpan(activity));
	}

	/**
	 * Get id of parent artist, if applicable
	 */
	@Override
	public long getParentId()
	{
		return artistId;
	}

	/**
	 * Get song ids of selected albums (for selection mode)
	 */
	@Override
	public long[] getAllIds()
	{
		// Songs are concatenated in selection order with one query per album. An empty selection
		// gives an empty array.
		ArrayList<Long> mAllSongIdList = new ArrayList<>();
		ArrayList mSelectedAlbumIds = adapter.getSelectedIds();
		// Iterate through each Album Id and fetch the all song list
		for (int i = 0; i < mSelectedAlbumIds.size(); i++)
		{
			long mAlbumId = (long) mSelectedAlbumIds.get(i);
			long[] songIds = MusicUtils.getSongListForAlbum(getContext(), mAlbumId);
			// Traverse the song id list and add them to new all song list
			for (long songId : songIds)
				mAllSongIdList.add(songId);
		}
		// Transfer the Arraylist to simple array of longs
		long[] allSongIds = new long[mAllSongIdList.size()];
		for (int i = 0; i < mAllSongIdList.size(); i++)
		{
			allSongIds[i] = mAllSongIdList.get(i);
		}
		// Return the simple song id array
		return allSongIds;
	}

	/**
	 * Get sort order setting for a particular parent (global or an artist)
	 */
	public String getSortOrder()
	{
		// Stores the album column as the default the first time, so the key exists afterwards.
		if (!PreferenceUtils.contains(activity.getApplicationContext(), getSortOrderKey()))
			PreferenceUtils.putString(activity.getApplicationContext(), getSortOrderKey(), AlbumColumns.ALBUM);
		return PreferenceUtils.getString(activity.getApplicationContext(), getSortOrderKey(), AlbumColumns.ALBUM);
	}

	/**
	 * Get the song ids of selected item as long array
	 */
	@Override
	public long[] getIdsAt(int pos)
	{
		return MusicUtils.getSongListForAlbum(getContext(), getMediaId(pos));
	}

	@Override
	public void performItemAction(long actionId, int position)
	{

	}

	/**
	 * Get the list type of particular fragment
	 */
	@Override
	public int getListType()
	{
		if (artistId > 0)
			return 12;
		else return 2;
	}

	/**
	 * Get view type (Grid or List) for a particular parent (global or an artist)
	 */
	public String getViewType()
	{
		return PreferenceUtils.getString(activity.getApplicationContext(), getViewKey(), "_grid");
	}

	/**
	 * Get sort reverse of a particular parent (global or an artist)
	 */
	public boolean isSortReversed()
	{
		return PreferenceUtils.getBoolean(activity.getApplicationContext(), getSortOrderReverseKey(), false);
	}

	/*
	 * Reload the data
	 */
	@Override
	public void loadData()
	{
		adapter.notifyDataSetChanged();
	}

	/*
	 * Set ArtistSong ids
	 */
	public void setArtistSongIds(long[] artistSongIds)
	{
		this.artistSongIds = artistSongIds;
	}

	@Override
	public boolean handleBack()
	{
		if (super.handleBack())
			return true;
		else if (this.artistId > 0)
		{
			activity.navigateBack();
			return true;
		}

		return false;
	}

	/*
	 * Send the artist id
	 */
	public void setArtistId(long artistId)
	{
		this.artistId = artistId;
	}

	/*
	 * Send the artist name
	 */
	public void setArtistName(String name)
	{
		artistName = name;
	}

	/**
	 * Perform GlobalMenu actions
	 */
	@Override
	public boolean onGlobalMenuSelected(int id)
	{
		if (id == 23)
		{
			ViewSortDialog dialog = new ViewSortDialog();
			// Set action type
			dialog.setType(2);
			dialog.setSortOrderKey(getSortOrderKey());
			dialog.setReverseSortKey(getSortOrderReverseKey());
			dialog.setViewKey(getViewKey());
			dialog.setGridItemCountKey(getGridCountKey());
			dialog.setGridItemCountLandscapeKey(getLandGridCountKey());
			dialog.setArtworkScaleTypeKey(getScaleTypeKey());
			dialog.show(activity.getSupportFragmentManager(), "AlbumViewSortDialog");

			// Saved so a later setup or query result can restore the scroll.
			savedGridState = gridView.onSaveInstanceState();
			return false;
		}
		return super.onGlobalMenuSelected(id);
	}

	/**
	 * Query the albums, applying artist restriction and search filter
	 */
	public void loadAlbums()
	{
		// Cancels a token-0 query that has not started yet, so an older request does not replace
		// the newer result.
		queryHandler.cancelOperation(0);
		String sortOrder = getSortOrder();
		String sortOrder2;
		if (isSortReversed())
		{
			// Example: sort key "album" reversed gives "album COLLATE NOCASE DESC". NOCASE makes
			// the order ignore letter case.
			sortOrder2 = sortOrder + " COLLATE NOCASE DESC";
		} else
		{
			sortOrder2 = sortOrder + " COLLATE NOCASE ASC";
		}

		// _ID is needed by the cursor adapter for getItemId. Column order does not matter, since
		// the adapter looks columns up by name.
		String[] cols = new String[]{
			MediaColumns._ID,
			AlbumColumns.ALBUM,
			AlbumColumns.NUMBER_OF_SONGS,
			AlbumColumns.ARTIST
		};

		Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		StringBuilder where = new StringBuilder();
		where.append(AlbumColumns.ALBUM + " != ''");
		// Stays null unless a search filter adds bound arguments.
		String[] selectionArgs = null;

		// Restrict to the albums of this artist
		if (artistId > 0)
		{
			// If an id list is received for the artist as parameter,
			// prefer that over querying by the artist
			if (artistSongIds != null && artistSongIds.length > 0)
			{
				where.append(" AND " + MediaColumns._ID);
				where.append(" IN (");
				// Example: ids {5, 9} give "album != '' AND _id IN (5,9)". The length check above
				// keeps the trailing-comma removal from cutting into the text.
				for (long songId : artistSongIds)
				{
					where.append(songId);
					where.append(",");
				}
				// Delete the last comma
				where.deleteCharAt(where.length() - 1);
				// close braces
				where.append(")");
			} else
			{
				// From Android Q the albums table is filtered by artist_id. Earlier versions query
				// the artist's own albums URI instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					where.append(" AND artist_id = ").append(artistId);
				} else
					uri = MediaStore.Audio.Artists.Albums.getContentUri("external", artistId);
			}
		}

		// If user applied any search filter then add it to the selection
		if (!TextUtils.isEmpty(searchText))
		{
			// Example: "Beat" becomes "%beat%", bound to both placeholders instead of spliced into
			// the SQL.
			String pattern = "%" + searchText.toLowerCase() + "%";
			where.append(" AND (LOWER(" + AlbumColumns.ALBUM + ") LIKE ?");
			where.append(" OR LOWER(" + AlbumColumns.ARTIST + ") LIKE ? ) ");
			selectionArgs = new String[]{pattern, pattern};

			// Also sets the row highlighting. An empty string turns it off.
			adapter.setFilter(searchText);
		} else adapter.setFilter("");

		// Launch the query; the result is delivered to the query listener
		queryHandler.startQuery(0, null, uri, cols, where.toString(), selectionArgs, sortOrder2);
	}
}
