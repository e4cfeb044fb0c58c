/*
 * Base fragment for media lists that turns taps, long presses and menu picks into playback,
 * favorites, playlist, share, tag, artwork, ringtone and delete actions. Subclasses supply data
 * through the abstract methods, chiefly getListType and getIdsAt, and this class chooses the menu
 * and popup entries by list type. Popup actions go from showContextMenu to a worker thread that
 * builds the items, then to a UI-thread show, and through ItemClickListener back into
 * executeAction. Select mode starts on a long press or the select menu item; its actions run on a
 * worker thread and pass getAllIds to executeAction. Search text and select mode are saved and
 * restored with instance state.
 */
package app.songlist2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.AlertListAdapter;
import app.album.AlbumDetailsDialog;
import app.artist.ArtistDetailsDialog;
import app.dialog.ArtworkPickerDialog;
import app.dialog.EmptyFavoritesDialog;
import app.dialog.SongDetailsDialog;
import app.playlist.members.SongRepository;
import com.evnelio.app.mp3cscp.EPlayerMainActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.equalizer.EqualizerActivity;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.player.servicefun.PlaybackService;
import com.evnelio.app.mp3cscp.settings.SettingsActivity;
import com.evnelio.app.mp3cscp.tageditor.TagEditorActivity;
import media.playback.MediaPlaybackService;
import table.ColumnTable;

import java.io.File;
import java.util.ArrayList;

/**
 * Abstract base Fragment for list fragments.
 * <p>
 * Holds the shared select-mode handling, the action popup, the global menu
 * callbacks and the search state so subclasses only implement the list contract.
 */
public abstract class MediaListFragment extends Fragment implements AdapterView.OnItemLongClickListener {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------
    private final String tag = "BaseFragment";
    /** Current search text, non-empty when the list is filtered. */
    public String searchText = "";
    /** Number of currently selected items when select mode is active. */
    public int selectedCount = -1;
    /** Whether the fragment is in multi-selection mode. */
    public boolean selectMode = false;
    /**
     * Set from getActivity in onViewCreated and also by setActivity. Most methods use it without a
     * null check, so they must run after the view has been created.
     */
    public EPlayerMainActivity activity;
    /**
     * This is the per-item action popup, not the activity's select mode. showContextMenu replaces
     * it with a new window each time. It is dismissed by back, by a popup item click and on state
     * save.
     */
    public ListPopupWindow actionMode;
    /**
     * Written only through setKeepScroll; nothing in this class reads it.
     */
    protected boolean keepScroll = false;
    /** Position of the item the action popup or long press was opened for. */
    public int position;
    /**
     * Set on the popup worker thread just before buildActionItems, which reads it to choose
     * between adding to and removing from favorites.
     */
    public boolean isFavorite;
    /** Search text saved by {@link #saveSearchText()}, applied by {@link #consumePendingSearch()}. */
    private String pendingSearchText = "";
    /**
     * Looked up in onViewCreated; showEmptyState uses both views, so every subclass layout must
     * contain them.
     */
    private TextView noResultView;
    private ImageView infoIcon;

    // -------------------------------------------------------------------------
    // Abstract contract
    // -------------------------------------------------------------------------

    /** Reload / re-query the data for this fragment. */
    public abstract void reloadData();

    /** Optional hook for subclasses. */
    public void onTabSelected() {
        // no implementation
    }

    /** Reload data and refresh the adapter. */
    public void reload() {
        // Loading comes first so that the adapter refresh sees the new data.
        loadData();
        refreshAdapter();
    }

    /** Returns the current item count of the displayed list. */
    public abstract int getCount();

    /** Returns the type constant for the current list. */
    public abstract int getListType();

    /** Optional hook for subclasses. */
    public void onAdapterChanged() {
        // no implementation
    }

    /**
     * Returns the media id (song/album/artist) at the given position.
     */
    public abstract long getMediaId(int pos);

    /**
     * Returns the display title of the item at the given position.
     */
    public abstract String getItemTitle(int pos);

    /**
     * Returns all IDs for the select-all operation.
     */
    public abstract long[] getAllIds();

    /**
     * Returns the IDs to act on when the item at {@code pos} is tapped.
     */
    public abstract long[] getIdsAt(int pos);

    /**
     * Reload the underlying data without changing search state.
     */
    public abstract void loadData();

    /**
     * Refresh the adapter after data has been (re)loaded.
     */
    public abstract void refreshAdapter();

