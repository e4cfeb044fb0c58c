/*
 * Browses the audio library by folder: a root list with one row per folder, and a song list for a
 * single folder whose first row is a ".." entry leading back. reloadList is the entry point for
 * both views. It sets songMode, queries MediaStore on a worker thread, wraps the result in a
 * FolderSongCursor and hands it to applyCursor on the UI thread. songMode decides what a row
 * position means, which preference keys hold sort order, and how ids are gathered for playback and
 * selection. Android calls onViewCreated before onActivityCreated, so listView exists when
 * onActivityCreated restores the saved folder and calls setupAdapter to build the adapter and load
 * rows.
 */
package app.browser2;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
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
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.MediaLookup;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

import app.browser.AlbumSongsFragment;
import p3.HideListDatabase;
import app.dialog.SongDetailsDialog;
import app.dialog.ViewSortDialog;
import app.playlist.members.Song;
import app.playlist.members.SongRepository;
import app.songlist2.MediaListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrowserFragment extends MediaListFragment implements AdapterView.OnItemClickListener {
    private final String tag4                = "BrowserFragment";
    private ListView                   listView;
    private SongBrowserAdapter adapter;

    /**
     * savedListState comes from the saved instance or onAdapterChanged and is restored once in
     * setupAdapter. pendingListState is captured before a folder switch, a hide or a keepScroll
     * rebuild, and applyCursor restores it only while showing the root list.
     */
    private Parcelable savedListState, pendingListState;
    /**
     * Null or empty means the root folder list. Otherwise this is the absolute path of the folder
     * being shown, which survives recreation through onSaveInstanceState.
     */
    private String     currentFolder         = "";
    private long       selectedId;
    private boolean    songMode              = false;
    /**
     * Inverted relative to its name: false marks exactly one upcoming reloadData call to be
     * swallowed.
     */
    private boolean    skipNextRefresh;

    /**
     * skipNextRefresh starts true, so reloadData reloads normally until onItemClick arms the
     * one-shot skip.
     */
    public BrowserFragment() {
        selectedId = -1;
        skipNextRefresh = true;
    }

    /**
     * Runs on the UI thread with the cursor built in reloadList. The all-hidden flag replaces the
     * list with an error message and leaves the adapter's previous cursor in place.
     */
    private void applyCursor(boolean showAllFolderHidden, Cursor cursor) {
        if (showAllFolderHidden) {
            showEmptyMessage(getString(R.string.error_allfolderhidden));
        } else {
            adapter.changeCursor(cursor);
            updateEmptyView(cursor);
            // A song cursor with one row holds only "..". updateEmptyView counts that as zero
            // items, so the list is forced visible here.
            if (songMode && cursor.getCount() == 1)
                listView.setVisibility(View.VISIBLE);
            // postDelayed with 0 queues the restore behind the current call, after the adapter has
            // taken the new cursor. Song lists always start at the top instead.
            if (pendingListState != null && !songMode)
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRestoreInstanceState(pendingListState);
                    }
                }, 0);
            else
                listView.setSelection(0);
        }
    }


    /**
     * Expands a folder row into song ids, returning null when getContext() returns null.
     * adapter.getSongIds must return comma-separated ids, e.g. "12,45,78" becomes {12, 45, 78}. Any
     * non-numeric piece makes Long.parseLong throw NumberFormatException.
     */
    private long[] parseSongIds(String allIdsString) {
        if (getContext() == null)
            return null;
        String separatedIds = adapter.getSongIds(allIdsString);
        String[] separatedIdsArray = separatedIds.split(",");
        long[] ids = new long[separatedIdsArray.length];
        for (int i = 0; i < ids.length; i++)
            ids[i] = Long.parseLong(separatedIdsArray[i]);
        return ids;
    }

    /**
     * Collects the ids of every row after row 0 in the adapter's current cursor, e.g. 4 rows give
     * the ids of rows 1 to 3 in a 3-element array. Callers must be in song mode, where
     * FolderSongCursor puts ".." first. The loop moves the adapter's cursor position.
     */
    private long[] getSongIds() {
        Cursor cursor = adapter.getCursor();
        int length = cursor.getCount();
        long[] allIds = new long[length - 1];
        int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        //starting from index=1, skipping .. folder
        for (int i = 1; i < length; i++) {
            cursor.moveToPosition(i);
            allIds[i - 1] = cursor.getLong(idIndex);
        }
        return allIds;
    }

    /**
     * Folder and song views keep separate sort preferences, so switching views never applies one
     * view's sort column to the other.
     */
    private String getSortOrderKey() {
        int app_name;
        if (!songMode)
            app_name = R.string.browser_sort_order_key;
        else
            app_name = R.string.browser_song_sort_order_key;
        return getString(app_name);
    }

    private String getSortOrderRevKey() {
        int app_name;
        if (!songMode)
            app_name = R.string.browser_sort_order_rev_key;
        else
            app_name = R.string.browser_song_sort_order_rev_key;
        return getString(app_name);
    }

    private String getViewKey() {
        return getString(R.string.browser_view_key);
    }

    /**
     * In song mode this returns the row's album id, which getArtworkFile and the details dialog
     * use as the album key. In folder mode it returns -1.
     */
    @Override
    public long getSongId(int position) {
        long id = -1;
        if (songMode)
            id = adapter.getAlbumId(position);
        return id;
    }


    @SuppressWarnings("ConstantConditions")
    private void onItemButtonClick(View v) {
        View parent = (View) v.getParent(); // row containing the button
        // Assumes the button sits directly in the row and the row directly in the ListView. Any
        // other nesting makes these casts fail.
        ListView listView = (ListView) (parent.getParent());
        int position = listView.getPositionForView(parent);
        if (selectMode)
            adapter.toggleSelection(position);
        else
            showContextMenu(position, v);
    }

    /**
     * Builds or reuses the adapter and attaches it to listView. reset forces a new adapter so a
     * changed view-mode preference takes effect.
     */
    private void setupAdapter(boolean reset) {
        // keepScroll rebuilds reload the folder, so the current scroll is parked in
        // pendingListState for applyCursor to restore.
        if (keepScroll)
            pendingListState = listView.onSaveInstanceState();
        if (adapter == null || reset) {
            //for deciding which layout is to be used
            int layout = R.layout.listrow;
            boolean compactMode = false;
            boolean hideIcons = false;
            // "_list" selects the compact browser row layout. "_list_2" keeps the default row with
            // icons hidden. Any other value keeps the default row with icons shown.
            switch (getViewMode()) {
                case "_list":
                    layout = R.layout.listrow_browser;
                    compactMode = true;
                    break;
                case "_list_2":
                    hideIcons = true;
                    compactMode = false;
                    break;
            }
            adapter = new SongBrowserAdapter(activity, layout, null, new String[]{}, new int[]{}, 0, this, getViewMode());
            adapter.setCompactMode(compactMode);
            adapter.setHideIcons(hideIcons);
            adapter.setItemOptionsListener(v -> onItemButtonClick(v));
            // Marks the folder of the currently playing audio id so the adapter can highlight it.
            adapter.setCurrentFolder(MediaLookup.getFilePath(getContext(), MusicUtils.getCurrentAudioId()));
            loadCurrentFolder();
            loadAlbumArt();
            //adding margin if compact
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            // Compact rows are separated by 40-pixel dividers drawn in the surface colour.
            // setMargins also takes pixels.
            if (compactMode) {
                ColorDrawable backgroundDrawable = new ColorDrawable(getResources().getColor(R.color.colorSurface, activity.getTheme()));
                listView.setDivider(backgroundDrawable);
                listView.setDividerHeight(40);
                layoutParams.setMargins(8, 16, 8, 16);
            } else {
                listView.setDividerHeight(0);
                layoutParams.setMargins(8, 8, 8, 8);
            }
            listView.setLayoutParams(layoutParams);
        } else {
            // Reusing the adapter only reloads for a keepScroll request. Otherwise the existing
            // cursor is just recounted for the empty state.
            if (keepScroll)
                loadCurrentFolder();
            else
                updateEmptyView(adapter.getCursor());
        }
        listView.setAdapter(adapter);
        // The saved state is consumed once and cleared. A keepScroll rebuild skips it because
        // applyCursor restores pendingListState instead.
        if (savedListState != null && !keepScroll) {
            listView.onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        // keepScroll applies to one setupAdapter call only.
        keepScroll = false;
    }

    /**
     * Falls back to the root list when the stored folder is missing, empty or no longer exists on
     * disk, e.g. when it was deleted after its path was saved.
     */
    private void loadCurrentFolder() {
        if (currentFolder != null && !currentFolder.isEmpty() && (new File(currentFolder)).exists())
            reloadList(currentFolder);
        else
            reloadList(null);
    }

    private void updateEmptyView(Cursor cursor) {
        int itemCount = 0;
        // In song mode the ".." row is not counted, so a cursor holding only that row reports
        // empty. A null cursor also reports empty.
        if (cursor != null)
            itemCount = songMode ? cursor.getCount() - 1 : cursor.getCount();
        showEmptyState(listView, itemCount <= 0, null);
    }

    private void showEmptyMessage(String message) {
        showEmptyState(listView, true, message);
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
    public void onSongsLoaded() {
        super.onSongsLoaded();
        loadAlbumArt();
    }

    /**
     * Despite the name, this maps each song id returned by SongRepository.getPlaylistSongList to
     * its rating on a worker thread. If an id repeats, its last rating wins. The redraw is posted
     * to the UI thread.
     */
    private void loadAlbumArt() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Song> songs;
                songs = SongRepository.getPlaylistSongList(activity, 3);
                Song tempSong;
                HashMap<Long, Float> ratingMap = new HashMap<>();
                for (int i = 0, songsSize = songs.size(); i < songsSize; i++) {
                    tempSong = songs.get(i);
                    ratingMap.put(tempSong.getSongId(), tempSong.getRating());
                }
                adapter.setRatings(ratingMap);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onSelectModeChanged(boolean newValue) {
        adapter.setSelectionMode(newValue);
    }

    /**
     * Snapshots the scroll so the next setupAdapter can restore it.
     */
    @Override
    public void onAdapterChanged() {
        savedListState = listView.onSaveInstanceState();
    }

    /**
     * Rebuilding with reset rereads the view-mode preference and reloads the current folder.
     */
    @Override
    public void onHidden() {
        super.onHidden();
        setupAdapter(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The root list stores no folder, so on restore getString yields null and
        // loadCurrentFolder opens the root.
        if (currentFolder != null && !currentFolder.isEmpty())
            outState.putString("currentFolder", currentFolder);
        savedListState = listView.onSaveInstanceState();
        outState.putParcelable("state", savedListState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            savedListState = savedInstanceState.getParcelable("state");
            currentFolder = savedInstanceState.getString("currentFolder");
        }
        // The first call finds adapter null, so it always builds the adapter and triggers the
        // first load.
        setupAdapter(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return inflater.inflate(R.layout.fragment_list,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.list);
        listView.setSelector(R.drawable.drw_list_selector_browser);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setFastScrollEnabled(false);
        listView.setScrollBarFadeDuration(500);
        // Fast scroll is turned on while the list moves. After it stops, fast scroll is turned off
        // once the scroll bar fade delay has passed, unless onScroll fired again in the meantime.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean scrolled = false;

            private void disableFastScrollIfIdle() {
                if (!scrolled)
                    listView.setFastScrollEnabled(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrolled = true;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    //current state is not scrolling, meaning user stopped scrolling
                    scrolled = false;
                    Runnable scroll = () -> disableFastScrollIfIdle();
                    // The Handler posts to the UI thread's looper, and the delay equals the 500 ms
                    // fade set above.
                    new Handler().postDelayed(scroll, listView.getScrollBarFadeDuration());
                } else {
                    listView.setFastScrollEnabled(true);
                }
            }
        });
    }

    /**
     * Only updates the title and activity icon; no data is reloaded here.
     */
    @Override
    public void refreshAdapter() {
        setTitleResource(R.string.folders);
        setActivityItem(R.drawable.vd_browser);
    }

    @Override
    public long getMediaId(int position) {
        long id = -1;
        if (songMode)
            id = adapter.getItemId(position);
        return id;
    }

    /**
     * In song mode the ids of the selected rows are returned. In folder mode each selected folder
     * expands into all its song ids, e.g. folders with 3 and 2 songs give 5 ids. Duplicates are
     * kept.
     */
    @Override
    public long[] getAllIds() {
        ArrayList<Long> ids = new ArrayList<>();
        if (songMode) {
            for (BrowserItem item : adapter.getSelectedItems())
                ids.add(item.getId());
        } else {
            ArrayList<BrowserItem> browserItems = adapter.getSelectedItems();
            for (int i = 0; i < browserItems.size(); i++) {
                long[] temp = parseSongIds(browserItems.get(i).getPath());
                // parseSongIds returns null without a context, and such folders contribute
                // nothing.
                if (temp != null)
                    for (long tempId : temp)
                        ids.add(tempId);
            }
        }
        long[] result = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++)
            result[i] = ids.get(i);
        return result;
    }

    /**
     * The default is "ITEM_NAME" for folders and the title column for songs. On the first read it
     * is written to preferences so the sort dialog sees a stored value. FolderSongCursor only
     * recognises "ITEM_NAME", "NUMBER_OF_SONGS" and "duration"; any other value keeps map order.
     */
    public String getSortColumn() {
        String def;
        if (!songMode)
            def = "ITEM_NAME";
        else
            def = MediaStore.Audio.Media.TITLE;
        if (!PreferenceUtils.contains(activity.getApplicationContext(), getSortOrderKey()))
            PreferenceUtils.putString(activity.getApplicationContext(), getSortOrderKey(), def);
        return PreferenceUtils.getString(getContext(), getSortOrderKey(), def);
    }

    public boolean isSortReversed() {
        int sortKey;
        if (!songMode)
            sortKey = R.string.browser_sort_order_rev_key;
        else
            sortKey = R.string.browser_song_sort_order_rev_key;
        return PreferenceUtils.getBoolean(getContext(), getString(sortKey), false);
    }

    @Override
    public void reloadData() {
        //skipping a single reload after the search was closed on switching the folder
        if (!skipNextRefresh) {
            skipNextRefresh = true;
            return;
        }
        loadCurrentFolder();
    }

    /**
     * Refreshes only the playing-folder marker without requerying MediaStore.
     */
    @Override
    public void loadData() {
        adapter.setCurrentFolder(MediaLookup.getFilePath(getContext(), MusicUtils.getCurrentAudioId()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    /**
     * In folder mode the result is null when there is no context.
     */
    @Override
    public long[] getIdsAt(int position) {
        long[] ids;
        if (songMode) {
            ids = new long[]{adapter.getItemId(position)};
        } else {
            ids = parseSongIds(adapter.getPath(position));
        }
        return ids;
    }

    @Override
    public String getItemTitle(int position) {
        String name = "";
        if (songMode)
            name = adapter.getTitle(position);
        else
            name = adapter.getTitle(position);
        return name;
    }

    /**
     * Song artwork is keyed by album id. Folder artwork is keyed by folder name plus "_" and the
     * parent folder's name, e.g. "/storage/Music/Rock" gives "Rock_Music" and "/Music" gives
     * "Music_".
     */
    @Override
    public File getArtworkFile(int position) {
        if (songMode)
            return AlbumArtCache.getAlbumFile(activity, String.valueOf(getSongId(position)));
        else {
            File file = new File(adapter.getPath(position));
            return AlbumArtCache.getFolderFile(activity, file.getName() + (file.getParent() != null ? "_" + file.getParentFile().getName() : ""));
        }
    }

    public String getViewMode() {
        return PreferenceUtils.getString(activity.getApplicationContext(), getViewKey(), "_list");
    }

    /**
     * Inside a folder, back returns to the root list and consumes the event. At the root, false
     * lets the caller handle it.
     */
    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            return true;
        }
        if (songMode) {
            reloadList(null);
            return true;
        }
        return false;
    }

    @Override
    public int getListType() {
        int type;
        if (songMode)
            type = 10;
        else
            type = 4;
        return type;
    }

    public boolean isSongMode() {
        return songMode;
    }

    /**
     * In selection mode taps toggle selection. Otherwise a tap opens a folder, plays a song, or
     * goes back via "..".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.isSelectionMode()) {
            // The ".." row in song mode can never be selected. Every folder row can.
            if (position != 0 || !songMode)
                adapter.toggleSelection(position);
        } else {
            if (songMode) {
                // While search is open, the ".." row ignores taps.
                if (position == 0 && activity.isSearchOpen())
                    return;
                if (position == 0)
                    reloadList(null);
                else {
                    // Rows are offset by "..", so tapping position 3 starts playback at index 2 of
                    // getSongIds, the third song.
                    MusicUtils.playAll(getContext(), getSongIds(), position - 1);
                }
            } else {
                //hiding the search view before switching to another folder
                if (activity.isSearchOpen()) {
                    // Collapsing the search triggers a reloadData that would reload the old
                    // folder. Arming the skip lets the reloadList below win.
                    skipNextRefresh = false;
                    activity.setSearchQuery("");
                    activity.collapseSearch();
                }
                // Saved so the root list returns to this scroll position when the user comes back.
                pendingListState = listView.onSaveInstanceState();
                reloadList(adapter.getPath(position));
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long presses on ".." are not consumed and open nothing.
        if (songMode && position == 0)
            return false;
        return super.onItemLongClick(parent, view, position, id);
    }

    /**
     * A null or empty folder selects the root folder list; any other value lists songs in that
     * folder.
     */
    public void reloadList(final String folder) {
        songMode = !TextUtils.isEmpty(folder);
        int hint;
        if (songMode)
            hint = R.string.search_songs_hint;
        else
            hint = R.string.search_browser_hint;
        setViewMode(hint);
        // Mode, sort column and direction are fixed on the calling thread before the worker
        // starts. getSortColumn and isSortReversed read songMode, so they must follow its
        // assignment.
        final boolean listSongMode = songMode;
        final String sortKey = getSortColumn();
        final boolean sortReversed = isSortReversed();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] projection = new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.IS_MUSIC,
                        MediaStore.Audio.Media.IS_ALARM,
                        MediaStore.Audio.Media.IS_RINGTONE,
                        MediaStore.Audio.Media.IS_NOTIFICATION,

                };
                // Columns of the rows FolderSongCursor builds at the root, in the same order as
                // its addRow arrays. Index 9 carries the all-hidden flag.
                String[] folderProjection = new String[]{
                        MediaStore.Audio.Media._ID,
                        "ITEM_NAME",
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DURATION,
                        "NUMBER_OF_SONGS",
                        FolderSongCursor.ALL_HIDDEN_COLUMN,
                        "SONGS_IDS",
                        MediaStore.Audio.Media.TITLE
                };
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Excludes untitled media, then MediaLookup adds the hidden-path conditions.
                StringBuilder selection = new StringBuilder("title !=''");
                setCurrentFolder(folder);
                MediaLookup.appendHiddenFilter(activity, selection);
                String where;
                String[] selectionArgs;
                Cursor cursor;
                String sortOrder;
                //if songMode is enabled
                if (listSongMode) {
                    // LIKE with %folder% also matches songs in subfolders. FolderSongCursor then
                    // keeps only songs whose parent directory equals the folder exactly.
                    selection.append(" AND " + MediaStore.Audio.AudioColumns.DATA + " LIKE ?");
                    where = "%" + folder + "%";
                     // E.g. a sort key of title with reverse gives "title COLLATE NOCASE DESC", a
                     // case-insensitive order done by MediaStore.
                     sortOrder = sortReversed ? sortKey + " COLLATE NOCASE DESC" : sortKey + " COLLATE NOCASE ASC";
                    if (!TextUtils.isEmpty(searchText)) {
                        //search text is passed as selection arguments
                        String pattern = "%" + searchText.toLowerCase() + "%";
                        selection.append(" AND (LOWER(" + MediaStore.Audio.Media.TITLE
                                + ") LIKE ?" + " OR LOWER(" + MediaStore.Audio.Media.ARTIST
                                + ") LIKE ? )");
                        // Argument order follows the placeholders: the folder pattern first, then
                        // the search pattern for title and artist.
                        selectionArgs = new String[]{where, pattern, pattern};
                        adapter.setFilterText(searchText);
                    } else {
                        selectionArgs = new String[]{where};
                        adapter.setFilterText("");
                        selection.append(" AND " + MediaStore.Audio.Media.TITLE + " !=''");
                    }
                    // FolderSongCursor copies the matching rows, prepends "..", and closes the
                    // MediaStore cursor.
                    cursor = new FolderSongCursor(activity, activity.getContentResolver().query(uri, projection, selection.toString(), selectionArgs, sortOrder), folder, projection, null, false,searchText);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyCursor(false, cursor);
                        }
                    });
                } else {
                    // The root query is only ordered by path. FolderSongCursor groups the rows by
                    // folder and sorts the folders itself using sortKey and sortReversed.
                    sortOrder = MediaStore.Audio.Media.DATA;
                    if (!TextUtils.isEmpty(searchText))
                        adapter.setFilterText(searchText);
                    else
                        adapter.setFilterText("");
                    cursor = new FolderSongCursor(activity, activity.getContentResolver().query(uri, projection,
                            selection.toString(), null, sortOrder), null,
                            folderProjection, sortKey, sortReversed,searchText);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cursor.moveToFirst();
                            int length = cursor.getCount();
                            boolean showAllFolderHiddeMessage = false;
                            // FolderSongCursor adds a row flagged 1 only when no folder remains
                            // and some paths are hidden, so the first row decides. An empty cursor
                            // shows the ordinary empty state.
                            if (length > 0) {
                               int  hiddenColumn = cursor.getColumnIndex(FolderSongCursor.ALL_HIDDEN_COLUMN);
                                showAllFolderHiddeMessage =cursor.getInt(hiddenColumn)==1;
                            }
                            applyCursor(showAllFolderHiddeMessage, cursor);
                        }
                    });
                }
            }
        }).start();
    }

    public void setCurrentFolder(String currentFolder) {
        this.currentFolder = currentFolder;
    }

    @Override
    public void performItemAction(long action, int contextItemIndex) {
        // Hiding adds the row's path to HideListDatabase and reloads the root with the scroll
        // kept. FolderSongCursor and MediaLookup then leave that path out.
        switch ((int) action) {
            case 26:
                HideListDatabase d = new HideListDatabase(getContext());
                d.open();
                d.addPath(adapter.getPath(contextItemIndex));
                d.close();
                pendingListState = listView.onSaveInstanceState();
                reloadList(null);
                break;
            case 53:
                // Song details need a song row, so this action does nothing in folder mode.
                if (songMode) {
                    SongDetailsDialog songDetailsDialog = new SongDetailsDialog();
                    songDetailsDialog.setSongId(getMediaId(contextItemIndex));
                    songDetailsDialog.setAlbumId(getSongId(contextItemIndex));
                    songDetailsDialog.show(activity.getSupportFragmentManager(), "SongsInfoDialog");
                }
                break;
            case 59:
                // Opens AlbumSongsFragment for the row's artist id and name. The next case does
                // the same for the album.
                openAlbumSongs(
                        adapter.getArtistId(contextItemIndex),
                        adapter.getArtist(contextItemIndex),
                        18);
                break;
            case 60:
                openAlbumSongs(
                        adapter.getAlbumId(contextItemIndex),
                        adapter.getAlbum(contextItemIndex),
                        20);
                break;
        }

    }

    private void openAlbumSongs(long dataId, String title, int whereToGo) {
        AlbumSongsFragment albumSongsFragment = new AlbumSongsFragment();
        albumSongsFragment.setArguments(dataId, whereToGo, title);
        activity.replaceFragment(albumSongsFragment, "album Songs");
    }

    @Override
    public boolean onGlobalMenuSelected(int menuId) {
        switch (menuId) {
            case 23:
                ViewSortDialog dialog = new ViewSortDialog();
                // The dialog gets this view's sort, reverse and view keys, so its choices land
                // where getSortColumn, isSortReversed and getViewMode read them.
                dialog.setType(songMode ? 8 : 5);
                dialog.setSortOrderKey(getSortOrderKey());
                dialog.setViewKey(getViewKey());
                dialog.setReverseSortKey(getSortOrderRevKey());
                dialog.show(activity.getSupportFragmentManager(), "SongsViewSortDialog");
                break;
            default:
                return super.onGlobalMenuSelected(menuId);
        }
        // Returns false even after showing the dialog; only other menu ids reach the superclass.
        return false;
    }
}
