/*
 * Shows the device's audio genres as a grid or, when the view-mode preference is "_list", as a
 * one-column list, and opens a genre's songs when tapped. setupGrid builds the GenreAdapter and an
 * AlbumQueryHandler when none exists or when forced, and reuses them otherwise. queryGenres runs
 * an asynchronous MediaStore query, and its cursor goes through loadCursor into the adapter and
 * the empty-state view. Scroll position is held in savedListState and restored around queries,
 * configuration changes and the view/sort dialog. Selection actions are forwarded to the adapter,
 * while sort, column, view-mode and scale settings live in preferences keyed by string resources.
 */
package app.genre;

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
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

import java.util.ArrayList;

import app.browser.AlbumSongsFragment;

import app.dialog.ViewSortDialog;

import app.songlist2.MediaListFragment;

import app.query.QueryListener;

public class GenreGridFragment extends MediaListFragment implements AdapterView.OnItemClickListener {

    /**
     * GridView state saved before a requery or rebuild and restored once the grid has data; most
     * paths clear it after use.
     */
    private Parcelable savedListState;
    private GenreAdapter adapter;
    private GridView gridView;
    private AsyncQueryHandler queryHandler;

    private String getImageScaleTypeKey() {
        return getString(R.string.genre_image_scale_type_key);
    }

    private String getPortraitColumnCountKey() {
        return getString(R.string.genre_grid_item_count_key);
    }

    private String getLandscapeColumnCountKey() {
        return getString(R.string.genre_grid_item_land_count_key);
    }

    private String getSortOrderKey() {
        return getString(R.string.genre_sort_order_key);
    }

    private String getSortOrderReverseKey() {
        return getString(R.string.genre_sort_order_rev_key);
    }

    private String getViewModeKey() {
        return getString(R.string.genre_view_key);
    }

    /**
     * Assumes the button sits directly in the row view and the row directly in the GridView, so
     * two getParent calls reach the grid. In selection mode the button acts as the row's checkbox.
     */
    private void onItemOptionsClick(View view) {
        View parent = (View) view.getParent();
        GridView gv = (GridView) parent.getParent();
        int pos = gv.getPositionForView(parent);

        if (selectMode) {
            adapter.toggleSelection(pos);
        } else {
            showContextMenu(pos, view);
        }

    }

    private void onItemPlayClick(View view) {
        View parent = (View) view.getParent();
        GridView gv = (GridView) parent.getParent();
        int pos = gv.getPositionForView(parent);

        playAt(pos);
    }


    /**
     * When force is true, the adapter and query handler are rebuilt even if they exist. The column
     * count is 1 in list mode, otherwise the portrait or landscape preference.
     */
    private void setupGrid(boolean force) {

        String listMode = "_list";
        boolean customList = getViewMode().equals(listMode);
        int orientation =
            getResources().getConfiguration().orientation;

        int columns;
        if (customList) {
            columns = 1;
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columns = getLandscapeColumnCount();
            } else {
                columns = getPortraitColumnCount();
            }
        }

        gridView.setNumColumns(columns);
        Cursor cursor = null;
        if (adapter != null) {
            cursor = adapter.getCursor();
        }

        // With keepScroll, the state is saved now and restored in onQueryComplete after the fresh
        // query arrives.
        if(keepScroll){
            savedListState = gridView.onSaveInstanceState();
        }

        // Reusing the adapter: point it at this fragment instance, then either requery
        // (keepScroll) or just refresh the empty view.
        if (adapter != null && !force) {
            adapter.setHost(this);
            if (keepScroll) {
                queryGenres();
            } else {
                updateEmptyState(cursor);
            }

        } else {
            // List mode uses listrow_grid and grid mode gridcell_common. The from and to arrays
            // are empty because all binding is done in bindView. The listeners are set here,
            // before setAdapter, so every created row receives them.
            adapter = new GenreAdapter(
                activity, customList ? R.layout.listrow_grid : R.layout.gridcell_common,
                null, new String[]{}, new int[]{}, 0, this);
            adapter.setScaleType(getImageScaleType());
            adapter.setOptionsClickListener(v -> onItemOptionsClick(v));
            adapter.setPlayClickListener(v -> onItemPlayClick(v));

            // onQueryComplete swaps the cursor in, then restores the saved scroll position once
            // and clears it.
            queryHandler = new AlbumQueryHandler(
                activity.getContentResolver(),
                new QueryListener() {
                    @Override
                    public void onQueryComplete(Cursor cursor) {
                        loadCursor(cursor);
                        if(savedListState!=null){
                            gridView.onRestoreInstanceState(savedListState);
                            savedListState = null;
                        }
                    }

                    @Override
                    public void onQueryFailed() {

                    }
                });

            // A forced rebuild reuses the old adapter's cursor instead of querying again; a query
            // runs only when there was no cursor.
            if (cursor == null) {
                queryGenres();
            } else {
                loadCursor(cursor);
            }
        }

