/*
 * Shows device artists from MediaStore in a GridView that acts as a multi-column grid or a
 * single-column list, querying asynchronously and handing each result cursor to ArtistAdapter.
 * Preferences decide view mode, column counts per orientation, sort order and artwork scale type,
 * and the sort dialog is given the same keys. setupGrid builds or reuses the adapter and query
 * handler, while savedState carries the grid's scroll position across re-queries, rebuilds and
 * instance saves. Tapping an artist opens its albums or its songs. In selection mode, taps and
 * long presses toggle selection in the adapter, and getAllIds expands the selected artists into
 * song ids.
 */
package app.artist;

import android.content.AsyncQueryHandler;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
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

import app.album.AlbumFragment;
import app.browser.AlbumSongsFragment;
import app.dialog.ViewSortDialog;
import app.songlist2.MediaListFragment;

import app.query.QueryListener;

public class ArtistGridFragment extends MediaListFragment implements
    AdapterView.OnItemClickListener {

    private ArtistAdapter adapter;
    private AsyncQueryHandler queryHandler;
    private Parcelable savedState;
    private GridView gridView;

    private String getScaleTypeKey() {
        return getString(R.string.artist_image_scale_type_key);
    }

    private String getGridItemCountKey() {
        return getString(R.string.artist_grid_item_count_key);
    }

    private String getLandGridItemCountKey() {
        return getString(R.string.artist_grid_item_land_count_key);
    }

    private String getSortOrderKey() {
        return getString(R.string.artist_sort_order_key);
    }

    private String getSortOrderReverseKey() {
        return getString(R.string.artist_sort_order_rev_key);
    }

    private String getViewKey() {
        return getString(R.string.artist_view_key);
    }

    /**
     * Finds the row from the button's parent, which is assumed to be a direct child of the
     * GridView. In selection mode this toggles the row; otherwise it opens the context menu.
     */
    private void onItemCheckClick(View v) {
        final View container = (View) v.getParent();
        final int position = ((GridView) container.getParent()).getPositionForView(container);
        if (selectMode) adapter.toggleSelection(position);
        else showContextMenu(position, v);
    }

    /**
     * Despite its name, this handles the play button: it plays the artist at the clicked row.
     */
    private void onItemOptionsClick(View v) {
        final View container = (View) v.getParent();
        final int position = ((GridView) container.getParent()).getPositionForView(container);
        playAt(position);
    }

    private void setupGrid(boolean isOrientationChange) {
        final boolean isListMode = getViewMode().equals("_list");
        final int orientation = getResources().getConfiguration().orientation;
        // List mode always uses one column; grid mode picks the count for the current orientation.
        gridView.setNumColumns(isListMode ? 1 :
            orientation == Configuration.ORIENTATION_LANDSCAPE ?
                getLandGridColumnCount() : getGridColumnCount());

        Cursor prevCursor = null;
        if (adapter != null) prevCursor = adapter.getCursor();

        // Captures the scroll position before a re-query, so onQueryComplete can restore it once
        // data arrives.
        if (keepScroll) {
            savedState = gridView.onSaveInstanceState();
        }

        // A new adapter is built on the first call or on a rebuild request, because the row layout
        // and list mode are fixed at construction.
        if (adapter == null || isOrientationChange) {
            adapter = new ArtistAdapter(
                activity,
                isListMode ? R.layout.listrow_grid : R.layout.gridcell_common,
                null,
                new String[]{},
                new int[]{},
                0,
                this
            );
            // Scale type and listeners are set before setAdapter, so the first newView already
            // attaches them.
            adapter.setScaleType(getImageScaleType());
            adapter.setOptionsClickListener(this::onItemCheckClick);
            adapter.setPlayClickListener(this::onItemOptionsClick);
            queryHandler = new AlbumQueryHandler(
                activity.getContentResolver(),
                new QueryListener() {
                    @Override
                    public void onQueryComplete(Cursor cursor) {
                        swapCursor(cursor);
                        // Scroll state is restored only after the new cursor is bound, then
                        // cleared so it is not reused.
                        if (savedState != null) {
                            gridView.onRestoreInstanceState(savedState);
                            savedState = null;
                        }
                    }

                    @Override
                    public void onQueryFailed() {
                    }
                }
            );
            // Reuses the previous adapter's cursor when there is one, avoiding a new query.
            if (prevCursor == null) queryArtists();
            else swapCursor(prevCursor);
        } else {
            // Reuses the existing adapter and re-points it at this fragment instance.
            adapter.setFragment(this);
            if (keepScroll) queryArtists();
            else updateEmptyView(prevCursor);
        }

        gridView.setAdapter(adapter);
        // Restored immediately only when no re-query is pending. On a rebuild savedState is kept,
        // so a later query completion can apply it again.
        if (savedState != null && !keepScroll) {
            gridView.onRestoreInstanceState(savedState);
            if (!isOrientationChange) savedState = null;
        }
        // keepScroll applies to one setup only.
        keepScroll = false;
    }

    private void updateEmptyView(Cursor cursor) {
        showEmptyState(gridView, cursor == null || cursor.getCount() == 0, null);
    }

    /**
     * Opens the album list when the artist has more than one album and the show-albums preference,
     * default true, is on. Otherwise it opens the song list directly.
     */
    private void openArtist(int pos, long id, String artistName) {
        int albumCount = adapter.getAlbumCount(pos);
        boolean showAlbums = PreferenceUtils.getBoolean(
            activity,
            getString(R.string.artist_show_albums_key),
            true);
        if (albumCount > 1 && showAlbums) {
            final AlbumFragment albumFragment = new AlbumFragment();
            albumFragment.setArtistId(id);
            // Song ids are de-duplicated before being handed to the album fragment.
            long[] artistSongs = PlayerUtils.uniqueIds(
                MusicUtils.queryArtistSongs(
                    activity,
                    id));
            albumFragment.setArtistSongIds(artistSongs);
            albumFragment.setArtistName(artistName);
            activity.replaceFragment(albumFragment, "artist albums");
        } else {
            final AlbumSongsFragment songsFragment = new AlbumSongsFragment();
            songsFragment.setArguments(id, 18, artistName);
            activity.replaceFragment(songsFragment, "artist Songs");
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
        // Rebuilds the adapter and grid, since the view mode or layout may have changed while
        // hidden.
        setupGrid(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null makes the adapter close its current cursor.
        if (adapter != null) adapter.changeCursor(null);
    }

    @Override
    public void reloadData() {
        queryArtists();
    }

    @Override
    public void onAdapterChanged() {
        savedState = gridView.onSaveInstanceState();
    }

    @Override
    public void selectAll() {
        adapter.toggleSelectAll();
    }

    @Override
    public void onItemLongPressed(int position) {
        adapter.toggleSelection(position);
    }

    @Override
    public void onSelectModeChanged(boolean newMode) {
        adapter.setSelectionMode(newMode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "state" and read back in onActivityCreated.
        savedState = gridView.onSaveInstanceState();
        outState.putParcelable("state", savedState);
    }

    @Override
    public void onListReady() {
        // Only grid mode needs new column counts; the scroll position is saved first and restored
        // after the change.
        if (!getViewMode().equals("_list")) {
            savedState = gridView.onSaveInstanceState();
            final int orientation = getResources().getConfiguration().orientation;
            gridView.setNumColumns(orientation == Configuration.ORIENTATION_LANDSCAPE ?
                getLandGridColumnCount() : getGridColumnCount());

            if (savedState != null)
                gridView.onRestoreInstanceState(savedState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = view.findViewById(R.id.grid);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnItemClickListener(this);
        // disable fast scroll, it is enabled while scrolling
        gridView.setFastScrollEnabled(false);
        gridView.setScrollBarFadeDuration(500);
        // track whether scrolling is in progress
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean scrolling = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // if not scrolling then disable fast scroll after delay
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrolling = false;
                    // Waits the fade duration (500 ms) and disables fast scroll only if no
                    // onScroll call set scrolling back to true in the meantime.
                    new Handler().postDelayed(() -> {
                        if (!scrolling) gridView.setFastScrollEnabled(false);
                    }, gridView.getScrollBarFadeDuration());
                } else gridView.setFastScrollEnabled(true);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                scrolling = true;
            }
        });
    }

    @Override
    public void onResumeHook() {
        // Picks up a scale type that may have changed in the sort dialog.
        adapter.setScaleType(getImageScaleType());
    }

    @Override
    public void refreshAdapter() {
        setTitleResource(R.string.tab_artist);
        setActivityItem(R.drawable.vd_artist);
        setViewMode(R.string.search_artist_hint);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the scroll state saved in onSaveInstanceState before the grid is built.
        if (savedInstanceState != null)
            savedState = savedInstanceState.getParcelable("state");
        // Runs after onViewCreated has set gridView, which setupGrid requires.
        setupGrid(false);
    }

    public void swapCursor(Cursor c) {
        adapter.changeCursor(c);
        updateEmptyView(c);
    }

    public String getImageScaleType() {
        // Defaults to the first entry of the image_scale_types array.
        return PreferenceUtils.getString(
            activity.getApplicationContext(), getScaleTypeKey(),
            activity.getResources().getStringArray(R.array.image_scale_types)[0]);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public long getMediaId(int pos) {
        return adapter.getItemId(pos);
    }

    public int getGridColumnCount() {
        // Falls back to PlayerUtils.getListSpan when no count is stored; the landscape getter
        // below does the same.
        return PreferenceUtils.getInt(
            activity.getApplicationContext(), getGridItemCountKey(), PlayerUtils.getListSpan(activity));
    }

    @Override
    public String getItemTitle(int pos) {
        return adapter.getArtist(pos);
    }

    public int getLandGridColumnCount() {
        return PreferenceUtils.getInt(
            activity.getApplicationContext(),
            getLandGridItemCountKey(), PlayerUtils.getListSpan(activity));
    }

    @Override
    public long[] getAllIds() {
        // Concatenates the songs of each selected artist in selection order; songs are not
        // de-duplicated across artists.
        final ArrayList<Long> allSongIds = new ArrayList<>();
        final ArrayList selectedArtists = adapter.getSelectedIds();
        for (int i = 0; i < selectedArtists.size(); ++i) {
            final long[] songId = MusicUtils.getSongListForArtist(getContext(),
                (long) selectedArtists.get(i));
            for (long j : songId) {
                allSongIds.add(j);
            }
        }
        final long[] songIds = new long[allSongIds.size()];
        for (int i = 0; i < allSongIds.size(); ++i) {
            songIds[i] = allSongIds.get(i);
        }
        return songIds;
    }

    @Override
    public long[] getIdsAt(int pos) {
        return MusicUtils.getSongListForArtist(getContext(),
            getMediaId(pos));
    }

    @Override
    public int getListType() {
        return 1;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        if (selectMode) adapter.toggleSelection(position);
        else openArtist(position, id, adapter.getArtist(position));
    }

    @Override
    public void performItemAction(long actionId, int position) {
    }

    public String getViewMode() {
        // Any stored value other than "_list" is treated as grid mode elsewhere in this fragment.
        return PreferenceUtils.getString(
            activity.getApplicationContext(), getViewKey(), "_grid");
    }

    public String getSortOrder() {
        final String mSortOrderKey = getSortOrderKey(), mode = PreferenceUtils.getString(
            activity.getApplicationContext(), mSortOrderKey, "artist");
        // Writes the "artist" default back when the key is missing, so later readers of the
        // preference find a value.
        if (!PreferenceUtils.contains(activity.getApplicationContext(), mSortOrderKey))
            PreferenceUtils.putString(
                activity.getApplicationContext(), mSortOrderKey, "artist");
        return mode;
    }

    public boolean isSortDescending() {
        return PreferenceUtils.getBoolean(
            activity.getApplicationContext(), getSortOrderReverseKey(), false);
    }

    @Override
    public void loadData() {
        adapter.notifyDataSetChanged();
    }

    public void queryArtists() {
        // Cancels any pending query with token 0 so an older result cannot overwrite the newer
        // one.
        queryHandler.cancelOperation(0);
        final String sortKey = getSortOrder();
        // Example: the default sort key gives "artist COLLATE NOCASE ASC", and with reverse set it
        // gives "artist COLLATE NOCASE DESC".
        final String sortOrder = isSortDescending() ? sortKey + " COLLATE NOCASE DESC" :
            sortKey + " COLLATE NOCASE ASC";

        final String[] projection = new String[]{
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS
        };

        final Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        final StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Artists.ARTIST + " !=''");
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(searchText)) {
            where.append(" AND " + "LOWER(" + MediaStore.Audio.Artists.ARTIST + ") LIKE ?");
            selectionArgs = new String[]{"%" + searchText + "%"};
            adapter.setFilter(searchText);
        } else adapter.setFilter("");

        queryHandler.startQuery(0, null, uri, projection, where.toString(), selectionArgs, sortOrder);
    }

    @Override
    public boolean onGlobalMenuSelected(int id) {
        // Opens the sort and view dialog with this fragment's preference keys and saves the scroll
        // state so it can be restored once the settings change.
        if (id == 23) {
            final ViewSortDialog dialog = new ViewSortDialog();
            dialog.setType(1);
            dialog.setSortOrderKey(getSortOrderKey());
            dialog.setReverseSortKey(getSortOrderReverseKey());
            dialog.setViewKey(getViewKey());
            dialog.setGridItemCountKey(getGridItemCountKey());
            dialog.setGridItemCountLandscapeKey(getLandGridItemCountKey());
            dialog.setArtworkScaleTypeKey(getScaleTypeKey());
            dialog.show(activity.getSupportFragmentManager(), "ArtistViewSortDialog");
            savedState = gridView.onSaveInstanceState();
            return false;
        } else return super.onGlobalMenuSelected(id);
    }
}
