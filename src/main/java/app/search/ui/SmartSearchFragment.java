/*
 * Shows a combined search result list whose rows are typed 101 (artist), 102 (album) or 103
 * (song), and acts on taps, long presses and menu actions. onActivityCreated restores saved scroll
 * state and calls initAdapter, which starts a SearchQueryTask. The task builds a
 * SearchCursorLoader on a pool thread and hands it to swapCursor, which puts it into ItemAdapter,
 * updates the empty view and restores scroll once. Ratings load separately on a plain thread. In
 * select mode, taps toggle rows, and getAllIds expands the checked artists and albums into song
 * ids.
 */
package app.search.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.album.AlbumDetailsDialog;
import app.artist.ArtistDetailsDialog;
import app.browser.AlbumSongsFragment;
import app.dialog.SongDetailsDialog;
import app.playlist.members.Song;
import app.playlist.members.SongRepository;
import app.songlist2.MediaListFragment;

public class SmartSearchFragment extends MediaListFragment implements AdapterView.OnItemClickListener {

    private ItemAdapter itemAdapter;
    private ListView listView;
    /**
     * Scroll state saved on pause, on instance save or when the adapter changes. initAdapter or
     * swapCursor applies it once and then clears it, so later cursor swaps keep the current
     * position.
     */
    private Parcelable savedListState;

    /**
     * Runs for a view inside a row: the view's parent is the row and the row's parent is the
     * ListView, so getPositionForView on the row gives the position. In select mode that row's
     * selection is toggled; otherwise the context menu opens for it, anchored at the tapped view.
     */
    private void handleRowAction(View view) {
        View parent = (View) view.getParent();
        int rowPosition = ((ListView) parent.getParent()).getPositionForView(parent);
        if (selectMode) {
            itemAdapter.toggleSelection(rowPosition);
            return;
        }
        showContextMenu(rowPosition, view);
    }

