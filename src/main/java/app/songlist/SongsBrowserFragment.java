/*
 * Shows songs from the external MediaStore audio table in a list, with ratings, search, selection,
 * sorting and playback. onActivityCreated restores a saved scroll state and calls
 * setupListAdapter. On first use that creates the adapter and an AlbumQueryHandler, starts the
 * rating load, and runs queryTracks. The query result returns through onQueryComplete to
 * swapCursor, which hands the cursor to the adapter and updates the empty view. The sort column
 * and direction are read from preferences on every query, and the search text adds a title and
 * artist filter. A click either toggles selection or plays from a copy of the cursor on a worker
 * thread.
 */
package app.songlist;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.database.MatrixCursor;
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
import android.widget.ListView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumQueryHandler;
import com.evnelio.app.mp3cscp.helperclass.MediaLookup;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.browser.AlbumSongsFragment;

import app.dialog.ViewSortDialog;

import app.playlist.members.Song;
import app.playlist.members.SongRepository;

import app.query.QueryListener;

import app.songlist2.MediaListFragment;

public class SongsBrowserFragment extends MediaListFragment implements AdapterView.OnItemClickListener {

    private final String tag = "SongsBrowserFragment";
    private AsyncQueryHandler queryHandler;
    private SongListAdapter songsAdapter;
    private ListView listView;
    /**
     * Scroll position saved by onSaveInstanceState, onAdapterChanged or setupListAdapter.
     * onQueryComplete applies it after the next result and then clears it, so later queries keep
     * the current position.
     */
    private Parcelable listState;

    public SongsBrowserFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public int getCount() {
        return this.songsAdapter.getCount();
    }

    /**
     * On first use TITLE is stored under the sort key, so a value is always stored before it is
     * read. The result becomes the column of the ORDER BY built in queryTracks.
     */
    public String getSortOrder() {
        if (!PreferenceUtils.contains(this.activity.getApplicationContext(), getSortOrderKey())) {
            PreferenceUtils.putString(this.activity.getApplicationContext(), getSortOrderKey(), MediaStore.Audio.Media.TITLE);
        }
        return PreferenceUtils.getString(this.activity.getApplicationContext(), getSortOrderKey(), MediaStore.Audio.Media.TITLE);
    }

    private String getSortOrderKey() {
        return getString(R.string.songs_sort_order_key);
    }

    private String getSortOrderReverseKey() {
        return getString(R.string.songs_sort_order_rev_key);
    }

    public boolean isSortReversed() {
        return PreferenceUtils.getBoolean(this.activity.getApplicationContext(), getSortOrderReverseKey(), false);
    }

    private void onItemButtonClick(View view) {
        // the button sits inside a row, and the row inside the list
        View rowView = (View) view.getParent();
        ListView listView = (ListView) rowView.getParent();
        int position = listView.getPositionForView(rowView);
        // In select mode the button toggles its row; otherwise it opens the context menu anchored
        // to the button.
        if (this.selectMode) {
            this.songsAdapter.toggleSelection(position);
        } else {
            showContextMenu(position, view);
        }
    }

    /**
     * The type comes from performItemAction: 18 goes with an artist id and 20 with an album id.
     * The new fragment replaces the current one under the tag "album Songs".
     */
    private void openAlbumSongs(long id, String name, int type) {
        AlbumSongsFragment albumSongsFragment = new AlbumSongsFragment();
        albumSongsFragment.setArguments(id, type, name);
        this.activity.replaceFragment(albumSongsFragment, "album Songs");
    }

    /**
     * There are three paths. The first call builds the adapter and handler and queries. A later
     * call with keepScroll saves the position and requeries, and onQueryComplete restores that
     * position. Any other later call only refreshes the empty view from the cursor already loaded.
     */
    private void setupListAdapter() {
        if (this.keepScroll) {
            this.listState = this.listView.onSaveInstanceState();
        }
        if (this.songsAdapter == null) {
            // The adapter starts with no cursor and empty column mappings; rows arrive later
            // through swapCursor.
            this.songsAdapter = new SongListAdapter(this.activity, R.layout.listrow, null, new String[0], new int[0], 0, this);
            this.songsAdapter.setOptionsClickListener(v -> onItemButtonClick(v));
            this.queryHandler = new AlbumQueryHandler(this.activity.getContentResolver(), new QueryListener() {
                @Override
                public void onQueryFailed() {
                }

                @Override
                public void onQueryComplete(Cursor cursor) {
                    swapCursor(cursor);
                    // The saved state is applied once and then dropped, so a later requery does
                    // not jump back to it.
                    if (listState != null) {
                        listView.onRestoreInstanceState(listState);
                        listState = null;
                    }
                }
            });
            loadSongCounts();
            // queryTracks needs queryHandler, so the handler must be assigned before this call.
            queryTracks();
        } else if (this.keepScroll) {
            queryTracks();
        } else {
            updateEmptyState(this.songsAdapter.getCursor());
        }
        this.listView.setAdapter(this.songsAdapter);
        // Without keepScroll, a state from savedInstanceState is applied at once. It stays set, so
        // the first completed query applies it again and then clears it.
        if ((this.listState != null) && (!this.keepScroll)) {
            this.listView.onRestoreInstanceState(this.listState);
        }
        // keepScroll applies to one setup only.
        this.keepScroll = false;
    }