    /**
     * Perform the item-specific action (view/select/play) for the item.
     */
    public abstract void performItemAction(long actionId, int position);

    /**
     * Handle the long-press on the item.
     */
    public abstract void onItemLongPressed(int position);

    /**
     * Select every item in the list.
     */
    public abstract void selectAll();

    /**
     * Called when select mode changes; implementations should update any
     * dependent state (e.g. swipe-to-refresh enabled).
     */
    public abstract void onSelectModeChanged(boolean active);

    // -------------------------------------------------------------------------
    // Optional overrides (fragments can ignore these)
    // -------------------------------------------------------------------------

    /** Optional hook for subclasses. */
    public void onSongsLoaded() {
        // no implementation
    }

    /** Optional hook for subclasses. */
    public void onHidden() {
        // no implementation
    }

    /**
     * Play the media at the given list position.
     */
    public void playAt(int pos) {
        // Playback starts from the first id of the row. Null or empty ids only show the
        // empty-playlist toast.
        long[] ids = getIdsAt(pos);
        if (ids != null && ids.length > 0) {
            MusicUtils.playAll(activity, ids, 0);
        } else {
            PlayerUtils.toastOnUiThread(activity, getString(R.string.emptyplaylist));
        }
    }

    /** Optional hook for subclasses. */
    public void onListReady() {
        // no implementation
    }

    public void setNavigationEnabled(boolean enable) {
        // Only forwards the flag to the activity's select-all icon.
        activity.updateSelectAllIcon(enable);
    }