    /**
     * The first call builds the adapter without a cursor, then starts the rating load and the
     * query. Later calls re-query only when keepScroll is set. Otherwise they reuse the current
     * cursor and refresh the empty view.
     */
    private void initAdapter() {
        if (itemAdapter == null) {
            // Created with no cursor and empty column mappings; rows appear only once swapCursor
            // supplies the query result.
            itemAdapter = new ItemAdapter(activity, R.layout.listrow, null, new String[0], new int[0], 0, this);
            itemAdapter.setRowClickListener(this::handleRowAction);
            loadRatings();
            startQuery();
        } else if (keepScroll) {
            startQuery();
        } else {
            updateEmptyState(itemAdapter.getCursor());
        }
        listView.setAdapter(itemAdapter);
        // Skipped when keepScroll is set, because a new query was just started; the state then
        // stays in the field and swapCursor applies it when the cursor arrives.
        if (savedListState != null && !keepScroll) {
            listView.onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        // Cleared so that the next call reuses the current cursor unless a re-query is requested
        // again.
        keepScroll = false;
    }

    private void updateEmptyState(Cursor cursor) {
        // A null cursor counts as empty, so the empty view also shows before the first query
        // result arrives.
        showEmptyState(listView, cursor == null || cursor.getCount() == 0, null);
    }

    /**
     * Builds a song id to rating map off the main thread. Only notifyDataSetChanged is posted back to
     * the UI thread; setRatings runs on the worker thread.
     */
    private void loadRatings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The ratings come from the song list that SongRepository returns for playlist id
                // 3. Each song id maps to its rating, and a repeated id keeps the last rating
                // seen.
                List<Song> ratedSongs = SongRepository.getPlaylistSongList(activity, 3L);
                HashMap ratings = new HashMap();
                int length = ratedSongs.size();
                for (int i = 0; i < length; i++) {
                    Song song = ratedSongs.get(i);
                    ratings.put(song.getSongId(), song.getRating());
                }
                itemAdapter.setRatings(ratings);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        itemAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void openSearchItem(long id, String title, int type) {
        AlbumSongsFragment albumSongsFragment = new AlbumSongsFragment();
        // Callers pass 18 with an artist id and 20 with an album id.
        albumSongsFragment.setArguments(id, type, title);
        activity.replaceFragment(albumSongsFragment, "search_plus_item");
    }

    @Override
    public void onSongsLoaded() {
        // Ratings are reloaded each time songs finish loading, so the rating marks follow the
        // latest song data.
        loadRatings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void reloadData() {
        // Re-runs the search with the current search text.
        startQuery();
    }

    @Override
    public void onAdapterChanged() {
        // Captures the scroll position before the adapter's data changes, so swapCursor can put it
        // back.
        savedListState = listView.onSaveInstanceState();
    }

    @Override
    public void selectAll() {
        itemAdapter.selectAll();
    }

    @Override
    public void onItemLongPressed(int position) {
        itemAdapter.toggleSelection(position);
    }

    @Override
    public void onPauseSaveState() {
        super.onPauseSaveState();
        savedListState = listView.onSaveInstanceState();
    }

    @Override
    public void onSelectModeChanged(boolean changed) {
        itemAdapter.setSelectMode(changed);
        // The selected count resets to zero on every mode change, both when entering and when
        // leaving select mode.
        updateSelectedCount(0);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (selectMode) {
            // Checked items are saved under "ItemChecked" only while in select mode.
            bundle.putParcelableArrayList("ItemChecked", itemAdapter.getCheckedItems());
        }
        Parcelable onSaveInstanceState = listView.onSaveInstanceState();
        // Also kept in the field, so a later initAdapter or swapCursor in this same instance can
        // restore it.
        savedListState = onSaveInstanceState;
        bundle.putParcelable("state", onSaveInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView2 = view.findViewById(R.id.list);
        listView = listView2;
        listView2.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        // Fast scroll starts off and is turned on only while the list is being scrolled.
        listView.setFastScrollEnabled(false);
        listView.setScrollBarFadeDuration(500);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set by every onScroll callback and cleared when scrolling goes idle; the delayed
            // check reads it to tell whether scrolling has resumed.
            boolean scrolled = false;

            private void hideFastScroll() {
                if (!scrolled) {
                    listView.setFastScrollEnabled(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.scrolled = true;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    this.scrolled = false;
                    // Hide the fast scroller once the scrollbar has faded, unless scrolling resumed
                    new Handler().postDelayed(() -> hideFastScroll(), listView.getScrollBarFadeDuration());
                    return;
                }
                // Any state other than idle, such as a touch scroll or a fling, shows the fast
                // scroller.
                listView.setFastScrollEnabled(true);
            }
        });
    }

    @Override
    public void refreshAdapter() {
        // Sets only the title, the activity icon and the search hint; the list data is left
        // unchanged.
        setTitleResource(R.string.tab_smart_search);
        setActivityItem(R.drawable.vd_search_plus);
        setViewMode(R.string.search_hint);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back the scroll state that onSaveInstanceState stored under "state".
            savedListState = savedInstanceState.getParcelable("state");
        }
        initAdapter();
    }

    public void swapCursor(Cursor cursor) {
        itemAdapter.changeCursor(cursor);
        updateEmptyState(cursor);
        // Applied once and then cleared, so later result refreshes don't jump back to an old
        // position.
        if (savedListState != null) {
            listView.onRestoreInstanceState(savedListState);
            savedListState = null;
        }
    }

    @Override
    public File getArtworkFile(int position) {
        return itemAdapter.getArtwork(position);
    }

    public void startQuery() {
        // A null or empty search text sets an empty filter instead of passing null to the adapter;
        // the query task still receives searchText as it is.
        if (!TextUtils.isEmpty(searchText)) {
            itemAdapter.setFilter(searchText);
        } else {
            itemAdapter.setFilter("");
        }
        // Queries run on the shared thread pool, so several can overlap, and each result reaches
        // swapCursor on the UI thread as it finishes. The Integer argument 0 is not read by the
        // query.
        new SearchQueryTask(this, searchText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
    }

    @Override
    public int getCount() {
        return itemAdapter.getCount();
    }

    @Override
    public long getMediaId(int i) {
        return itemAdapter.getItemId(i);
    }

    @Override
    public String getItemTitle(int i) {
        return itemAdapter.getTitle(i);
    }

    @Override
    public int getParentType() {
        // Maps the row type at the inherited position to a parent type: 101 gives 1, 102 gives 2,
        // 103 gives 3, and any other type gives -1.
        int itemType = itemAdapter.getItemType(position);
        if (itemType == 101) {
            return 1;
        }
        if (itemType == 102) {
            return 2;
        }
        if (itemType != 103) {
            return -1;
        }
        return 3;
    }

    @Override
    public long[] getAllIds() {
        long[] songIds;
        // Each checked item is expanded into song ids: artists (101) and albums (102) through
        // MusicUtils lookups, and songs (103) as their own id. For example, checking an album
        // holding songs 4 and 5 plus song 9 collects [4, 5, 9] before PlayerUtils.uniqueIds is
        // applied.
        ArrayList checkedItems = itemAdapter.getCheckedItems();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < checkedItems.size(); i++) {
            SelectionItem selectionItem = (SelectionItem) checkedItems.get(i);
            int type = selectionItem.getType();
            if (type == 101) {
                songIds = MusicUtils.getArtistSongIds(getContext(), selectionItem.getId());
            } else if (type == 102) {
                songIds = MusicUtils.getAlbumSongIds(getContext(), selectionItem.getId());
            } else if (type == 103) {
                songIds = new long[]{selectionItem.getId()};
            } else {
                songIds = null;
            }
            // A lookup that returns null, like an item of any other type, adds no ids.
            if (songIds != null) {
                for (long valueOf : songIds) {
                    arrayList.add(valueOf);
                }
            }
        }
        long[] jArr = new long[arrayList.size()];
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            jArr[i2] = (Long) arrayList.get(i2);
        }
        return PlayerUtils.uniqueIds(jArr);
    }