    private void updateEmptyState(Cursor cursor) {
        // Both a null cursor and a cursor with zero rows count as empty.
        showEmptyState(this.listView, (cursor == null) || (cursor.getCount() == 0), null);
    }

    /**
     * Builds a song id to rating map on a worker thread. Only the change notification is posted to
     * the UI thread, because adapter notifications must run there.
     */
    private void loadSongCounts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Song> list = SongRepository.getPlaylistSongList(activity, 3L);
                HashMap map = new HashMap<>();
                int songCount = list.size();
                // If a song id appears twice, the later rating overwrites the earlier one.
                for (int i = 0; i < songCount; i += 1) {
                    Song song = list.get(i);
                    map.put(song.getSongId(), song.getRating());
                }
                songsAdapter.setRatings(map);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        songsAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onSongsLoaded() {
        // Only the ratings are reloaded; the song cursor is not queried again.
        loadSongCounts();
    }

    @Override
    public void reloadData() {
        queryTracks();
    }

    @Override
    public void onAdapterChanged() {
        // The position saved here is restored when the next query completes.
        this.listState = this.listView.onSaveInstanceState();
    }

    @Override
    public void selectAll() {
        this.songsAdapter.toggleSelectAll();
    }

    @Override
    public void onItemLongPressed(int position) {
        this.songsAdapter.toggleSelection(position);
    }

    @Override
    public void onSelectModeChanged(boolean mode) {
        this.songsAdapter.setSelectionMode(mode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.listView.onSaveInstanceState();
        // Stored under "state", the key onActivityCreated reads back.
        outState.putParcelable("state", this.listState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.listView = view.findViewById(R.id.list);
        this.listView.setFastScrollEnabled(false);
        this.listView.setScrollBarFadeDuration(500);
        // fast scroll is only enabled while the list is moving
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by every onScroll callback and cleared at idle. The delayed task checks it, so
            // scrolling that resumes within the fade time keeps fast scroll on.
            boolean scrolling;

            {
                scrolling = false;
            }

            private void disableFastScrollIfIdle() {
                if (!scrolling) {
                    listView.setFastScrollEnabled(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrolling = true;
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Disabling is delayed by the scrollbar fade time (500 ms), so the thumb
                // disappears together with the scrollbar.
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrolling = false;
                    new Handler().postDelayed(() -> disableFastScrollIfIdle(), listView.getScrollBarFadeDuration());
                    return;
                }
                // Any state other than idle, such as touch scrolling or a fling, turns fast scroll
                // on.
                listView.setFastScrollEnabled(true);
            }
        });
        this.listView.setOnItemLongClickListener(this);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public void refreshAdapter() {
        setTitleResource(R.string.tab_songs);
        setActivityItem(R.drawable.vd_songs);
        setViewMode(R.string.search_songs_hint);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            this.listState = savedInstanceState.getParcelable("state");
        }
        setupListAdapter();
    }

    @Override
    public long getSongId(int position) {
        return this.songsAdapter.getAlbumId(position);
    }

    public void swapCursor(Cursor cursor) {
        this.songsAdapter.changeCursor(cursor);
        updateEmptyState(cursor);
    }

    @Override
    public long getMediaId(int position) {
        return songsAdapter.getItemId(position);
    }

    @Override
    public String getItemTitle(int position) {
        return songsAdapter.getTitle(position);
    }

    public void queryTracks() {
        // All queries here use token 0, so a query that has not started yet is dropped in favour
        // of this one.
        this.queryHandler.cancelOperation(0);
        String sortBy = getSortOrder();
        // Example: sort column "title", not reversed, gives "title COLLATE NOCASE ASC".
        String sort = isSortReversed() ? sortBy + " COLLATE NOCASE DESC" : sortBy + " COLLATE NOCASE ASC";
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION};
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        StringBuilder sb = new StringBuilder();
        // Example: the search text "Don't" becomes the filter "don''t", giving "( LOWER(title)
        // LIKE '%don''t%'  OR LOWER(artist) LIKE '%don''t%' ) ".
        if (!TextUtils.isEmpty(searchText)) {
            // quotes are doubled so the search text stays inside the SQL string literal
            String filter = searchText.toLowerCase().replace("'", "''");
            sb.append("( LOWER(title) LIKE '%");
            sb.append(filter);
            sb.append("%' ");
            sb.append(" OR LOWER(artist) LIKE '%");
            sb.append(filter);
            sb.append("%' ) ");
            // The adapter receives the search text in its original case.
            songsAdapter.setFilterText(searchText);
        } else {
            songsAdapter.setFilterText("");
            // Without a search, rows with an empty title are left out.
            sb.append(MediaStore.Audio.Media.TITLE + " !=''");
        }
        // Further conditions are appended to the same selection builder after the title or search
        // clause.
        MediaLookup.appendHiddenFilter(activity, sb);
        // The values are already inside the selection string, so no selection arguments or cookie
        // are passed.
        queryHandler.startQuery(0, null, contentUri, projection, sb.toString(), null, sort);
    }

