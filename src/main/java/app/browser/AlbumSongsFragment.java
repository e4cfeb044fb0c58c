package app.browser;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;

import app.dialog.ViewSortDialog;
import app.playlist.PlaylistRepository;
import app.playlist.members.Song;
import app.playlist.members.SongRepository;
import app.playlist.members.SongViewModel;
import app.songlist.OrderedCursor;
import app.songlist.SongListAdapter;
import app.songlist2.MediaListFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumSongsFragment extends MediaListFragment implements AdapterView.OnItemClickListener {

    private final String TAG = "TrackBrowserFragment";
    private ImageView mArtworkView;
    private ListView mListView;
    private SongListAdapter mAdapter;
    private long mItemId;
    private int mMediaType;
    private String mTitle;
    private Parcelable mListState;
    private long mArtistAlbumId;
    private List<Song> mAllSongs;
    private boolean isSearching;
    private long previousListSize;
    private boolean isListModified = false;
    private ImageView mFavImageView;
    private String mSortOrder = "title";
    private String singleResult;
    private String pluralResult;
    private TextView textViewInfo;

    public AlbumSongsFragment() {
    }

    private void loadRatings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Maps song id to rating for the songs of playlist id 3 on a worker thread; for
                // duplicate ids the later song wins. Rows are redrawn on the UI thread once the
                // adapter has the map.
                List<Song> ratedSongs = SongRepository.getPlaylistSongList(activity, 3L);
                HashMap<Long, Float> ratings = new HashMap<>();
                int len = ratedSongs.size();
                for (int i = 0; i < len; i++) {
                    Song song = ratedSongs.get(i);
                    ratings.put(song.getSongId(), song.getRating());
                }
                mAdapter.setRatings(ratings);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the songs of the given artist or album in a new fragment.
     **/
    private void openSubBrowser(long id, String title, int bType) {
        AlbumSongsFragment tf = new AlbumSongsFragment();
        // The child gets its item, type and title before it is shown.
        tf.setArguments(id, bType, title);
        activity.replaceFragment(tf, "album Songs");
    }

    /**
     * returns attached activity, or null if the fragment is not attached or the activity is finishing
     **/
    private FragmentActivity getActivityOrNull() {
        FragmentActivity activity = getActivity();
        // A finishing activity counts as absent, so no query is started for a closing screen.
        if (activity != null && !activity.isFinishing()) {
            return activity;
        } else
            return null;
    }

    /**
     * Type 13 keeps its own sort field and direction keys; every other type shares one pair.
     */
    private String getSortKey() {
        String sortKey;
        if (mMediaType == 13) {
            sortKey = getString(R.string.rated_songs_track_sort_order_key);
        } else {
            sortKey = getString(R.string.songs_track_sort_order_key);
        }
        return sortKey;
    }

    private String getReverseSortKey() {
        String revSortKey;
        if (mMediaType == 13) {
            revSortKey = getString(R.string.rated_songs_track_sort_order_rev_key);
        } else {
            revSortKey = getString(R.string.songs_track_order_rev_key);
        }
        return revSortKey;
    }

    private void onRowButtonClick(View v) {
        final View parent = (View) v.getParent();
        final ListView listView = (ListView) parent.getParent();
        final int position = listView.getPositionForView(parent);
        if (selectMode) {
            // The list has one header view at position 0, so list positions run one ahead of
            // adapter rows. Subtracting 1 turns the tapped list position into the adapter index.
            mAdapter.toggleSelection(position - 1);
        } else {
            showContextMenu(position - 1, v);
        }
    }

    private void queryWithSongs(List<Song> cachedSongs) {
        FragmentActivity activity = getActivityOrNull();
        if (activity == null) {
            return;
        }

        // setup the query
        final String[] ccols = new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED};

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        StringBuilder where = new StringBuilder();
        if (!TextUtils.isEmpty(searchText)) {
            // quotes are doubled so the search text stays inside the SQL string literal
            where.append(" (LOWER(title) LIKE '%");
            where.append(searchText.toLowerCase().replace("'", "''"));
            where.append("%'");
            where.append(" OR LOWER(artist) LIKE '%");
            where.append(searchText.toLowerCase().replace("'", "''"));
            where.append("%' ) ");
            mAdapter.setFilterText(searchText);
        } else {
            mAdapter.setFilterText("");
            where.append(MediaStore.Audio.Media.TITLE + " !=''");
        }

        // list types 14 and rated songs sorted by rating keep the order of the cached songs
        if (mMediaType != 14 && (mMediaType != 13 || !getSortField().equals("rating"))) {
            // For cached ids 5, 9 and 12 this builds "_id IN (5,9,12)", with no comma after the
            // last id. An empty list gives "IN ()", which SQLite accepts and which matches no row.
            int inSize = cachedSongs.size();
            where.append(" AND " + MediaStore.Audio.AudioColumns._ID + " IN (");
            for (int i = 0; i < inSize; i++) {
                where.append(cachedSongs.get(i).getSongId());
                if (i < inSize - 1) {
                    where.append(",");
                }
            }
            where.append(")");
            // The sort order is rebuilt on every query. For example, field "title" ascending gives
            // "title COLLATE NOCASE ASC", so letter case does not affect the order.
            mSortOrder = getSortField();
            if (isSortDescending()) {
                mSortOrder += " COLLATE NOCASE " + "DESC";
            } else {
                mSortOrder += " COLLATE NOCASE " + "ASC";
            }
            QueryHandler queryHandler = new QueryHandler(activity.getContentResolver(), this);
            queryHandler.startQuery(0, null, uri, ccols, where.toString(), null, mSortOrder);
        } else {
            // The columns and where clause are passed along, but the row order comes from
            // cachedSongs.
            onCursorLoaded(new OrderedCursor(
                    getContext(), uri, ccols, where,
                    cachedSongs
            ));
        }
    }

    private void setupAdapter() {
        //save list view scroll position
        if (keepScroll) {
            // With keepScroll, the scroll state is saved before reloading and restored in
            // onCursorLoaded once the new rows arrive.
            mListState = mListView.onSaveInstanceState();
        }
        // The adapter outlives the view. When it already exists, only the count and artwork are
        // refreshed, and songs reload only when keepScroll asks for it.
        if (mAdapter == null) {
            //create new instance
            mAdapter = new SongListAdapter(activity,
                    R.layout.listrow, null,
                    new String[]{}, new int[]{}, 0, this);

            // Only type 26 shows the date added.
            if (mMediaType == 26) {
                mAdapter.setShowDateAdded(true);
            }
            loadRatings();
            mAdapter.setOptionsClickListener((v) -> onRowButtonClick(v));
            loadSongs();
        } else {
            //just count the result and do not change adapter
            updateSongCount(mAdapter.getCount());
            loadArtwork();
            if (keepScroll) {
                loadSongs();
            } else {
                checkEmpty(mAdapter.getCursor());
            }
        }
        //set the adapter
        mListView.setAdapter(mAdapter);
        //restore scroll position where it was last
        if (mListState != null && !keepScroll) {
            mListView.onRestoreInstanceState(mListState);
            mListState = null;
        }
        // keepScroll applies to one setup only.
        keepScroll = false;
    }

    /**
     * show songs according to filter text and filter type
     */
    private void loadSongs() {

        FragmentActivity context = getActivityOrNull();
        if (context == null) {
            return;
        }

        final QueryHandler mQueryHandler = new QueryHandler(context.getContentResolver(), this);

        String[] ccols = new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED};


        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String mSortField = getSortField();
        mSortOrder = mSortField;

        //set sort order ascending or descending
        if (isSortDescending()) {
            mSortOrder += " COLLATE NOCASE " + "DESC";
        } else {
            mSortOrder += " COLLATE NOCASE " + "ASC";
        }

        String whereClause;
        StringBuilder where = new StringBuilder();
        // basic filter
        where.append(MediaStore.Audio.Media.TITLE).append(" !=''");

        switch (mMediaType) {
            // Types 20, 18 and 19 narrow the shared query to one album, one artist, or one album
            // of artist mArtistAlbumId. Type 21 instead switches to the members URI of genre
            // mItemId and keeps only the basic filter.
            case 20:
                where.append(" AND ").append(MediaStore.Audio.Media.ALBUM_ID)
                        .append(" =").append(mItemId);
                break;
            case 18:
                where.append(" AND ").append(MediaStore.Audio.Media.ARTIST_ID)
                        .append(" =").append(mItemId);
                break;
            case 21:
                uri = MediaStore.Audio.Genres.Members.getContentUri(
                        "external", mItemId);
                ccols = new String[]{
                        MediaStore.Audio.Media._ID, MediaStore.Audio.Genres.Members._ID,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATE_ADDED};
                break;
            case 19:
                where.append(" AND ")
                        .append(MediaStore.Audio.Media.ALBUM_ID).append(" =").append(mItemId)
                        .append(" AND ")
                        .append(MediaStore.Audio.Playlists.Members.ARTIST_ID).append(" =").append(mArtistAlbumId);
                break;
        }

        // These types take their song list from SongRepository for playlist mItemId rather than
        // from a MediaStore filter; type 13 has its own branch below.
        if (mMediaType == 14
                || mMediaType == 15
                || mMediaType == 16
                || mMediaType == 26) {
            // mAllSongs stays null until the first list arrives. After that the listener keeps it
            // current and each change runs queryWithSongs again, so a reload only queries again
            // with the cached list.
            if (mAllSongs == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LiveData<List<Song>> listLiveData = SongRepository.getPlaylistSongsLive(activity, mItemId);
                        // The repository call runs on the worker thread, while the view model and
                        // its listener are set up back on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SongViewModel songViewModel = new ViewModelProvider(AlbumSongsFragment.this.activity).get(SongViewModel.class);
                                songViewModel.setSource(listLiveData);
                                songViewModel.getSongs().observe(AlbumSongsFragment.this, new Observer<List<Song>>() {
                                    @Override
                                    public void onChanged(List<Song> o) {
                                        onSongsChanged(o);
                                    }

                                    public void onSongsChanged(List<Song> songList) {
                                        mAllSongs = songList;
                                        queryWithSongs(songList);
                                    }
                                });
                            }
                        });
                    }
                }).start();
            } else {
                queryWithSongs(mAllSongs);
            }

        } else if (mMediaType == 13) {
            if (mAllSongs == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // With no stored preferences this asks for songs rated at least 0.
                        float ratedSongsRating = PreferenceUtils.getFloat(activity,
                                getString(R.string.rated_songs_rating_key), 0f);
                        LiveData<List<Song>> result;
                        // The stored flag picks the direction: true lists songs rated at most the
                        // threshold, false lists songs rated at least the threshold.
                        if (PreferenceUtils.getBoolean(activity, getString(R.string.rated_songs_LG_key), false)) {
                            result = SongRepository.getSongsRatedAtMost(activity, getSortField(), ratedSongsRating, isSortDescending());
                        } else {
                            result = SongRepository.getSongsRatedAtLeast(activity, getSortField(), ratedSongsRating, isSortDescending());
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SongViewModel songViewModel = new ViewModelProvider(AlbumSongsFragment.this.activity).get(SongViewModel.class);
                                songViewModel.setSource(result);
                                songViewModel.getSongs().observe(AlbumSongsFragment.this, new Observer<List<Song>>() {
                                    @Override
                                    public void onChanged(List<Song> o) {
                                        onSongsChanged(o);
                                    }

                                    public void onSongsChanged(List<Song> songList) {
                                        mAllSongs = songList;
                                        queryWithSongs(songList);
                                    }
                                });
                            }
                        });
                    }
                }).start();
            } else {
                queryWithSongs(mAllSongs);
            }
        } else {
            // add the search query
            if (!TextUtils.isEmpty(searchText)) {
                // quotes are doubled so the search text stays inside the SQL string literal
                where.append(" AND (LOWER(title) LIKE '%");
                where.append(searchText.toLowerCase().replace("'", "''"));
                where.append("%'");

                where.append(" OR LOWER(artist) LIKE '%");
                where.append(searchText.toLowerCase().replace("'", "''"));
                where.append("%' ) ");

                mAdapter.setFilterText(searchText);
            } else {
                mAdapter.setFilterText("");
                where.append(" AND " + MediaStore.Audio.Media.TITLE + " !=''");
            }
            // For album 7 and search Don't this reads: title !='' AND album_id =7 AND
            // (LOWER(title) LIKE '%don''t%' OR LOWER(artist) LIKE '%don''t%' ) , so matching
            // ignores case.
            whereClause = where.toString();
            // perform the query
            mQueryHandler.startQuery(0, null, uri, ccols, whereClause, null,
                    mSortOrder);
        }
    }

    /**
     * check if cursor is empty
     */
    private void checkEmpty(Cursor newCursor) {
        // The empty state is shown only while searching or selecting, with non-empty search text
        // and a cursor of zero rows. Otherwise it stays hidden, even for an empty list.
        if (selectMode || isSearching) {
            if (!TextUtils.isEmpty(searchText)) {
                showEmptyState(mListView, newCursor.getCount() == 0, null);
            } else {
                showEmptyState(mListView, false, null);
            }
        } else {
            showEmptyState(mListView, false, null);
        }
    }

    /**
     * Loads the artwork of the first song that has one, otherwise the placeholder artwork.
     */
    private void loadArtwork() {
        // Only these list types, and only without a search, look for art among their songs. All
        // others go straight to the art of the browsed artist, genre or album. The album ids are
        // read here, on the main thread, which binds the list's rows from the same cursor.
        final Cursor cursor = (mMediaType == 14 || mMediaType == 26 || mMediaType == 15 || mMediaType == 13
                || mMediaType == 16) && TextUtils.isEmpty(searchText)
                && mAdapter != null ? mAdapter.getCursor() : null;
        final long[] albumIds = new long[cursor != null && !cursor.isClosed() ? cursor.getCount() : 0];
        for (int i = 0; i < albumIds.length; i++) {
            albumIds[i] = mAdapter.getAlbumId(i);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rows are scanned in list order and the first album with a real art file
                // wins. Files ending in TEMP_SUFFIX are skipped, so a placeholder
                // never beats a later real cover.
                for (long albumId : albumIds) {
                    final File file = AlbumArtCache.getAlbumFile(activity, albumId);
                    if (file.exists() && !file.getAbsolutePath().endsWith(AlbumArtCache.TEMP_SUFFIX)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The string embeds the file's modification time, so
                                // rewriting the art file at the same path changes it.
                                ObjectKey artSignature = new ObjectKey("album_" + albumId + "." + file.lastModified());
                                Glide.with(AlbumSongsFragment.this)
                                        .load(file)
                                        .placeholder(R.drawable.ic_unknown_album)
                                        .signature(artSignature)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(mArtworkView);

                            }
                        });
                        // Returning after the first hit keeps the placeholder below from
                        // overwriting it.
                        return;
                    }
                }
                loadPlaceholderArtwork();
            }
        }).start();
    }

    /**
     * Loads the artwork of the browsed artist, album or genre, or a placeholder drawable.
     */
    private void loadPlaceholderArtwork() {
        // Types not listed in the switch have no file and keep the unknown-album drawable.
        int drawableId = R.drawable.ic_unknown_album;
        File file = null;
        switch (mMediaType) {
            case 18:
                file = AlbumArtCache.getArtistFile(activity, mItemId);
                drawableId = R.drawable.ic_unknown_artist;
                break;
            case 21:
                file = AlbumArtCache.getGenreFile(activity, mItemId);
                drawableId = R.drawable.ic_unknown_genre;
                break;
            case 19:
            case 20:
                file = AlbumArtCache.getAlbumFile(activity, mItemId);
                break;
        }
        // This runs off the UI thread when called from loadArtwork, so both branches post their
        // view work to the UI thread.
        if (file != null && file.exists() && !file.getAbsolutePath().endsWith(AlbumArtCache.TEMP_SUFFIX)) {
            final File artFile = file;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ObjectKey artSignature = new ObjectKey("album_" + mItemId + "." + artFile.lastModified());
                    Glide.with(AlbumSongsFragment.this)
                            .load(artFile)
                            .placeholder(R.drawable.ic_unknown_album)
                            .signature(artSignature)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(mArtworkView);
                }
            });
        } else {
            int finalDrawableId1 = drawableId;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mArtworkView.setImageResource(finalDrawableId1);
                }
            });
        }
    }

    /**
     * called when we receive results from async query
     *
     * @param data is Cursor contains songs id and Media.Store metadata
     */
    public void onCursorLoaded(Cursor data) {
        int size = 0;
        if (data != null) {
            size = data.getCount();
        }
        // send result count to display below list
        updateSongCount(size);
        // send cursor to adapter
        if (mAdapter != null) {
            mAdapter.changeCursor(data);
        }

        //check if this is searching
        if (activity.isSearchOpen()) {
            isSearching = true;
        } else {
            isSearching = false;
        }

        // check if list is empty and show empty state
        checkEmpty(data);

        // scroll to old position
        if (mListState != null) {
            mListView.onRestoreInstanceState(mListState);
            mListState = null;
        }

        // The flag is set by setPreviousCount and cleared on the first load after it. Playlists
        // are refreshed only if the row count changed, e.g. 12 before and 11 now.
        if (isListModified) {
            isListModified = false;
            if (previousListSize != size) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PlaylistRepository.refreshPlaylists(activity);
                    }
                }).start();
            }
        }
        // Artwork is left unchanged while searching or selecting.
        if (!isSearching && !selectMode) {
            //load artwork for this album
            loadArtwork();
        }
        // update fav drawable
        onSelectionCleared();
    }

    private void updateSongCount(int noOfSong) {
        // Counts of 0 and 1 both take the singular word; 12 gives "12 " followed by the plural
        // string.
        String results = noOfSong + " " + (noOfSong <= 1 ? singleResult : pluralResult);
        textViewInfo.setText(results);
        if (mMediaType == 13) {
            float ratedSongsRating = PreferenceUtils.getFloat(activity,
                    getString(R.string.rated_songs_rating_key), 0f);
            boolean isLessThan = PreferenceUtils.getBoolean(activity,
                    getString(R.string.rated_songs_LG_key), false);
            // no rating label for ">= 0" and "<= 5", which match every song
            if (ratedSongsRating != 0f || isLessThan) {
                if (!(ratedSongsRating == 5f && isLessThan)) {
                    // With threshold 3 and "at least", the text ends in " >= 3.0", because the
                    // float is appended with its decimal.
                    results = results + ", " + getString(R.string.rating)
                            + (isLessThan ? " <= " : " >= ") + ratedSongsRating;
                }
            }

        }
        textViewInfo.setText(results);
    }

    @Override
    public void onSongsLoaded() {
        loadRatings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_browser, container, false);
    }

    @Override
    public void reloadData() {
        loadSongs();
    }

    @Override
    public void selectAll() {
        mAdapter.toggleSelectAll();
    }

    @Override
    public void onItemLongPressed(int position) {
        mAdapter.toggleSelection(position);
    }

    @Override
    public void onSelectModeChanged(boolean active) {
        mAdapter.setSelectionMode(active);
        updateSelectedCount(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save current item index and top postion
        mListState = mListView.onSaveInstanceState();
        // These keys must match the ones read back in onActivityCreated.
        outState.putParcelable("state", mListState);
        // save current item and media type
        outState.putLong("itemId", mItemId);
        outState.putInt("type", mMediaType);
        outState.putString("title", mTitle);
        outState.putLong("artistAlbumId", mArtistAlbumId);
        outState.putBoolean("isSearchActive", activity.isSearchOpen());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = getActivityOrNull();
        if (context == null) {
            return;
        }

        mListView = view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setFastScrollEnabled(false);
        mListView.setScrollBarFadeDuration(500);

        View header = activity.getLayoutInflater().inflate(R.layout.view_track_browser_header, (ViewGroup) view, false);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mArtworkView = header.findViewById(R.id.artwork);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isScrolling = false;

            private void handleList() {
                if (!isScrolling) {
                    mListView.setFastScrollEnabled(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isScrolling = true;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On idle, fast scroll is switched off only after the
                // scrollbar fade time (500 ms, set above), and only if no onScroll call has set
                // isScrolling again in the meantime.
                if (scrollState == SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    Runnable runnable = this::handleList;
                    Handler handler = new Handler();
                    int mScrollBarFadeDuration = mListView.getScrollBarFadeDuration();
                    handler.postDelayed(runnable, mScrollBarFadeDuration);
                } else {
                    // Any other scroll state turns fast scroll on, so the thumb is available while
                    // the list moves.
                    mListView.setFastScrollEnabled(true);
                }
            }
        });
        TextView playAllBtn = header.findViewById(R.id.play_all);
        ImageView shuffleBtn = header.findViewById(R.id.shuffle_all);
        mFavImageView = header.findViewById(R.id.btn_fav);


        playAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtils.playAll(activity, mAdapter.getCursor());
            }
        });

        shuffleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtils.shuffleAll(activity, mAdapter.getCursor());
            }
        });

        mFavImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are read here, on the main thread, which binds the list's rows from the
                // same cursor.
                Cursor cursor = mAdapter.getCursor();
                // The ids of the whole list are sent, not just the selection.
                final long[] ids = cursor != null && cursor.getCount() > 0 && !cursor.isClosed()
                        ? MusicUtils.getSongIds(cursor) : null;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (ids != null) {
                            PlayerUtils.startFavoritesService(activity, PlayerUtils.uniqueIds(ids), isAllFavorite(ids));
                        }
                    }
                }).start();
            }
        });

        textViewInfo = header.findViewById(R.id.song_count);
        singleResult = context.getString(R.string.song);
        pluralResult = context.getString(R.string.songs);
        TextView titleText = header.findViewById(R.id.id_item_title);
        if (!TextUtils.isEmpty(mTitle)) {
            titleText.setText(mTitle);
        }
        // Exactly one header is kept. A second one would shift every row again, and the position -
        // 1 mapping in the click handlers would pick the wrong song.
        if (mListView.getHeaderViewsCount() == 0) {
            mListView.addHeaderView(header);
        }
    }

    @Override
    public void refreshAdapter() {
        switch (mMediaType) {
            case 13:
                setActivityItem(R.drawable.vd_playlist_rated);
                break;
            case 15:
                setActivityItem(R.drawable.vd_playlist_favorite);
                break;
            case 14:
                setActivityItem(R.drawable.vd_playlist_recent);
                break;
            case 16:
                setActivityItem(R.drawable.vd_playlist_song);
                break;
            case 17:
                setActivityItem(R.drawable.vd_add_to_now_playing);
                break;
            case 18:
                // "<unknown>" is MediaStore's placeholder text (MediaStore.UNKNOWN_STRING). It is
                // swapped for a localized name before the title is shown.
                if (mTitle.equals("<unknown>")) {
                    mTitle = activity.getString(R.string.unknown_artist_name);
                }
                setActivityItem(R.drawable.vd_artist);
                break;
            case 20:
                if (mTitle.equals("<unknown>")) {
                    mTitle = activity.getString(R.string.unknown_album_name);
                }
                setActivityItem(R.drawable.vd_album);
                break;
            case 21:
                if (mTitle.equals("<unknown>")) {
                    mTitle = getString(R.string.unknown_genre_name);
                }
                setActivityItem(R.drawable.vd_genre);
                break;
            case 26:
                setActivityItem(R.drawable.vd_playlist_recent);
                break;
        }
        setTitleText(mTitle);
        setViewMode(R.string.search_songs_hint);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // retrieve saved scroll and item state
        if (savedInstanceState != null) {
            // Each field falls back to its current value, so a bundle without a key leaves what
            // setArguments set. The keys must match those written in onSaveInstanceState.
            mListState = savedInstanceState.getParcelable("state");
            mItemId = savedInstanceState.getLong("itemId", mItemId);
            mMediaType = savedInstanceState.getInt("type", mMediaType);
            mTitle = savedInstanceState.getString("title", mTitle);
            mArtistAlbumId = savedInstanceState.getLong("artistAlbumId", mArtistAlbumId);
            isSearching = savedInstanceState.getBoolean("isSearchActive");
        }
        // The adapter is built or reused only after the saved fields are restored, so the first
        // query already sees the restored type and item id.
        setupAdapter();
    }

    @Override
    public void onSelectionCleared() {
        // The ids are read here, on the main thread, which binds the list's rows from the same
        // cursor.
        Cursor cursor = mAdapter.getCursor();
        final long[] ids = cursor != null && cursor.getCount() > 0 && !cursor.isClosed()
                ? MusicUtils.getSongIds(cursor) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ids != null) {
                    // The icon follows isAllFavorite for the ids of the whole list. A missing,
                    // empty or closed cursor leaves the icon unchanged.
                    int icon = isAllFavorite(ids) ? R.drawable.vd_favorites : R.drawable.vd_favorite_border;
                    activity.runOnUiThread(() -> mFavImageView.setImageResource(icon));
                }
            }
        }).start();
    }

    /**
     * returns album id of selected item
     *
     * @param position is position of item that is selected or open in menu
     */
    @Override
    public long getSongId(int position) {
        return mAdapter.getAlbumId(position);
    }

    /**
     * return number of item in adapter i.e tracks
     *
     * @return number of tracks
     */
    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    /**
     * returns the adapter item id at the given position
     *
     * @param position of item that is selected or open in menu
     * @return media id
     */
    @Override
    public long getMediaId(int position) {
        return mAdapter.getItemId(position);
    }

    /**
     * return title of item that is selected or open in menu
     *
     * @return title of item
     */
    @Override
    public String getItemTitle(int position) {
        return mAdapter.getTitle(position);
    }

    /**
     * @return type of parent of this list
     */
    @Override
    public int getParentType() {
        return 3;
    }

    /**
     * return all selected song ids
     *
     * @return selected ids of song
     */
    @Override
    public long[] getAllIds() {
        ArrayList<Long> longList = mAdapter.getSelectedIds();
        // Unboxes the selected ids, keeping the order of the adapter's list.
        long[] selectedArray = new long[longList.size()];
        for (int j = 0; j < longList.size(); j++) {
            selectedArray[j] = longList.get(j);
        }
        return selectedArray;
    }

    /**
     * return sort of tracks
     **/
    public String getSortField() {
        // A missing sort field is stored as "title" first, so later reads of this key always find
        // a stored value.
        if (!PreferenceUtils.contains(activity.getApplicationContext(), getSortKey())) {
            PreferenceUtils.putString(activity.getApplicationContext(),
                    getSortKey(),
                    MediaStore.Audio.Media.TITLE);
        }
        return PreferenceUtils.getString(activity.getApplicationContext(),
                getSortKey(),
                MediaStore.Audio.Media.TITLE);
    }

    @Override
    public long[] getIdsAt(int position) {
        // A single row contributes one id, the adapter item id.
        return new long[]{getMediaId(position)};
    }

    @Override
    public int getListType() {
        return mMediaType;
    }

    /**
     * return sort order mode for selected mSortField
     **/
    public boolean isSortDescending() {
        return PreferenceUtils.getBoolean(activity.getApplicationContext(),
                getReverseSortKey(), false);
    }

    /**
     * called when a track is clicked
     *
     * @param position is position of song in list
     * @param id       is id of row provide by adapter unused
     */
    @Override
    public void onItemClick(AdapterView in, View v, int position, long id) {
        if (position < mListView.getHeaderViewsCount()) {
            return;
        }
        if (mAdapter.isSelectionMode()) {
            // Same header offset as in onRowButtonClick: list position 1 is adapter row 0, and
            // playback starts at that cursor row.
            mAdapter.toggleSelection(position - 1);
        } else {
            MusicUtils.playFromPosition(activity, mAdapter.getCursor(), position - 1);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> a, View v, int pos, long id) {
        if (pos < mListView.getHeaderViewsCount()) {
            return false;
        }
        if (!selectMode) {
            // Stored and toggled as adapter indexes, one less than the list position because of
            // the header.
            this.position = pos - 1;
            setSelectMode(true);
        }
        onItemLongPressed(pos - 1);
        return true;
    }

    /**
     * removes the given song ids from the browsed playlist
     *
     * @param actionId 91 removes the songs from the playlist
     * @param position list position of the item (unused)
     * @param ids      is song id to remove
     */
    @Override
    public void onExtraAction(int actionId, int position, long[] ids) {
        // remove song from playlist on the basis of action id
        if (actionId == 91) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This runs on a worker thread. The toast is posted to the UI thread: singular
                    // text for one song, plural text for more, and the failure text when nothing
                    // was removed.
                    int length = SongRepository.removeFromPlaylist(activity, ids, mItemId);
                    String message;
                    if (length > 0) {
                        if (length == 1) {
                            message = length + " " + getString(R.string.song_remove_from_playlist);
                        } else {
                            message = length + " " + getString(R.string.songs_remove_from_playlist);
                        }
                        PlayerUtils.toastOnUiThread(activity, message);
                    } else {
                        PlayerUtils.toastOnUiThread(activity, getString(R.string.failed));
                    }
                }
            }).start();
        }
    }

    /**
     * this method is called when menu item is clicked
     *
     * @param menuItemId id of menu item that is clicked, 59 opens the artist and 60 the album
     * @param index      is index of list item for which menu is open
     */
    @Override
    public void performItemAction(long menuItemId, int index) {
        switch ((int) menuItemId) {
            case 59:
                openSubBrowser(mAdapter.getArtistId(index),
                        mAdapter.getArtist(index), 18);
                break;
            case 60:
                openSubBrowser(mAdapter.getAlbumId(index),
                        mAdapter.getAlbum(index), 20);
                break;
        }
    }

    /**
     * sets the item whose songs are shown
     *
     * @param itemId is album,artist,playlist or genre id
     * @param type   is media type
     * @param title  is album,artist,playlist or genre  title to show in list view
     */
    public void setArguments(long itemId, int type, String title) {
        this.mItemId = itemId;
        this.mMediaType = type;
        this.mTitle = title;
    }

    /**
     * sets the item whose songs are shown together with the artist id of an album
     */
    public void setArtistArguments(long id, int type, String title, long artistAlbumId) {
        this.mItemId = id;
        this.mMediaType = type;
        this.mTitle = title;
        this.mArtistAlbumId = artistAlbumId;
    }

    /**
     * remembers the previous list size; if the next loaded list differs in size, the playlists are refreshed
     *
     * @param count prevoius list size
     */
    public void setPreviousCount(long count) {
        this.previousListSize = count;
        isListModified = true;
    }

    @Override
    public void loadData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            return true;
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        int count = 0;
        // Only MediaListFragment instances are counted. The last one is never popped here, and
        // back then falls through to the caller.
        for (Fragment fragment : fragments) {
            if (fragment instanceof MediaListFragment) {
                count++;
            }
        }
        if (count > 1) {
            activity.navigateBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onGlobalMenuSelected(int itemId) {
        // 23 is the sort action
        if (itemId == 23) {
            ViewSortDialog viewSortDialog = new ViewSortDialog();
            if (mMediaType == 13) {
                // Type 13 gets sort type 6 and type 26 gets type 7; all others share 0.
                viewSortDialog.setType(6);
            } else if (mMediaType == 26) {
                viewSortDialog.setType(7);
            } else {
                viewSortDialog.setType(0);
            }
            // The dialog gets the same keys that getSortField and isSortDescending read, so its
            // choice applies to the next query of this list.
            viewSortDialog.setSortOrderKey(getSortKey());
            viewSortDialog.setReverseSortKey(getReverseSortKey());
            viewSortDialog.show(activity.getSupportFragmentManager(), "SongsViewSortDialog");
            return false;
        }
        return super.onGlobalMenuSelected(itemId);
    }

    private static class QueryHandler extends AsyncQueryHandler {
        /**
         * A weak reference, so a pending query does not keep the fragment reachable.
         */
        private final WeakReference mAdapter;

        QueryHandler(ContentResolver cr, AlbumSongsFragment a) {
            super(cr);
            mAdapter = new WeakReference(a);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            AlbumSongsFragment fragment = (AlbumSongsFragment) mAdapter.get();
            if (fragment == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            fragment.onCursorLoaded(cursor);
        }
    }

}