    @Override
    public long[] getIdsAt(int i) {
        // Uses the same type-to-ids mapping as getAllIds, but for a single row, and returns null
        // for any type other than 101, 102 or 103.
        int itemType = itemAdapter.getItemType(i);
        if (itemType == 101) {
            return MusicUtils.getArtistSongIds(getContext(), itemAdapter.getItemId(i));
        }
        if (itemType == 102) {
            return MusicUtils.getAlbumSongIds(getContext(), itemAdapter.getItemId(i));
        }
        if (itemType != 103) {
            return null;
        }
        return new long[]{itemAdapter.getItemId(i)};
    }

    @Override
    public int getListType() {
        return 7;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (selectMode) {
            // Rows of type 0 can't be selected; a row of any other type toggles.
            if (itemAdapter.getItemType(position) != 0) {
                itemAdapter.toggleSelection(position);
                return;
            }
            return;
        }
        // Artist and album taps open their songs in AlbumSongsFragment, a song tap plays only that
        // song from index 0, and other types do nothing.
        int itemType = itemAdapter.getItemType(position);
        if (itemType == 101) {
            openSearchItem(itemAdapter.getItemId(position), itemAdapter.getTitle(position), 18);
        } else if (itemType == 102) {
            openSearchItem(itemAdapter.getItemId(position), itemAdapter.getTitle(position), 20);
        } else if (itemType == 103) {
            MusicUtils.playSongs(getContext(), new long[]{itemAdapter.getItemId(position)}, 0);
        }
    }

    @Override
    public void performItemAction(long actionId, int itemPosition) {
        // Action 53 opens the details dialog that matches the row type, and the song dialog also
        // receives the row's album id. Actions 59 and 60 open the songs of the row's artist or
        // album, using the id and name the adapter holds for that row.
        int action = (int) actionId;
        if (action == 53) {
            int itemType = itemAdapter.getItemType(itemPosition);
            if (itemType == 101) {
                ArtistDetailsDialog artistDetailsDialog = new ArtistDetailsDialog();
                artistDetailsDialog.setArtistId(getMediaId(position));
                artistDetailsDialog.show(activity.getSupportFragmentManager(), "ArtistInfoDialog");
            } else if (itemType == 102) {
                AlbumDetailsDialog albumDetailsDialog = new AlbumDetailsDialog();
                albumDetailsDialog.setAlbumId(getMediaId(position));
                albumDetailsDialog.show(activity.getSupportFragmentManager(), "AlbumInfoDialog");
            } else if (itemType == 103) {
                SongDetailsDialog songDetailsDialog = new SongDetailsDialog();
                songDetailsDialog.setSongId(getMediaId(itemPosition));
                songDetailsDialog.setAlbumId(itemAdapter.getAlbumId(itemPosition));
                songDetailsDialog.show(activity.getSupportFragmentManager(), "SongsInfoDialog");
            }
        } else if (action == 59) {
            openSearchItem(itemAdapter.getArtistId(itemPosition), itemAdapter.getArtistName(itemPosition), 18);
        } else if (action == 60) {
            openSearchItem(itemAdapter.getAlbumId(itemPosition), itemAdapter.getAlbumName(itemPosition), 20);
        }
    }

    @Override
    public void loadData() {
        // Only redraws the rows from the current cursor; no new query is started.
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the fragment weakly, so a running query doesn't keep a destroyed fragment alive. When
     * the fragment is gone, queryCursor returns null and deliverCursor closes any cursor it was
     * handed instead of delivering it.
     */
    private static class SearchQueryTask extends AsyncTask {

        private final WeakReference fragmentRef;
        private final String query;

        SearchQueryTask(SmartSearchFragment smartSearchFragment, String str) {
            this.fragmentRef = new WeakReference(smartSearchFragment);
            this.query = str;
        }

        protected Cursor queryCursor(Integer... numArr) {
            SmartSearchFragment fragment = (SmartSearchFragment) fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            // The SearchCursorLoader is itself the Cursor that is returned, built here on the pool
            // thread.
            return new SearchCursorLoader(fragment.activity, query);
        }

        protected void deliverCursor(Cursor cursor) {
            super.onPostExecute(cursor);
            SmartSearchFragment fragment = (SmartSearchFragment) fragmentRef.get();
            if (fragment == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            fragment.swapCursor(cursor);
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            // The raw AsyncTask signatures are bridged to typed helpers. The cast to Integer[]
            // relies on startQuery passing an Integer array.
            return queryCursor((Integer[]) objArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            deliverCursor((Cursor) obj);
        }
    }
}