        gridView.setAdapter(adapter);

        // Without keepScroll the state is restored right after setAdapter; on a forced rebuild it
        // is kept rather than cleared.
        if (savedListState != null && !keepScroll) {
            gridView.onRestoreInstanceState(savedListState);
            if (!force) {
                savedListState = null;
            }
        }
        // keepScroll applies to one setup only and is reset each time.
        keepScroll = false;
    }

    private void updateEmptyState(Cursor cursor) {

        // A null cursor counts as empty, as does one with zero rows.
        boolean empty = cursor == null || cursor.getCount() == 0;
        showEmptyState(gridView, empty, null);

    }


    /**
     * Opens AlbumSongsFragment for the genre id and display name, replacing this screen.
     */
    private void showGenreSongs(long id, String name) {
        AlbumSongsFragment fragment = new AlbumSongsFragment();
        fragment.setArguments(id, 21, name);
        activity.replaceFragment(fragment, "artist Songs");
    }

    /**
     * Forces a rebuild so the current view mode, layout and column count are read again.
     */
    @Override
    public void onHidden() {
        super.onHidden();
        setupGrid(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid, root, false);
    }

    @Override
    public void reloadData() {
        queryGenres();
    }

    @Override
    public void onAdapterChanged() {
        // Saves the scroll position so the next setup or query completion can restore it.
        savedListState = gridView.onSaveInstanceState();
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
    public void onSelectModeChanged(boolean enabled) {
        adapter.setSelectionMode(enabled);
        updateSelectedCount(0);
    }

    /**
     * Stored under "state"; onActivityCreated reads it back before setupGrid, which restores it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedListState = gridView.onSaveInstanceState();
        outState.putParcelable("state", savedListState);
    }

    /**
     * Grid mode only: reapplies the column count for the current orientation while keeping the
     * scroll position.
     */
    @Override
    public void onListReady() {
        if(!getViewMode().equals("_list")){
            savedListState = gridView.onSaveInstanceState();
            int orientation = getResources().getConfiguration().orientation;
            int columns;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columns = getLandscapeColumnCount();
            } else {
                columns = getPortraitColumnCount();
            }
            gridView.setNumColumns(columns);
            if (savedListState != null) {
                gridView.onRestoreInstanceState(savedListState);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView = view.findViewById(R.id.grid);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setFastScrollEnabled(false);
        gridView.setScrollBarFadeDuration(500);
        // The fast-scroll thumb is enabled while the grid moves. On idle, hiding is posted after
        // the scrollbar fade duration (500 ms); if onScroll fires in between, isScrolling is true
        // again and the thumb stays.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            boolean isScrolling = false;

            private void hideFastScroll(){
                if (!isScrolling) {
                    gridView.setFastScrollEnabled(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.isScrolling = true;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    this.isScrolling = false;
                    Runnable runnable = () -> hideFastScroll();
                    new Handler().postDelayed(runnable, gridView.getScrollBarFadeDuration());
                } else {
                    gridView.setFastScrollEnabled(true);
                }
            }


        });

    }

    @Override
    public void onResumeHook() {
        // Re-reads the scale type preference on resume; setScaleType then rebinds the visible
        // rows.
        adapter.setScaleType(getImageScaleType());
    }

    @Override
    public void refreshAdapter() {
        setTitleResource(R.string.tab_genre);
        setActivityItem(R.drawable.vd_genre);

        setViewMode(R.string.search_genre_hint);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the saved scroll state first so setupGrid can apply it.
        if(savedInstanceState!=null){
            savedListState = savedInstanceState.getParcelable("state");
        }
        setupGrid(false);
    }

    /**
     * Hands the cursor to the adapter, which caches columns and recounts the selection, then
     * updates the empty view.
     */
    public void loadCursor(Cursor cursor) {
        adapter.changeCursor(cursor);

        updateEmptyState(cursor);
    }

    /**
     * Falls back to the first entry of the image_scale_types array when no preference is stored.
     */
    public String getImageScaleType() {
        return PreferenceUtils.getString(activity.getApplicationContext(),
            getImageScaleTypeKey(), activity.getResources().getStringArray(R.array.image_scale_types)[0]);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public long getMediaId(int position) {
        return adapter.getItemId(position);
    }

    /**
     * Falls back to PlayerUtils.getListSpan when unset; the landscape count uses the same
     * fallback.
     */
    public int getPortraitColumnCount() {

        return PreferenceUtils.getInt(activity.getApplicationContext(),
            getPortraitColumnCountKey(), PlayerUtils.getListSpan(activity));
    }

    @Override
    public String getItemTitle(int position) {
        return adapter.getTitleAt(position);
    }

    public int getLandscapeColumnCount() {

        return PreferenceUtils.getInt(activity.getApplicationContext(),
            getLandscapeColumnCountKey(), PlayerUtils.getListSpan(activity));
    }

    /**
     * Concatenates the song ids of each selected genre in selection order without removing
     * duplicates: genres with songs [1, 2] and [2, 9] give [1, 2, 2, 9].
     */
    @Override
    public long[] getAllIds() {
        ArrayList allSongs = new ArrayList();
        ArrayList ids = adapter.getSelectedIds();
        long[] songList;
        for (int i = 0; i < ids.size(); i++) {
            songList = MusicUtils.getSongListForGenre(getContext(), (long) ids.get(i));
            for (long id : songList) {
                allSongs.add(id);
            }
        }
        songList = new long[allSongs.size()];
        for (int i = 0; i < allSongs.size(); i++) {
            songList[i] = (long) allSongs.get(i);
        }
        return songList;
    }

    /**
     * On first call, writes NAME into preferences so the key exists from then on, then returns the
     * stored column.
     */
    public String getSortColumn() {

        if (!PreferenceUtils.contains(activity.getApplicationContext(), getSortOrderKey())) {
            PreferenceUtils.putString(activity.getApplicationContext(), getSortOrderKey(),
                MediaStore.Audio.Genres.NAME);
        }
        return PreferenceUtils.getString(activity.getApplicationContext(), getSortOrderKey(),
            MediaStore.Audio.Genres.NAME);
    }

    @Override
    public long[] getIdsAt(int position) {
        return MusicUtils.getSongListForGenre(getContext(), getMediaId(position));
    }

    @Override
    public int getListType() {
        return 5;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.isSelectionMode()) {
            adapter.toggleSelection(position);
        } else {
            showGenreSongs(id, adapter.getTitleAt(position));
        }
    }

    public String getViewMode() {
        return PreferenceUtils.getString(activity.getApplicationContext(), getViewModeKey(), "_grid");
    }

    @Override
    public void performItemAction(long actionId, int position) {

    }

    public boolean isSortReversed() {
        return PreferenceUtils.getBoolean(activity.getApplicationContext(),
            getSortOrderReverseKey(), false);
    }

    /**
     * Rebinds the current rows, refreshing the playing name, without querying again.
     */
    @Override
    public void loadData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels any query with token 0 that has not started yet, then builds a case-insensitive
     * sort, such as NAME followed by " COLLATE NOCASE ASC", or DESC when reversed.
     */
    public void queryGenres() {

        queryHandler.cancelOperation(0);
        String sortOrder = getSortColumn();
        if (isSortReversed()) {
            sortOrder += " COLLATE NOCASE DESC";
        } else {
            sortOrder += " COLLATE NOCASE ASC";
        }
        String[] cols = {
            MediaStore.Audio.Genres.NAME,
            MediaStore.Audio.Genres._ID
        };
        Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

        // Genres with an empty name are excluded.
        String selection = MediaStore.Audio.Genres.NAME + " != ''";
        String[] selectionArgs = null;

        if (!TextUtils.isEmpty(searchText)) {
            // Search is a case-insensitive substring match: searchText "Ro" becomes the argument
            // "%ro%" against LOWER(name). The adapter receives the raw text for highlighting.
            String filterString = "%" + searchText.toLowerCase() + "%";
            // The search text is passed as a bound argument
            selection += "AND" + " LOWER(" + MediaStore.Audio.Genres.NAME + ")" + " LIKE ?";
            selectionArgs = new String[]{filterString};

            adapter.setFilter(searchText);
        } else {
            adapter.setFilter("");
        }

        if (queryHandler != null) {
            queryHandler.startQuery(
                0, null, uri, cols, selection, selectionArgs, sortOrder);
        }

    }

    @Override
    public boolean onGlobalMenuSelected(int action) {
        // Action 23 opens the view/sort dialog wired to this fragment's preference keys, saves the
        // scroll position for a later setup to restore, and returns false; other actions go to the
        // superclass.
        if (action == 23) {
            ViewSortDialog dialog = new ViewSortDialog();
            dialog.setType(3);
            dialog.setSortOrderKey(getSortOrderKey());
            dialog.setReverseSortKey(getSortOrderReverseKey());
            dialog.setViewKey(getViewModeKey());
            dialog.setGridItemCountKey(getPortraitColumnCountKey());
            dialog.setGridItemCountLandscapeKey(getLandscapeColumnCountKey());
            dialog.setArtworkScaleTypeKey(getImageScaleTypeKey());
            dialog.show(activity.getSupportFragmentManager(), "GenreViewSortDialog");
            savedListState = gridView.onSaveInstanceState();
            return false;
        }
        return super.onGlobalMenuSelected(action);
    }
}
