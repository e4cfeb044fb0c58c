/*
 * Shows the playlist tab as a selectable list backed by a PlaylistCursor. Loading is a chain:
 * loadPlaylists builds a sorted, filtered LiveData query in the background, and observeData
 * attaches a ListObserver to it. Each emitted list goes through LoadPlaylistRunnable (search on a
 * worker) and ApplyPlaylistRunnable (UI), then loadCursorAsync builds the cursor and
 * onCursorLoaded swaps it into the adapter. The helper runnables read the package-visible fields
 * adapter, cachedItems and liveItems, so those fields are the shared state of the chain.
 * Selection, deletion, sorting and the rating-rule dialogs are driven from the inherited menu and
 * action callbacks.
 */
package app.ui.playlist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

import app.browser.AlbumSongsFragment;
import app.dialog.PlaylistFunctionsDialog;
import app.dialog.ViewSortDialog;
import app.playlist.PlaylistRepository;
import app.playlist.PlaylistViewModel;
import app.playlist.members.Song;
import app.playlist.members.SongRepository;
import app.songlist2.MediaListFragment;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends MediaListFragment implements AdapterView.OnItemClickListener {

    // views
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Package-visible so DeletePlaylistTask can read the selection and the load chain can reach
     * it; created only once, in setupAdapter.
     */
    PlaylistAdapter adapter;
    /**
     * Written by the background step of loadCursorAsync and read by onCursorLoaded after that step
     * returns.
     */
    private PlaylistCursor cursor;

    private String sortOrder;
    /**
     * Holds the saved scroll state until setupAdapter restores it once and clears it.
     */
    private Parcelable listState;
    /**
     * Kept so that observeData can detach the previous observer before it registers a new one.
     */
    private Observer listObserver;

    /**
     * Filled by LoadPlaylistRunnable from searchPlaylists; both lists are handed together to the
     * PlaylistCursor constructor.
     */
    List cachedItems;
    /**
     * Seeded by observeData from the LiveData's current value, which may be null, and then
     * replaced by each emitted list in ApplyPlaylistRunnable.
     */
    List liveItems;

    private final String TAG = "PlaylistFragment";
    ArrayList numbers = new ArrayList();


    /**
     * Builds the cursor off the UI thread. The background step returns null, and onResult ignores
     * it and reads the cursor field through onCursorLoaded instead.
     */
    final void loadCursorAsync() {
        PlayerUtils.TaskCallback2 cb = new PlayerUtils.TaskCallback2() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onResult(Object obj) {
                onCursorLoaded();
            }

            @Override
            public Object runInBackground(Object... objArr) {
                // Column names for the cursor built from the two lists.
                String[] columns = new String[]{"_id", "title", "type", "num_tracks", "duration"};
                cursor = new PlaylistCursor(activity, columns, cachedItems, liveItems);
                return null;
            }
        };
        // Uses the thread pool, so this build does not queue behind other tasks as the serial
        // default of execute() would make it.
        new PlayerUtils.CallbackTask(cb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    public PlaylistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_playlist, container, false);
        return v;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void reloadData() {
        if (adapter != null) {
            adapter.refresh();
        }
        loadPlaylists();
    }

    public void refreshList() {
        reloadData();
    }

    @Override
    public void onAdapterChanged() {
        // Keeps the scroll position so it can be restored the next time setupAdapter runs.
        listState = listView.onSaveInstanceState();
    }

    @Override
    public void selectAll() {
        adapter.selectAll();
    }

    @Override
    public void onItemLongPressed(int position) {
        adapter.toggleSelection(position);
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        adapter.setSelectMode(selectMode);
        // A mode change always resets the shown selection count to zero.
        updateSelectedCount(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = listView.onSaveInstanceState();
        outState.putParcelable("state", listState);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        listView = root.findViewById(R.id.list);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setFastScrollEnabled(false);
        listView.setScrollBarFadeDuration(500);
        // Shows fast scroll while the list moves, and hides it one fade duration after scrolling
        // stops. For example, if the list goes idle and onScroll fires again within 500 ms,
        // scrolled becomes true, so the delayed hide leaves fast scroll on.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean scrolled = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrolled = false;
                    Runnable r = () -> hideFastScroll();
                    // The Handler binds to the calling thread's looper, so the hide runs on the
                    // thread that delivered the scroll callback.
                    new Handler().postDelayed(r, listView.getScrollBarFadeDuration());
                } else {
                    listView.setFastScrollEnabled(true);
                }
            }

            private void hideFastScroll() {
                if (!scrolled) {
                    listView.setFastScrollEnabled(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrolled = true;
            }
        });
        // The repository refresh runs on a worker, and only stopping the spinner is posted back to
        // the UI thread; this listener does not reload the list itself.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PlaylistRepository.refreshPlaylists(activity);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                            }
                        });
                    }
                }).start();
            }
        });
        return;
    }

    @Override
    public void refreshAdapter() {
        setTitleResource(R.string.tab_playlist);
        setActivityItem(R.drawable.vd_playlist);
        setViewMode(R.string.search_playlist_hint);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the scroll state saved under "state" by onSaveInstanceState.
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("state");
        }
        setupAdapter();
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public long getMediaId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public String getItemTitle(int position) {
        return adapter.getTitle(position);
    }

    @Override
    public int getParentType() {
        // Maps the row's type string to a parent code in two steps. For example, "FAVORITE" gives
        // c = 3 and then returns 15, and any unknown type gives 16. These are the same pairs that
        // openPlaylistSongs uses.
        char c;
        String type = adapter.getType(position);
        switch (type) {
            case "RECENT_PLAYED":
                c = 1;
                break;
            case "RECENTLY_ADDED":
                c = 2;
                break;
            case "RATED_SONGS":
                c = 0;
                break;
            case "FAVORITE":
                c = 3;
                break;
            default:
                c = 4;
                break;
        }
        switch (c) {
            case 0:
                return 13;
            case 1:
                return 14;
            case 2:
                return 26;
            case 3:
                return 15;
            default:
                return 16;
        }
    }

    @Override
    public long[] getAllIds() {
        long[] temp;
        List<Long> mArrayList = new ArrayList<>();
        ArrayList<Long> playlistIds = adapter.getSelectedIds();
        for (int i = 0; i < playlistIds.size(); i++) {
            long[] ids = loadSongIds(playlistIds.get(i));
            if (ids != null) {
                for (long id : ids) {
                    mArrayList.add(id);
                }
            }
        }
        // Unboxes the collected Long values into the primitive array the caller expects.
        temp = new long[mArrayList.size()];
        for (int i = 0; i < mArrayList.size(); i++) {
            temp[i] = mArrayList.get(i);
        }
        return temp;
    }

    public void onCursorLoaded() {
        // The adapter gets the cursor even when it is null, but the empty state is only updated
        // for a non-null cursor.
        adapter.changeCursor(cursor);
        if (cursor != null) {
            showEmptyState(swipeRefresh, cursor.getCount() == 0, null);
        }
    }

    /**
     * Resolves a playlist id to its song ids. Id 3 is answered from the rating preferences instead
     * of stored members, with a default threshold of 0 and the "below" query when no flag is
     * stored.
     */
    private long[] loadSongIds(long playlistId) {
        List<Song> songIds;
        if (playlistId == 3) {
            // If the preferences are unset, the rule is "at least" a rating of 0. The stored true
            // means "less than", which getRatedSongsAbove answers.
            float rating = PreferenceUtils.getFloat(activity,
                    getString(R.string.rated_songs_rating_key), 0f);
            boolean aboveCheck = PreferenceUtils.getBoolean(activity,
                    getString(R.string.rated_songs_LG_key), false);
            if (aboveCheck) {
                songIds = SongRepository.getRatedSongsAbove(activity, rating);
            } else {
                songIds = SongRepository.getRatedSongsBelow(activity, rating);
            }
        } else {
            songIds = SongRepository.getPlaylistSongs(activity, playlistId);
        }
        // A null result from the repository is passed through: getAllIds skips it, and getIdsAt
        // returns it as is.
        if (songIds == null) return null;
        long[] ids = new long[songIds.size()];
        for (int i = 0; i < songIds.size(); i++) {
            ids[i] = songIds.get(i).getSongId();
        }
        return ids;
    }

    @Override
    public long[] getIdsAt(int position) {
        long id = getMediaId(position);
        return loadSongIds(id);
    }

    @Override
    public int getListType() {
        return 6;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapter.isSelectMode()) {
            adapter.toggleSelection(position);
        } else {
            openPlaylistSongs(position, adapter.getItemId(position));
        }
    }

    private void setupAdapter() {
        // The adapter survives view recreation; later calls only reload the data and reattach the
        // adapter to the new ListView.
        if (adapter == null) {
            // Starts with no cursor and empty column mappings; the real cursor arrives later
            // through onCursorLoaded.
            adapter = new PlaylistAdapter(activity, R.layout.listrow, null, new String[0], new int[0], 0, this);
            adapter.setOnMenuClickListener((View view) -> {
                PlaylistFragment.this.onItemMenuClick(view);
            });
            // Fills numbers with the strings "1" through "52", only when the adapter is first
            // created.
            for (int i = 0; i < 52; ++i)
                numbers.add(String.valueOf(i + 1));
        }
        // Starts the load chain before the adapter is attached; rows appear once the cursor is
        // swapped in.
        loadPlaylists();
        listView.setAdapter(adapter);
        // Restores the scroll state only once; clearing it stops a later setupAdapter call from
        // jumping back to an old position.
        if (listState != null) {
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
    }

    private void openPlaylistSongs(int position, long groupId) {
        String name = adapter.getName(position);
        String type = adapter.getType(position);
        int parentType = 0;
        AlbumSongsFragment frag = new AlbumSongsFragment();
        // Uses the same type-to-code pairs as getParentType, so a playlist opened here gets the
        // code that getParentType would report for that type.
        switch (type) {
            case "RECENT_PLAYED":
                parentType = 14;
                break;
            case "RECENTLY_ADDED":
                parentType = 26;
                break;
            case "RATED_SONGS":
                parentType = 13;
                break;
            case "FAVORITE":
                parentType = 15;
                break;
            default:
                parentType = 16;
                break;
        }
        frag.setArguments(groupId, parentType, name);
        frag.setPreviousCount(adapter.getId(position));
        activity.replaceFragment(frag, "playlist Songs");
    }

    private void onItemMenuClick(View v) {
        // Expects the menu button to sit directly inside the row, and the row directly inside the
        // ListView; any other layout fails these casts.
        View parent = (View) v.getParent();
        ListView listView = (ListView) parent.getParent();
        int position = listView.getPositionForView(parent);
        // Uses the inherited selectMode: in select mode the menu button toggles the row instead of
        // opening the context menu.
        if (selectMode) {
            adapter.toggleSelection(position);
        } else {
            showContextMenu(position, v);
        }
    }

    public String getSortColumn() {
        // Stores "title" when no sort key exists, so the preference is set before anything else
        // reads it.
        if (!PreferenceUtils.contains(activity.getApplicationContext(), getSortOrderKey())) {
            PreferenceUtils.putString(activity.getApplicationContext(), getSortOrderKey(), "title");
        }
        return PreferenceUtils.getString(activity.getApplicationContext(), getSortOrderKey(), "title");
    }

    public boolean isReversed() {
        return PreferenceUtils.getBoolean(activity.getApplicationContext(), getSortOrderRevKey(), false);
    }

    private String getSortOrderKey() {
        return getString(R.string.playlist_sort_order_key);
    }

    private String getSortOrderRevKey() {
        return getString(R.string.playlist_sort_order_rev_key);
    }

    /**
     * The background step reads the sort column, search text and reverse flag, and builds the
     * LiveData query. After that step returns, onResult passes the result to observeData.
     */
    public void loadPlaylists() {
        PlayerUtils.TaskCallback2 cb = new PlayerUtils.TaskCallback2() {
            private LiveData result;

            @Override
            public void onBegin() {
            }

            @Override
            public void onResult(Object obj) {
                observeData(result);
            }

            @Override
            public Object runInBackground(Object... objArr) {
                sortOrder = getSortColumn();
                adapter.setFilter(searchText);
                result = PlaylistRepository.getFilteredPlaylistsLive(activity, sortOrder, searchText, isReversed());
                return 0;
            }
        };
        new PlayerUtils.CallbackTask(cb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    /**
     * Moves the observation to the new LiveData: it detaches the old observer, stores the new data
     * in the ViewModel and observes it with a fresh ListObserver.
     */
    private void observeData(LiveData data) {
        // A query that ends after the screen was recreated has no list to feed.
        if (!isAdded()) return;
        // The ViewModel is scoped to this fragment, so its stored LiveData lasts as long as the
        // fragment instance does.
        PlaylistViewModel viewModel = new ViewModelProvider(this).get(PlaylistViewModel.class);
        LiveData previous = viewModel.getSongsLiveData(); // none yet in a ViewModel made when the tab is shown again
        // Without this removal, both the old and the new query would keep feeding the list.
        if (previous != null && listObserver != null) previous.removeObserver(listObserver);
        viewModel.setSongsLiveData(data);
        // Seeds liveItems before the first emission, so this value may be null if the query has
        // not produced data yet.
        liveItems = (List) data.getValue();
        listObserver = new ListObserver(this);
        // Bound to the fragment's lifecycle, so onChanged is delivered only while the fragment is
        // active.
        viewModel.getSongsLiveData().observe(this, listObserver);
    }

    @Override
    public void onActionSelected(int action) {
        switch (action) {
            case 91:
                // Bulk deletion needs at least one selected row and runs on its own thread; the
                // results come back through DeleteResultRunnable.
                if (selectedCount > 0) {
                    new Thread(new DeletePlaylistTask(this)).start();
                } else {
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.select_one_item));
                }
                break;
            default:
                super.onActionSelected(action);
                break;
        }
    }

    /**
     * Deletes one playlist on a worker thread. On success it shows a toast and reloads; on failure
     * it shows only a toast, with both posted to the UI thread.
     */
    private void removeItem(int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (PlaylistRepository.deletePlaylist(activity, adapter.getItemId(position))) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PlayerUtils.toastOnUiThread(activity, getString(R.string.playlist_removed));
                            reloadData();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PlayerUtils.toastOnUiThread(activity, getString(R.string.failed));
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void performItemAction(long id, int position) {
        // The action id is narrowed to int for the switch; any id without a case here is ignored.
        switch ((int) id) {
            case 63:
                PlaylistFunctionsDialog dialog = new PlaylistFunctionsDialog();
                dialog.setType(1);
                dialog.setRenameTarget(getItemTitle(position));
                dialog.show(activity.getSupportFragmentManager(), "CREATE_PLAYLIST_DIALOG");
                break;
            case 91:
                removeItem(position);
                break;
            case 93:
                PlaylistFunctionsDialog fragment = new PlaylistFunctionsDialog();
                // A parent code of 13 gives the dialog type 2, and any other code gives type 3.
                if (getParentType() == 13) {
                    fragment.setType(2);
                } else {
                    fragment.setType(3);
                }
                fragment.show(activity.getSupportFragmentManager(), "EDIT_RATING_RULES_DIALOG");
                break;
        }
    }

    @Override
    public boolean onGlobalMenuSelected(int action) {
        // The sort dialog gets the same two preference keys that getSortColumn and isReversed
        // read. This branch returns false, and every other action is handed to the superclass.
        switch (action) {
            case 23:
                ViewSortDialog dialog = new ViewSortDialog();
                dialog.setType(4);
                dialog.setSortOrderKey(getSortOrderKey());
                dialog.setReverseSortKey(getSortOrderRevKey());
                dialog.show(activity.getSupportFragmentManager(), "SongsViewSortDialog");
                break;
            default:
                return super.onGlobalMenuSelected(action);
        }
        return false;
    }
}