    public void setActivity(EPlayerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Pass the id on to the activity (skip -1).
     */
    public void setActivityItem(int id) {
        if (id != -1 && activity != null) {
            activity.setToolbarLogo(id);
        }
    }

    /** Optional hook for subclasses. */
    public void onResumeHook() {
        // no implementation
    }

    /** Optional hook for subclasses. */
    public void onSelectionCleared() {
        // no implementation
    }

    /** Optional hook for subclasses. */
    public void onPauseSaveState() {
        // no implementation
    }

    /**
     * Set the ActionBar title from a resource ID (skip -1).
     */
    public void setTitleResource(int titleResId) {
        if (titleResId != -1 && activity != null) {
            activity.setTitle(titleResId);
        }
    }

    public void setTitleText(CharSequence title) {
        // Null or blank titles are ignored, as are calls made before the activity is attached, so
        // the current title stays.
        if (title != null && !title.toString().isEmpty() && activity != null) {
            activity.setTitle(title);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // Restoring happens only when a saved bundle is passed. A first creation only refreshes
        // the adapter.
        if (savedState != null) {
            if (savedState.getBoolean("isSelectModeActive")) {
                // Posted, so it runs once the subclass has built its adapter after this call.
                final int count = savedState.getInt("selectedCount", 0);
                getView().post(() -> {
                    // The flag is cleared first because setSelectMode returns early when the value
                    // already matches. The saved count is then applied over the zero that
                    // setSelectMode sets.
                    selectMode = false;
                    setSelectMode(true);
                    updateSelectedCount(count);
                });
            }
            searchText = savedState.getString("mSearchText");
            // The query text is restored in every case, but the activity's search is set only if
            // it was open when state was saved.
            if (savedState.getBoolean("isSearchActive", false)) {
                activity.setSearchQuery(searchText);
            }
        }
        // Runs on every creation, after any restore, so the adapter reflects the restored search
        // text.
        refreshAdapter();
    }

    /**
     * Save search text and select-mode state to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        // These key names must match the ones read in onActivityCreated.
        out.putBoolean("isSearchActive", activity.isSearchOpen());
        out.putString("mSearchText", searchText);
        // Select keys are written only in select mode. On restore, a missing flag reads as false,
        // so select mode stays off.
        if (selectMode) {
            out.putBoolean("isSelectModeActive", true);
            out.putInt("selectedCount", selectedCount);
        }

        // The popup is not part of the saved state, so it is dismissed here.
        if (actionMode != null && actionMode.isShowing()) {
            actionMode.dismiss();
        }

        super.onSaveInstanceState(out);
    }

    /**
     * Store search text without touching the activity state; safe to call
     * even when the fragment is not currently visible.
     */
    public void saveSearchText() {
        pendingSearchText = searchText;
    }

    /**
     * Apply search text to the activity if there is any pending text.
     */
    public boolean consumePendingSearch() {
        // Empty pending text means nothing was saved or it was already applied. Clearing it after
        // use makes a second call return false.
        if (!pendingSearchText.isEmpty()) {
            activity.setSearchQuery(pendingSearchText);
            pendingSearchText = "";
            return true;
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Global-menu callbacks (same for every fragment)
    // -------------------------------------------------------------------------

    /**
     * Populate the global ActionBar overflow menu.
     */
    public boolean addGlobalMenu(Menu menu) {
        // Party shuffle shows the "off" label, so the item reads as the action it will take.
        menu.add(100, 12, 1,
                MusicUtils.getShuffleMode() == PlaybackService.SHUFFLE_PARTY
                        ? R.string.party_shuffle_off
                        : R.string.party_shuffle);
        // The ids added here are the ones onGlobalMenuSelected switches on and prepareGlobalMenu
        // looks up (12 and 23). The third argument orders the items, and ids 22 and 19 share order
        // 3.
        menu.add(100, 14, 2, R.string.equalizer);
        menu.add(100, 22, 3, R.string.menu_songlist_clear);
        menu.add(100, 19, 3, R.string.select);
        menu.add(100, 23, 4, R.string.view);
        menu.add(100, 5, 7, R.string.setting);
        menu.add(100, 10, 7, R.string.menu_exit);
        return true;
    }

    /**
     * Handle a global ActionBar overflow-menu item selection. Always returns false.
     */
    public boolean onGlobalMenuSelected(int itemId) {
        // Id 8 opens search, but it is not among the items addGlobalMenu adds. Ids 23 and any
        // others fall through with no effect.
        switch (itemId) {
            case 8:
                activity.onSearchRequested();
                break;
            case 5:
                Intent settingsIntent = new Intent(activity, SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            case 10:
                // A failure while pausing is logged, and the exit broadcast is still sent.
                try {
                    MediaPlaybackService service = MusicUtils.sService;
                    if (service != null && service.isPlaying()) {
                        MusicUtils.sService.pause();
                    }
                } catch (Exception exp) {
                    DebugLog.logException(exp);
                }
                activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.exit"));
                break;
            case 14:
                Intent i = new Intent(activity, EqualizerActivity.class);
                activity.startActivity(i);
                break;
            case 12:
                // The item's label follows the new mode only when prepareGlobalMenu runs again.
                MusicUtils.togglePartyShuffle();
                break;
            case 22:
                // The queue is cleared and the player-exit broadcast sent only while the playback
                // service is bound; otherwise the item does nothing.
                if (MusicUtils.sService != null) {
                    MusicUtils.clearQueue();
                    activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.playerexit"));
                }
                break;
            case 19:
                // Select mode is refused while a delete is running or when the list is empty, and
                // each case has its own toast.
                if (!PlayerUtils.isDeleting) {
                    if (getCount() > 0) {
                        setSelectMode(true);
                    } else {
                        PlayerUtils.showToast(activity, getString(R.string.emptyplaylist), true);
                    }
                } else {
                    PlayerUtils.showToast(activity, getString(R.string.delete_songs_running), true);
                }
                break;
        }
        return false;
    }

    /**
     * Prepare global menu items (shuffle toggle title + view item visibility).
     */
    public boolean prepareGlobalMenu(Menu menu) {
        int mode = MusicUtils.getShuffleMode();
        int shuffleString = mode == PlaybackService.SHUFFLE_PARTY
                ? R.string.party_shuffle_off
                : R.string.party_shuffle;
        // Requires the shuffle item from addGlobalMenu in this menu, since this lookup is not
        // null-checked, unlike the view item below.
        menu.findItem(12).setTitle(shuffleString);

        // Hide "view" for list types 7 and 14
        MenuItem viewItem = menu.findItem(23);
        if (viewItem != null) {
            int type = getListType();
            viewItem.setVisible(type != 7 && type != 14);
        }
        return true;
    }

    /**
     * Add the select-mode action items to the menu.
     */
    public void addSelectionMenu(Menu menu) {
        // Adds nothing outside select mode.
        if (selectMode) {
            // Ids 89, 50 and 52 always show as toolbar actions; the rest go to the overflow in
            // group 100. Every id except 89 reaches the default branch of onActionSelected and
            // from there executeAction.
            menu.add(Menu.NONE, 89, 2, R.string.select_all)
                    .setIcon(R.drawable.vd_checkbox)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menu.add(Menu.NONE, 50, 2, R.string.play)
                    .setIcon(R.drawable.vd_play)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menu.add(Menu.NONE, 52, 3, getString(R.string.add_to_playlist))
                    .setIcon(R.drawable.vd_playlist_add)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menu.add(100, 21, 4, getString(R.string.play_next));
            menu.add(100, 51, 4, getString(R.string.add_to_now_playing));

            // Type 15 offers removal from favorites instead of adding. Only types 6 and 16 get a
            // playlist-removal item, and both use id 91.
            int listType = getListType();
            if (listType == 15)
                menu.add(100, 78, 5, getString(R.string.remove_from_favorites));
            else
                menu.add(100, 77, 5, getString(R.string.add_to_favorites));
            menu.add(100, 54, 6, getString(R.string.share));
            menu.add(100, 55, 7, getString(R.string.edit_tags));

            if (listType == 6)
                menu.add(100, 91, 8, getString(R.string.remove_playlist));
            else if (listType == 16)
                menu.add(100, 91, 8, getString(R.string.remove_from_playlist));

            menu.add(100, 57, 9, getString(R.string.delete_songs));
        }
    }

    // -------------------------------------------------------------------------
    // Action popup (AlertListAdapter) - shared implementation
    // -------------------------------------------------------------------------

    public void showContextMenu(int position, View anchor) {
        // A call while the popup is open only closes it, so the same trigger toggles the popup.
        if (actionMode != null && actionMode.isShowing()) {
            actionMode.dismiss();
            return;
        }
        this.position = position;
        // The window is created here on the calling thread; the worker thread only configures it
        // before the UI thread shows it.
        this.actionMode = new ListPopupWindow(activity);
        // The ids and the favorite state are computed off this thread, since isAllFavorite counts
        // the ids in the favorites playlist through SongRepository.
        new Thread(() -> showActionMenu(position, anchor) ).start();
    }

    /**
     * Runs on a worker thread; builds the action popup and hands it to the UI thread.
     */
    private void showActionMenu(int position, View anchor) {
        long[] ids = getIdsAt(position);
        // Must come before buildActionItems, which reads isFavorite to pick the favorites entry.
        isFavorite = isAllFavorite(ids);

        ColumnTable actionItem = buildActionItems();

        AlertListAdapter actionAdapter = new AlertListAdapter(activity, actionItem, 1);

        actionMode.setAdapter(actionAdapter);
        actionMode.setAnchorView(anchor);
        actionMode.setModal(true);

        // The content width is set from the popup's rows as measured by measureMaxItemWidth.
        int w = PlayerUtils.measureMaxItemWidth(activity, actionAdapter);
        actionMode.setContentWidth(w);
        // The listener keeps the ids captured here, so a popup action acts on them rather than on
        // ids read at click time.
        actionMode.setOnItemClickListener(new ItemClickListener(this, actionAdapter, ids));
        // DismissActionModeRunnable shows the popup on the UI thread after it is configured.
        activity.runOnUiThread(new DismissActionModeRunnable(this));
    }

    /**
     * Builds the ordered list of standard action items for the current list type
     */
    public ColumnTable buildActionItems() {

        /* Read the list type and parent type once. */
        int type = getListType();
        // getParentType returns -1 unless a subclass overrides it, so by default no parent-based
        // items are added.
        int pType = getParentType();

        // Worked case: for type 3 with no parent and not favorite, the popup lists play, play
        // next, add to now playing, add to playlist, add to favorites, ringtone, go to artist, go
        // to album, details, share, edit tags, cut and delete.
        ColumnTable actionItem = new ColumnTable();
        // Each entry pairs a label and an icon with the action id that ItemClickListener later
        // passes to executeAction.
        actionItem.add(getString(R.string.play), R.drawable.vd_play, 50);
        actionItem.add(getString(R.string.play_next), R.drawable.vd_next, 21);
        actionItem.add(getString(R.string.add_to_now_playing), R.drawable.vd_add_to_now_playing, 51);

        // Type 6 gets no add-to-playlist here and, further down, no details and no delete.
        if (type != 6) {
            actionItem.add(getString(R.string.add_to_playlist), R.drawable.vd_playlist_add, 52);
        }

        // Favorite items can be removed, others added
        if (isFavorite)
            if (pType == 15)
                actionItem.add(getString(R.string.empty_favorites), R.drawable.vd_favorite_border, 92);
            else
                actionItem.add(getString(R.string.remove_from_favorites), R.drawable.vd_favorite_border, 78);
        else
            actionItem.add(getString(R.string.add_to_favorites), R.drawable.vd_favorites, 77);
        // ADD Remove playlist item
        if (type == 16)
            actionItem.add(getString(R.string.remove_from_playlist), R.drawable.vd_user_playlist_remove, 91);
        // ringtone action item
        boolean isRingtoneAvailable = (type == 3) || (type == 10) || (pType == 3);
        // Ringtone, the go-to items and cut all depend on this flag. It holds for types 3 and 10,
        // or for any type under a type-3 parent.
        if (isRingtoneAvailable) {
            actionItem.add(getString(R.string.use_as_phone_ringtone), R.drawable.vd_use_as_ringtone, 58);
        }
        // go to artist/album
        if (isRingtoneAvailable
                && type != 20
                && type != 18
                && type != 19) {
            // Types 18, 19 and 20 can pass the flag only through a type-3 parent. They keep the
            // ringtone item but lose the artist and album navigation.
            actionItem.add(getString(R.string.go_to_artist), R.drawable.vd_artist, 59);
            actionItem.add(getString(R.string.go_to_album), R.drawable.vd_album, 60);
        }

        // ADD details item
        if (type != 5
                && type != 4
                && type != 6)
            actionItem.add(getString(R.string.view_details), R.drawable.vd_view, 53);

        // ADD share item - all tabs
        actionItem.add(getString(R.string.share), R.drawable.vd_share, 54);

        // ADD Edit Tag item - all tabs
        actionItem.add(getString(R.string.edit_tags), R.drawable.vd_edit_tags, 55);

        // Add Rename to playlist tab action
        if (pType == 16) {
            // Parent type 16 adds rename and playlist removal; parent types 13 and 26 add rule
            // editing instead.
            actionItem.add(getString(R.string.rename), R.drawable.vd_rename, 63);
            actionItem.add(getString(R.string.remove_playlist), R.drawable.vd_user_playlist_remove, 91);
        } else if (pType == 13 || pType == 26) {
            actionItem.add(getString(R.string.edit_rule), R.drawable.vd_edit_state, 93);
        }

        // ADD hide item
        if (type == 4) {
            actionItem.add(getString(R.string.hide), R.drawable.vd_hide, 26);
        }
        // ADD manage artwork item, otherwise the cut option where a ringtone is possible
        if (type == 1
                || type == 2
                || type == 12
                || type == 5)
            actionItem.add(getString(R.string.manage_artwork), R.drawable.vd_change_artwork, 56);
        else if (isRingtoneAvailable) {
            // Artwork management (id 56) is offered only for types 1, 2, 5 and 12. Executing it
            // uses the artist, album or genre image folder for that type. Other ringtone-capable
            // lists get cut instead.
            actionItem.add(getString(R.string.cut), R.drawable.vd_cut, 62);
        }
        // delete item for every type except 6
        if (type != 6) {
            actionItem.add(getString(R.string.delete), R.drawable.vd_delete, 57);
        }
        return actionItem;
    }

    // -------------------------------------------------------------------------
    // Shared utilities used by multiple fragments
    // -------------------------------------------------------------------------

    public long getSongId(int position) {
        // The default of -1 is used by getArtworkFile for song types and by the song details
        // dialog as its album id.
        return -1;
    }

    public File getArtworkFile(int position) {
        File file = null;
        // Types 1, 2/12, 3/14/15 and 5 map to artist, album, album and genre files. Song types use
        // getSongId rather than getMediaId as the album key, and any other type returns null.
        switch (getListType()) {
            case 1:
                file = AlbumArtCache.getArtistFile(activity, getMediaId(position));
                break;

            case 2:
            case 12:
                file = AlbumArtCache.getAlbumFile(activity, getMediaId(position));
                break;

            case 3:
            case 14:
            case 15:
                file = AlbumArtCache.getAlbumFile(activity, getSongId(position));
                break;

            case 5:
                file = AlbumArtCache.getGenreFile(activity, getMediaId(position));
                break;
        }
        return file;
    }

    public String getSubtitle(int position) {
        // The default is empty; for album types the artwork query puts this before the title.
        return "";
    }

    /** Returns the type constant of the parent list, or -1. */
    public int getParentType() {
        return -1;
    }

    public long getParentId() {
        // Only the album details dialog for type 2 reads it, as the artist id.
        return -1;
    }

    public boolean isAllFavorite(long[] ids) {
        // Null or empty arrays count as not favorite. Otherwise the result is true only when the
        // favorites count equals the array length. For three ids with two favorites, 2 != 3 gives
        // false, so the popup offers to add.
        if (ids == null || ids.length == 0) {
            return false;
        }
        int favID = SongRepository.countInPlaylist(activity, ids, "FAVORITE");
        return (favID == ids.length);
    }

    /** Start an action, optionally with a confirmation dialog. */
    final void executeAction(final int action, final long[] ids, final boolean confirmDialog, final CharSequence msg) {
        // Runs on the UI thread from a popup click and on a worker thread from onActionSelected,
        // so dialogs are posted with runOnUiThread or shown through the toast helper. Only the
        // popup path passes confirmDialog as true.
        switch (action) {
            case 57:
                if (ids != null && ids.length > 0) {
                    // The dialog shows msg: the highlighted single-item text from the popup, or
                    // the item-count text from select mode.
                    activity.runOnUiThread(() -> PlayerUtils.showDeleteSongsDialog(activity, ids, msg));
                } else {
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.emptyplaylist));
                }
                break;

            case 92:
                // Empty Favorites
                if (ids != null && ids.length > 0)
                    removeFromFavorites(PlayerUtils.uniqueIds(ids));
                else
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.emptyplaylist));
                break;

            case 77:
                // Add to Favorites
                if (ids != null && ids.length > 0)
                    PlayerUtils.startFavoritesService(activity, PlayerUtils.uniqueIds(ids), false);
                else
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.emptyplaylist));
                break;
            case 78:
                // Remove from Favorites
                if (ids != null && ids.length > 0)
                    PlayerUtils.startFavoritesService(activity, PlayerUtils.uniqueIds(ids), true);
                else
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.emptyplaylist));
                break;

            case 50:
                // Play
                if (ids != null && ids.length > 0)
                    MusicUtils.playAll(activity, ids, 0);
                else
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.emptyplaylist));
                break;
            case 62:
                // Cut and ringtone use only the first id and require a non-empty array.
                PlayerUtils.startCutter(activity, ids[0]);
                break;
            case 58:
                // Ringtone
                PlayerUtils.promptSetRingtone(activity, ids[0]);
                break;
            case 55:
                // Send the selected audio for editing
                if (ids != null && ids.length > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putLongArray("ids", ids);
                    Intent tagEditor = new Intent(activity, TagEditorActivity.class);
                    tagEditor.putExtras(bundle);
                    startActivity(tagEditor);
                } else {
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.emptyplaylist));
                }
                break;

            case 54:
                // Share
                if (ids != null && ids.length > 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PlayerUtils.shareFiles(activity, PlayerUtils.uniqueIds(ids));
                        }
                    });
                }
                else
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.emptyplaylist));
                break;
            case 53:
                // Details open only from the popup; from select mode this case does nothing. Types
                // 4, 7 and 10 pass details on to the subclass.
                if (confirmDialog) {
                    switch (getListType()) {
                        case 4:
                        case 7:
                        case 10:
                            performItemAction(action, position);
                            break;
                        case 1: {
                            ArtistDetailsDialog dialog = new ArtistDetailsDialog();
                            dialog.setArtistId(getMediaId(position));
                            dialog.show(activity.getSupportFragmentManager(), "ArtistInfoDialog");
                            break;
                        }
                        case 2: {
                            AlbumDetailsDialog dialog = new AlbumDetailsDialog();
                            dialog.setAlbumId(getMediaId(position));
                            dialog.setArtistId(getParentId());
                            dialog.show(activity.getSupportFragmentManager(), "AlbumInfoDialog");
                            break;
                        }
                        case 12: {
                            AlbumDetailsDialog dialog = new AlbumDetailsDialog();
                            dialog.setAlbumId(getMediaId(position));
                            dialog.show(activity.getSupportFragmentManager(), "ArtistAlbumInfoDialog");
                            break;
                        }
                        default: {
                            // Song lists pass getSongId to the details dialog as the album id,
                            // next to the media id as the song id.
                            SongDetailsDialog dialog = new SongDetailsDialog();
                            dialog.setSongId(getMediaId(position));
                            dialog.setAlbumId(getSongId(position));
                            dialog.show(activity.getSupportFragmentManager(), "SongsInfoDialog");
                            break;
                        }
                    }
                }
                break;

            case 56:
                // Artwork picking also needs confirmDialog. For album types the query is the
                // subtitle, a space, then the title: subtitle X and title Y give X Y. For other
                // types the query is the title alone.
                if (confirmDialog) {
                    int type = getListType();
                    String prefix = type == 2 || type == 12 ? getSubtitle(position) + " " : "";
                    String title = getItemTitle(position);
                    String query = prefix + title;
                    ArrayList<String> list = new ArrayList<>();
                    switch (type) {
                        case 2:
                        case 12:
                            // The existing images in the matching cache folder, minus temporary
                            // files, are offered as choices. A null listing leaves the list empty.
                            File[] files = AlbumArtCache.getAlbumDir(activity).listFiles();
                            if (files != null) {
                                for (File f : files) {
                                    String path = f.getAbsolutePath();
                                    if (!path.endsWith(AlbumArtCache.TEMP_SUFFIX)) {
                                        list.add(path);
                                    }
                                }
                            }
                            break;
                        case 1:
                            files = AlbumArtCache.getArtistDir(activity).listFiles();
                            if (files != null) {
                                for (File f : files) {
                                    String path = f.getAbsolutePath();
                                    if (!path.endsWith(AlbumArtCache.TEMP_SUFFIX)) {
                                        list.add(path);
                                    }
                                }
                            }
                            break;
                        case 5:
                            files = AlbumArtCache.getGenreDir(activity).listFiles();
                            if (files != null) {
                                for (File f : files) {
                                    String path = f.getAbsolutePath();
                                    if (!path.endsWith(AlbumArtCache.TEMP_SUFFIX)) {
                                        list.add(path);
                                    }
                                }
                            }
                            break;
                    }
                    ArtworkPickerDialog dialog = new ArtworkPickerDialog();
                    dialog.setArtworkType(type);
                    // getArtworkFile returns a file for types 1, 2, 5 and 12, and only those types
                    // are offered id 56 in the popup.
                    dialog.setArtworkSavePath(getArtworkFile(position).getAbsolutePath());
                    dialog.setArtworkTitle(title);
                    dialog.setQuery(query);
                    dialog.setArtworkList(list);
                    dialog.show(activity.getSupportFragmentManager(), "ArtworkPickerFragment");
                }
                break;
            case 52:
                // Add to another playlist
                if (ids != null && ids.length > 0) {
                    PlayerUtils.showAddToPlaylistDialog(activity, ids);
                } else {
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.emptyplaylist));
                }
                break;
            case 51:
                // Add to current playlist
                if (ids != null && ids.length > 0)
                    MusicUtils.addToNowPlaying(activity, ids);
                else
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.emptyplaylist));
                break;

            case 21:
                // Play Next
                if (ids != null && ids.length > 0) {
                    try {
                        // A failure while queuing the ids is logged and reported with the
                        // empty-playlist toast.
                        MusicUtils.playNext(activity, ids);
                    } catch (Exception ignore) {
                        DebugLog.logException(ignore);
                        PlayerUtils.toastOnUiThread(activity, getString(R.string.emptyplaylist));
                    }
                } else
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.emptyplaylist));
                break;

            default:
                // Other ids, such as 91, 26, 59, 60, 63 and 93, go first to performItemAction and
                // then to onExtraAction, both with the stored position.
                performItemAction(action, position);
                onExtraAction(action, position, ids);
        }
    }

    /** Switch this fragment into or out of multi-select mode. */
    public void setSelectMode(boolean selectMode) {
        // Repeated calls with the same value do nothing, which is why the restore in
        // onActivityCreated clears the flag first.
        if (this.selectMode == selectMode)
            return;

        this.selectMode = selectMode;
        // The activity is updated first, then the subclass, then the count, which resets to zero
        // both on entering and on leaving.
        activity.setActionMode(selectMode);
        onSelectModeChanged(selectMode);
        updateSelectedCount(0);
    }

    public void updateSelectedCount(int count) {
        // The title is rebuilt only when the count changes. Since selectedCount starts at -1, the
        // first call with 0 still sets a title: 0 followed by the selected label.
        if (selectedCount != count) {
            selectedCount = count;
            activity.setActionModeTitle(count + " " + getString(R.string.selected));
        }
    }

    // -------------------------------------------------------------------------
    // Context-menu callbacks - identical across all fragments
    // -------------------------------------------------------------------------

    /**
     * Called for actions outside the common set, after {@link #performItemAction}.
     * Subclasses override this for extra action handling.
     */
    public void onExtraAction(int actionId, int position, long[] ids) {
        // no implementation
    }

    public boolean handleBack() {
        // Back is consumed in order. It first closes the popup, then clears a search while in
        // select mode, then leaves select mode. Otherwise it returns false so the caller handles
        // back.
        if (actionMode != null && actionMode.isShowing()) {
            actionMode.dismiss();
            return true;
        }
        if (selectMode) {
            if (!searchText.isEmpty()) {
                activity.clearSearchText();
            } else {
                setSelectMode(false);
            }
            return true;
        }
        return false;
    }

    public void onActionSelected(int actionId) {
        // The home id is ignored, 89 selects all, and every other id acts on the selection.
        switch (actionId) {
            case android.R.id.home:
                break;
            case 89:
                selectAll();
                break;
            default:
                // Runs only when selectedCount is above zero. The worker thread then reads
                // getAllIds as the ids to act on.
                if (selectedCount > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            long[] ids = getAllIds();
                            int total = ids.length;
                            // An empty id array only shows a toast and returns before
                            // setSelectMode, so select mode stays on.
                            if (total == 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PlayerUtils.toastOnUiThread(activity, getString(R.string.select_one_item));
                                    }
                                });
                                return;
                            }
                            // The count-based message is used by a delete confirmation: 4 ids fill
                            // the delete_items format with 4.
                            CharSequence msg = getString(R.string.delete_items, total);
                            // confirmDialog is false here, so details and artwork do nothing on
                            // this path.
                            executeAction(actionId, ids, false, msg);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Select mode is left on the UI thread after executeAction
                                    // returns, even though dialogs it posted may still be open.
                                    setSelectMode(false);
                                }
                            });
                        }
                    }).start();
                } else {
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.select_one_item));
                }
        }
    }

    /** Optional hook for subclasses. */
    public void onTabReselected() {
        // no implementation
    }

    public void openSearch() {
        // Only calls the activity's triggerArtworkService; nothing here opens a search box.
        activity.triggerArtworkService();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The first long press enters select mode and records the position; later presses only go
        // to onItemLongPressed. Returning true consumes the press, so no item click follows.
        if (!selectMode) {
            this.position = position;
            setSelectMode(true);
        }
        onItemLongPressed(position);
        return true;
    }

    public void showEmptyState(View emptyView, boolean isEmpty, String message) {
        // The icon and the message show when the list is empty; emptyView is shown in the opposite
        // case.
        infoIcon.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        noResultView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // An active search overrides message: a query abc with no match shows the no-result text
        // followed by abc in quotes. Without a search, an empty message falls back to the no-songs
        // text.
        if(!TextUtils.isEmpty(searchText)) {
            message = activity.getString(R.string.no_result_found) + " \"" + searchText + "\"";
            noResultView.setText(message);
        } else {
            if(!TextUtils.isEmpty(message)) {
                noResultView.setText(message);
            } else {
                noResultView.setText(activity.getString(R.string.no_songs_found));
            }
        }
    }

    public void setKeepScroll(boolean shouldKeep) {
        keepScroll = shouldKeep;
    }

    public void setViewMode(int mode) {
        // Only changes the activity's search hint for the given mode.
        activity.setSearchHint(mode);
    }

    public void setSearchText(String text) {
        // The same text returns without a reload. New text is stored before reloadData so that the
        // subclass filters with it.
        if(searchText.equals(text))
            return;
        searchText = text;
        reloadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity is taken here, replacing any value set through setActivity.
        activity = (EPlayerMainActivity) getActivity();
        noResultView = view.findViewById(R.id.no_result_found);
        infoIcon = view.findViewById(R.id.info_icon);
    }

    private void removeFromFavorites(long[] ids) {
        // Only hands the ids to an EmptyFavoritesDialog and shows it; nothing is removed in this
        // method.
        EmptyFavoritesDialog removeDialog = new EmptyFavoritesDialog();
        removeDialog.setSongIds(ids);
        removeDialog.show(activity.getSupportFragmentManager(), "RemoveFromFavoritesDialog");
    }
}