    @Override
    public long[] getAllIds() {
        // The adapter's selected ids are copied into a primitive array in the same order; an empty
        // selection gives an empty array.
        ArrayList<Long> selectedAlbumIds = this.songsAdapter.getSelectedIds();
        long[] ids = new long[selectedAlbumIds.size()];
        for (int i = 0; i < selectedAlbumIds.size(); ++i)
            ids[i] = selectedAlbumIds.get(i);
        return ids;
    }

    @Override
    public long[] getIdsAt(int position) {
        return new long[]{getMediaId(position)};
    }

    @Override
    public int getListType() {
        return 3;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (this.songsAdapter.isSelectionMode()) {
            this.songsAdapter.toggleSelection(position);
        } else {
            // Playback starts off the UI thread, using a copy of the adapter's cursor taken at
            // the time of the click.
            final Cursor snapshot = copyCursor(songsAdapter.getCursor());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MusicUtils.playFromCursor(activity, snapshot, position);
                }
            }).start();
        }
    }

    /**
     * Copies each row into a MatrixCursor, keeping each column's stored type, and then moves the
     * source back to its earlier position so the adapter is not disturbed. A null or closed cursor
     * gives null; an empty cursor gives an empty copy.
     */
    private static Cursor copyCursor(Cursor source) {
        if (source == null || source.isClosed()) {
            return null;
        }
        String[] columns = source.getColumnNames();
        // The row count is used only as the starting capacity.
        MatrixCursor copy = new MatrixCursor(columns, source.getCount());
        int original = source.getPosition();
        if (source.moveToFirst()) {
            do {
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    switch (source.getType(c)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[c] = source.getLong(c);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row[c] = source.getDouble(c);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row[c] = source.getBlob(c);
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            row[c] = null;
                            break;
                        // String columns, and any other type, are read as strings.
                        default:
                            row[c] = source.getString(c);
                            break;
                    }
                }
                copy.addRow(row);
            } while (source.moveToNext());
        }
        // This also works when the original position was -1, before the first row.
        source.moveToPosition(original);
        return copy;
    }

    @Override
    public void performItemAction(long menuId, int position) {
        // Id 59 opens the row's artist and id 60 opens its album; every other id is ignored.
        switch ((int) menuId) {
            default:
                break;
            case 59:
                openAlbumSongs(this.songsAdapter.getArtistId(position), this.songsAdapter.getArtist(position), 18);
                break;
            case 60:
                openAlbumSongs(this.songsAdapter.getAlbumId(position), this.songsAdapter.getAlbum(position), 20);
                break;
        }
    }

    @Override
    public void loadData() {
        // This only redraws the current rows and does not query again.
        this.songsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onGlobalMenuSelected(int menuId) {
        // The sort dialog gets the same preference keys that getSortOrder and isSortReversed read,
        // so its choice takes effect on the next queryTracks. Every other menu id is handled by
        // the superclass.
        if (menuId == 23) {
            ViewSortDialog viewSortDialog = new ViewSortDialog();
            viewSortDialog.setType(0);
            viewSortDialog.setSortOrderKey(getSortOrderKey());
            viewSortDialog.setReverseSortKey(getSortOrderReverseKey());
            viewSortDialog.show(activity.getSupportFragmentManager(), "SongsViewSortDialog");
            return false;
        }
        return super.onGlobalMenuSelected(menuId);
    }


}
