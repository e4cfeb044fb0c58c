/*
 * Runs the player's main screen: a navigation drawer whose entries swap list fragments into the
 * content area, a main toolbar with a search view, a second toolbar used during selection (action)
 * mode, a search text box and a banner ad. A drawer click goes through showNavFragment into
 * replaceFragment, which keeps currentFragment pointing at the fragment that menu, search,
 * action-mode and broadcast calls are forwarded to. Fragments added with a back-stack tag stack on
 * top of the root list; navigateBack, the back-stack listener and animateToolbarTransition then
 * turn the hamburger into an arrow and lock drawer dragging while more than one list fragment is
 * attached. A broadcast receiver registered in onCreate and removed in onDestroy turns app and
 * player events into reloads, recreation or artwork downloads. The music service is bound in
 * onResume and unbound in onPause.
 */
package com.evnelio.app.mp3cscp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import actionmode.ActionModeCallback;
import app.adapter.SideMenuAdapter;
import app.ads.InterstitialAds;
import app.album.AlbumFragment;
import app.artist.ArtistGridFragment;
import app.browser.AlbumSongsFragment;
import app.browser2.BrowserFragment;
import app.genre.GenreGridFragment;
import app.playlist.PlaylistRepository;
import app.search.ui.SmartSearchFragment;
import app.settings.ArtworkServiceConnection;
import app.songlist.SongsBrowserFragment;
import app.songlist2.MediaListFragment;
import app.ui.playlist.PlaylistFragment;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.NavigationPrefs;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.myview.DrawerLayout;
import com.evnelio.app.mp3cscp.myview.NavigationDrawerToggle;
import com.evnelio.app.mp3cscp.services.ArtworkHandlerService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import table.ColumnTable;

import java.io.File;
import java.util.List;

public class EPlayerMainActivity extends BaseAppCompatActivity  implements ServiceConnection{
    /**
     * Set only by runStartupTasks from PlayerUtils.isRatingEligible; handleBack finishes the
     * activity directly when true and otherwise hands the exit to PlayerUtils.handleRatingPrompt.
     * runStartupTasks is skipped after recreation, so a recreated activity keeps the default
     * false.
     */
    private boolean ratingEntitled = false;

    /**
     * Target path handed to AlbumArtCache.openEditorForUri when the image picker returns; saved
     * and restored under "artworkSavePath" so it survives recreation while the picker is open.
     */
    public String artworkSavePath = "";

    @Override
    public void setTitle(int id) {
        // -1 means no title and leaves the current text; the custom toolbarTitle view is used
        // because onCreate blanks the toolbar's own title.
        if (id == -1) return;
        toolbarTitle.setText(id);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null or empty titles are ignored, so the toolbar keeps whatever title it showed before.
        if (title == null || title.toString().isEmpty()) return;
        toolbarTitle.setText(title);
    }


    private final String TAG = EPlayerMainActivity.class.getSimpleName();
    private NavigationDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private Toolbar actionModeToolbar;
    private Toolbar mainToolbar;
    public AlbumFragment albumFragment;
    private ArtistGridFragment artistFragment;
    private SideMenuAdapter navAdapter;
    /**
     * Receives search text, menu, action-mode and broadcast calls; reassigned by replaceFragment,
     * navigateBack, updateCurrentFragment and onConfigurationChanged.
     */
    private MediaListFragment currentFragment;
    private DrawerArrowDrawable hamburgerIcon;
    private BroadcastReceiver broadcastReceiver;
    private ActionModeCallback actionModeCallback;
    private TextView actionModeTitle;
    private ArtworkServiceConnection artworkServiceConnection;
    private BrowserFragment foldersFragment;
    private PlaylistFragment playlistFragment;
    private GenreGridFragment genreFragment;
    private Handler handler;
    private MusicUtils.ServiceBinding serviceToken;
    private ImageView toolbarLogo;
    private TextView toolbarTitle;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    private FrameLayout contentContainer;
    private ProgressBar loadingProgress;
    private AdView adView;
    private SongsBrowserFragment songsFragment;
    private int searchIconColor;
    private SmartSearchFragment smartSearchFragment;
    /**
     * One-shot guard: when true, the next onQueryTextChange does not push the query into the
     * fragment and then resets the flag. setActionMode raises it before clearing the search view
     * so the fragment keeps its search text.
     */
    public boolean ignoreQueryChange;
    /**
     * Registered in onCreate; a successful pick flows into AlbumArtCache.openEditorForUri with
     * artworkSavePath.
     */
    public ActivityResultLauncher<Intent> imagePickerLauncher;
    /**
     * Compared by the drawer click listener to skip rebuilding the entry already shown; it is not
     * saved, so after recreation the first click always rebuilds.
     */
    private long lastNavItemId = -1; // Start with invalid ID, not 0
    private View searchItemsContainer;
    /**
     * Query set while the search view did not exist yet; onCreateOptionsMenu applies it once the
     * menu is inflated.
     */
    private String pendingSearchQuery = "";
    private EditText searchEditText;
    /**
     * Handed to the folders fragment each time showNavFragment opens it; an empty string is passed
     * as is.
     */
    public String pendingFolderPath = "";
    /**
     * Prevents a second artwork download start within this activity; saved in onSaveInstanceState
     * and cleared only when the artwork service disconnects.
     */
    boolean artworkServiceTriggered;
    /**
     * Swallows the first text change after recreation, such as the restored text of
     * searchEditText, so it is not forwarded to the fragment as a new search.
     */
    public boolean ignoreTextChange = false;
    private boolean actionModeActive;
    /**
     * Last seen back-stack size; the back-stack listener compares the new size with it to detect
     * pops.
     */
    private int backStackCount;

    /**
     * Builds an explicit intent for ArtworkHandlerService with its download action; used both for
     * startService at startup and for binding in triggerArtworkService.
     */
    private Intent createArtworkServiceIntent() {
        final Context ctx = this;
        final ComponentName COMPONENT_NAME = new ComponentName(ctx, ArtworkHandlerService.class);
        final Intent INTENT = new Intent(ArtworkHandlerService.albumArtistDownloadAction);
        INTENT.setComponent(COMPONENT_NAME);

        return INTENT;
    }
    /**
     * The listener toggles the drawer on every click, then hides the content and shows the spinner
     * until replaceFragment's commit callback swaps them back.
     */
    private AdapterView.OnItemClickListener createNavItemClickListener() {
        return (parent, view, position, id) -> {
            // Toggle the drawer first
            toggleDrawer();

            // Reselecting the shown entry or tapping a section header (the two entries added with
            // id 65 in setupNavigation) stops here, so tapping Album while albums are shown only
            // closes the drawer.
            if (lastNavItemId == id || id == 65) return;

             lastNavItemId = id;
             contentContainer.setVisibility(View.GONE);
             loadingProgress.setVisibility(View.VISIBLE);
             showNavFragment((int) id);

        };
    }
    /**
     * Builds the action-mode callback once, on the first activation; the early return keeps later
     * calls from adding the toolbar listeners again.
     */
    private void initActionModeCallbacks() {
        if (actionModeCallback != null) return;

        actionModeCallback = new ActionModeCallback() {
            @Override
            public boolean onActionItemClicked(MenuItem item) {
                // Forwards the item id to the current fragment; the false result is what
                // onOptionsItemSelected returns during action mode, while the toolbar listener
                // below returns true regardless.
                currentFragment.onActionSelected(item.getItemId());
                return false;
            }

            @Override
            public boolean onCreateActionMode(Menu menu) {
                // Locks drawer dragging while items are selected so a swipe cannot open the drawer
                // over the selection.
                drawerLayout.setAllowDragOpenDrawer(false);
                if (currentFragment != null)
                    currentFragment.addSelectionMenu(menu);
                return true;
            }

            @Override
            public void onDestroyActionMode() {
                // Reverses onCreateActionMode: dragging is allowed again and the fragment reloads
                // and leaves select mode.
                drawerLayout.setAllowDragOpenDrawer(true);
                currentFragment.reload();
                currentFragment.setSelectMode(false);
            }
        };

        // Set up toolbar callbacks
        actionModeToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                actionModeCallback.onActionItemClicked(item);
                return true;
            }
        });

        // The action toolbar's navigation button runs handleBack, the same path the system back
        // callback uses.
        actionModeToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleBack();
                    }
                }

        );
    }

    /**
     * Reports true only when the start drawer is visible and not locked open, so a drawer locked
     * open does not make back try to close it.
     */
    private boolean isDrawerOpen() {
        DrawerLayout drawer = drawerLayout;
        int drawerLock;
        final int START_DRAWER = Gravity.START | Gravity.LEFT;
        drawerLock = drawer.getDrawerLockMode(START_DRAWER);
        return drawer.isDrawerVisible(START_DRAWER) && (drawerLock != DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    }
    /**
     * Each action added here must have a case in createBroadcastReceiver to do anything, and a
     * case without a matching action here is never reached.
     */
    private void registerBroadcastReceiver() {
        final IntentFilter FILTER = new IntentFilter();
        FILTER.addAction("com.evnelio.app.mp3cscp.exit");
        FILTER.addAction("com.evnelio.app.mp3cscp.reload");
        FILTER.addAction("com.evnelio.app.mp3cscp.trackbrowser.fav.icon.update");
        FILTER.addAction("com.evnelio.app.mp3cscp.trigger.artwork.service");
        FILTER.addAction("com.evnelio.app.mp3cscp.view_change");
        FILTER.addAction("com.evnelio.app.mp3cscp.grid_change");
        FILTER.addAction("com.evnelio.app.mp3cscp.scaletype.changed");
        FILTER.addAction("com.evnelio.app.mp3cscp.restart");
        FILTER.addAction("com.evnelio.app.mp3cscp.fragment.done.cancel");
        FILTER.addAction("com.evnelio.app.mp3cscp.playlistreload");
        FILTER.addAction("com.evnelio.app.mp3cscp.imageloderreload");
        FILTER.addAction("com.evnelio.app.mp3cscp.dataset.changed");
        FILTER.addAction("com.evnelio.app.mp3cscp.player.musicservicecommand.rating_changed");
        FILTER.addAction("com.evnelio.app.mp3cscp.player.metachanged");
        FILTER.addAction("com.evnelio.app.mp3cscp.player.queuechanged");
        FILTER.addAction("com.evnelio.app.mp3cscp.player.playstatechanged");
        FILTER.addAction("com.evnelio.app.mp3cscp.player.playbackcomplete");

        broadcastReceiver = createBroadcastReceiver();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to this receiver
        // (the flag exists from API 33). It is unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, FILTER, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, FILTER);
        }
    }
    /**
     * Maps a drawer id to a fragment and hands it to replaceFragment untagged, so the new list
     * replaces the root instead of stacking. Cached fragments are reused; the two auto playlists
     * get a new AlbumSongsFragment with fresh arguments on each visit.
     */
    private void showNavFragment(int navId){
        // -1: restore the saved selection, album by default
        if (navId == -1) {
            // On a first launch with nothing saved, 69 comes back and the album grid is shown.
            navId = NavigationPrefs.getSavedNavItem(this, 69);
        }

        switch (navId) {
            case 1: // Fragment for advance search
                replaceFragment(getSmartSearchFragment(), null);
                break;
            case 76: // Auto playlist : Recently played
                AlbumSongsFragment songFrag = new AlbumSongsFragment();
                songFrag.setArguments(1L, 14, getString(R.string.recently_played));
                replaceFragment(songFrag, null);
                break;
            case 77: // Auto playlist : Favourites
                songFrag = new AlbumSongsFragment();
                songFrag.setArguments(2L, 15, getString(R.string.favorites));
                replaceFragment(songFrag, null);
                break;
            case 68: // artist
                replaceFragment(getArtistFragment(), null);
                break;
            case 69: // album
                replaceFragment(getAlbumFragment(), null);
                break;
            case 72: // genre
                replaceFragment(getGenreFragment(), null);
                break;
            case 73: // playlist
                replaceFragment(getPlaylistFragment(), null);
                break;
            case 70: // songs
                // ensureSongsFragment only fills the field, so the field is read right after it.
                ensureSongsFragment();
                replaceFragment(songsFragment, null);
                break;
            case 71: // folders
                BrowserFragment fragment = getFoldersFragment();
                // The folder path is reapplied on every visit; with no pending path the empty
                // default is passed.
                fragment.setCurrentFolder(pendingFolderPath);
                replaceFragment(fragment, null);
                break;
            // An id with no case changes no fragment but is still highlighted and saved below.
            default:
                break;
        }

        // mark the selected item and remember it
        navAdapter.setSelectedId(navId);
        // The saved id is what showNavFragment(-1) and onRestoreInstanceState read back.
        NavigationPrefs.saveNavItem(this, navId);
    }
    /**
     * Runs only on a fresh create. Dialogs and the rating check happen on the calling thread;
     * cache clearing, artwork service or cleanup counting, placeholder deletion and default
     * playlists run on a separate background thread.
     */
    private void runStartupTasks() {
        PlayerUtils.showStartupDialogs(this);
        final boolean IS_RATING_ENTITLED = PlayerUtils.isRatingEligible(this);
        ratingEntitled = IS_RATING_ENTITLED;

        new Thread(new Runnable() {
            public void run() {

                new MusicUtils();

                // Empties the whole app cache directory, logging rather than throwing on failure.
                EPlayerMainActivity.clearCache(getApplicationContext());

                // Once triggerArtworkService has marked this flag, every fresh start restarts the
                // download service instead of counting toward cleanup.
                if (PreferenceUtils.hasFlag(getApplicationContext(), getString(R.string.artwork_downloaded_key)))
                {
                    // start service
                    final Intent INTENT = createArtworkServiceIntent();
                    startService(INTENT);
                } else {
                    final Context CONTEXT = getApplicationContext();
                    final String KEY = "cleanup_artworks";
                    // clean up artworks every 50th start
                    int artworkCleanupCnt = PreferenceUtils.getInt(CONTEXT, KEY, 0);
                    if (artworkCleanupCnt >= 50) {
                        AlbumArtCache.removeOrphanedArt(getApplicationContext());
                        artworkCleanupCnt = 0;
                    }
                    ++artworkCleanupCnt;
                    PreferenceUtils.putInt(getApplicationContext(), KEY, artworkCleanupCnt);
                }

                // Placeholder images are removed at each start; the delete results are ignored, so
                // a missing file is fine.
                AlbumArtCache.getArtistPlaceholderFile(EPlayerMainActivity.this).delete();
                AlbumArtCache.getAlbumPlaceholderFile(EPlayerMainActivity.this).delete();

                // Default playlists are created off the main thread, after the cache work above.
                PlaylistRepository.createDefaultPlaylists(EPlayerMainActivity.this);
            }
        }).start();
    }

    /*
               Ad management
            */
    private void loadAd() {
        // Builds a default request with no extra targeting; called only from updateAdVisibility
        // once a network is confirmed.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    /**
     * Undoes hideToolbarsForSearch when the search view closes: title, logo and menu group come
     * back and the query is reset through setSearchQuery.
     */
    private void restoreMainToolbar() {
        // Restore toolbar appearance
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarLogo.setVisibility(View.VISIBLE);
        setToolbarMenuVisible(true);

        // Puts the shared DrawerArrowDrawable back as the up indicator.
        drawerToggle.setHomeAsUpIndicator(hamburgerIcon);

        // Restore drawer capabilities
        int fragCnt = 0;
        for (Fragment fragment : this.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MediaListFragment)
                ++fragCnt;
        }

        // With the album grid plus a pushed songs list, fragCnt is 2 and the drawer indicator
        // stays off, so the arrow remains; it is re-enabled only at the root.
        if (fragCnt < 2) {
            drawerToggle.setDrawerIndicatorEnabled(true);
        }

        // Reset search
        setSearchQuery("");
    }
    /**
     * Used after recreation, when the fragment manager has restored the fragments: the last
     * MediaListFragment in its list becomes current, and more than one means a nested level, so
     * dragging is locked and the arrow kept.
     */
    private void updateCurrentFragment() {
        int fragCnt = 0;
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaListFragment) {
                currentFragment = (MediaListFragment) f;
                ++fragCnt;
            }
        }

        if(fragCnt > 1) {
            drawerLayout.setAllowDragOpenDrawer(false);
            drawerToggle.setDrawerIndicatorEnabled(false);
        }else{
            drawerLayout.setAllowDragOpenDrawer(true);
        }

    }
    /**
     * Builds the drawer toggle, makes the content slide with the drawer and routes the toolbar
     * navigation button to search collapse or back navigation.
     */
    private void setupDrawer() {

        final View CONTENT_VIEW = findViewById(R.id.main_content);
        setSupportActionBar(mainToolbar);
        // The old toggle listener is removed before a new toggle is built, so repeated setup does
        // not leave two listeners on the drawer.
        drawerLayout.removeDrawerListener(drawerToggle);
        drawerToggle=null;
        drawerToggle= new NavigationDrawerToggle(this, drawerLayout, mainToolbar, R.string.open, R.string.close) {

            // enable sliding animation
            @Override
            public void onDrawerSlide(View drawer, float slideOffset) {
                super.onDrawerSlide(drawer, slideOffset);
                // Content shifts by the drawer's width times the slide offset; a 300 px drawer
                // half open moves it 150 px.
                final float SLIDE_X_OFFSET = (drawer.getWidth() * slideOffset);
                CONTENT_VIEW.setTranslationX(SLIDE_X_OFFSET);
            }

        };

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With search closed the button pops the back stack through navigateBack; with
                // search open it only collapses the search.
                if (searchView == null || searchView.isIconified()) {
                    navigateBack();
                } else {
                    collapseSearch();
                }
            }
        });

        // Kept so animateToolbarTransition can drive its progress between hamburger and arrow.
        hamburgerIcon = drawerToggle.getDrawerArrowDrawable();
        drawerToggle.setHomeAsUpIndicator(hamburgerIcon);
        drawerToggle.syncState();

        drawerLayout.setMainContent(CONTENT_VIEW);
        drawerLayout.setNavigationView(navigationView);
    }
    /**
     * Does nothing while drawer dragging is disallowed (nested list, search or action mode).
     * Otherwise it closes a visible drawer that is not locked open, or opens one that is not
     * locked closed.
     */
    private void toggleDrawer() {
        if (!drawerLayout.isAllowDragOpenDrawer()) return;

        final int START_DRAWER = Gravity.START | Gravity.LEFT;
        int drawerLock = drawerLayout.getDrawerLockMode(START_DRAWER);
        if (drawerLayout.isDrawerVisible(START_DRAWER) && (drawerLock != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
            drawerLayout.closeDrawer(START_DRAWER);
        } else if (drawerLock != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(START_DRAWER);
        }
    }

    /*
    Network wise ad display
    */
    private void updateAdVisibility() {
        // Called from onResume and from replaceFragment while the banner is hidden, so an ad
        // returns on the next navigation once a network is back.
        if (PlayerUtils.isNetworkConnected(this)) {
            adView.setVisibility(View.VISIBLE);
            loadAd();
        } else {
            adView.setVisibility(View.GONE);
        }
    }
    /*
      Cache cleanup
    */
    public static void clearCache(Context context) {
        try {
            final File CACHE = context.getCacheDir();
            if (CACHE != null && CACHE.isDirectory()) {
                deleteRecursive(CACHE);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
    /**
     * Deletes depth-first and returns false at the first failure, leaving the remaining entries. A
     * directory holding a/c.txt and b.txt loses c.txt, then a, then b.txt, then itself; the order
     * follows File.list().
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return false;
        }
        if (fileOrDirectory.isDirectory()) {
            final String[] FILES = fileOrDirectory.list();
            // A null listing, from an I/O error, is treated as empty, and the delete below then
            // fails for a non-empty directory.
            if (FILES != null) {
                for (String file : FILES) {
                    final boolean IS_DELETED = deleteRecursive(new File(fileOrDirectory, file));
                    if (!IS_DELETED) {
                        return false;
                    }
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /*
       Animation helper
    */
    private void animateToolbarTransition(boolean showingDrawer) {
        // true animates progress 0 to 1 (hamburger to arrow) and false 1 to 0; the duration comes
        // from config_fragmentAnimTime.
        final ValueAnimator VALUE_ANIMATOR = showingDrawer ? ValueAnimator.ofFloat(0.0f, 1.0f) : ValueAnimator.ofFloat(1.0f, 0.0f);

        VALUE_ANIMATOR.setDuration(getResources().getInteger(R.integer.config_fragmentAnimTime));
        VALUE_ANIMATOR.setInterpolator(new DecelerateInterpolator());
        VALUE_ANIMATOR.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float SLIDE_OFFSET = (Float) valueAnimator.getAnimatedValue();
                // DrawerArrowDrawable draws a hamburger at progress 0 and an arrow at 1.
                hamburgerIcon.setProgress(SLIDE_OFFSET);
            }
        });
        if (showingDrawer) {
            VALUE_ANIMATOR.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The drawer indicator is switched off only after the arrow is fully drawn,
                    // leaving the same drawable, set as up indicator in setupDrawer, showing at
                    // progress 1.
                    drawerToggle.setDrawerIndicatorEnabled(false);
                }
            });
        } else {
            // On the way back the indicator is re-enabled at once, so the reverse animation plays
            // on the drawer indicator itself.
            drawerToggle.setDrawerIndicatorEnabled(true);
        }

        VALUE_ANIMATOR.start();
    }

    /*
        Back stack management
    */
    private int countBrowserFragments() {
        // Counts every attached MediaListFragment, root included: 1 means the home level and more
        // means a pushed list.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        int fragmentCount = 0;
        for (Fragment f : fragments) {
            if (f instanceof MediaListFragment) {
                ++fragmentCount;
            }
        }
        return fragmentCount;
    }

    /*
      Fragment creation accessors
   */
    public PlaylistFragment getPlaylistFragment() {
        // Created lazily and reused; unlike the other accessors it does not set keep-scroll.
        if (playlistFragment == null) {
            playlistFragment = new PlaylistFragment();
        }
        return playlistFragment;
    }

    public BroadcastReceiver createBroadcastReceiver() {
        // Returns the existing receiver when one is set, so a repeated call yields the same object
        // instead of a second receiver.
        if (broadcastReceiver != null) return broadcastReceiver;

        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Intents without an action are dropped before the switch.
                if (action == null || action.isEmpty()) return;

                switch (action) {

                    /*
                        fragment management
                     */
                    case "com.evnelio.app.mp3cscp.restart":
                        // After recreate, onCreate takes the saved-state path and only picks up
                        // the restored fragment.
                        recreate();
                        break;

                    case "com.evnelio.app.mp3cscp.exit":
                        finish();
                        break;

                    case "com.evnelio.app.mp3cscp.view_change":
                        MediaListFragment fragment = null;
                        // The last MediaListFragment in the manager's list gets the call, not
                        // necessarily currentFragment.
                        for (Fragment f : getSupportFragmentManager().getFragments()) {
                            if (f instanceof MediaListFragment) {
                                fragment = (MediaListFragment) f;
                            }
                        }

                        if (fragment != null)
                            fragment.onHidden();
                        break;

                    case "com.evnelio.app.mp3cscp.grid_change":
                        MediaListFragment fragment2 = null;

                        for (Fragment f : getSupportFragmentManager().getFragments())
                            if (f instanceof MediaListFragment)
                                fragment2 = (MediaListFragment) f;

                        if (fragment2 != null)
                            fragment2.onListReady();
                        break;

                    /*
                        data change
                     */
                    case "com.evnelio.app.mp3cscp.trackbrowser.fav.icon.update":
                        currentFragment.onSelectionCleared();
                        break;

                    case "com.evnelio.app.mp3cscp.reload":

                        // Every attached list fragment reloads, including those hidden under the
                        // back stack.
                        for (Fragment f : getSupportFragmentManager().getFragments()) {
                            if (f instanceof MediaListFragment) {
                                ((MediaListFragment) f).reloadData();
                            }
                        }
                        break;

                    case "com.evnelio.app.mp3cscp.playlistreload":
                        currentFragment.onStart();
                        break;

                    case "com.evnelio.app.mp3cscp.dataset.changed":
                        currentFragment.loadData();
                        break;

                    /*
                        player action
                     */
                    case "com.evnelio.app.mp3cscp.player.metachanged":
                    // The four player events share one handler: the now-playing display is
                    // refreshed, then the current list reloads if there is one.
                    case "com.evnelio.app.mp3cscp.player.queuechanged":
                    case "com.evnelio.app.mp3cscp.player.playstatechanged":
                    case "com.evnelio.app.mp3cscp.player.playbackcomplete":
                        MusicUtils.updateNowPlaying(EPlayerMainActivity.this);
                        if (currentFragment != null) {
                            currentFragment.loadData();
                        }
                        break;

                    case "com.evnelio.app.mp3cscp.player.musicservicecommand.rating_changed":
                        if (currentFragment != null) {
                            currentFragment.onSongsLoaded();
                        }
                        break;

                    case "com.evnelio.app.mp3cscp.imageloderreload":
                        PlayerUtils.showToast(EPlayerMainActivity.this, getString(R.string.change_artwork_success), true);
                        currentFragment.loadData();
                        break;

                    /*
                        Artwork fetch
                     */
                    case "com.evnelio.app.mp3cscp.trigger.artwork.service":
                        // triggerArtworkService applies its own guards, so repeated broadcasts
                        // start at most one download.
                        triggerArtworkService();
                        break;

                    /*
                        Misc
                     */
                    case "com.evnelio.app.mp3cscp.scaletype.changed":
                        currentFragment.onResumeHook();
                        break;
                    case "com.evnelio.app.mp3cscp.fragment.done.cancel":
                        // Sets a shared flag in PlayerUtils; nothing else here reacts to it.
                        PlayerUtils.setCancelled(true);
                        break;
                }
            }
        };
    }
    public SmartSearchFragment getSmartSearchFragment() {
        if(smartSearchFragment==null){
            smartSearchFragment=new SmartSearchFragment();
        }
        // Keep-scroll is reapplied on every call, as in the other cached-fragment accessors.
        smartSearchFragment.setKeepScroll(true);
        return smartSearchFragment;
    }

    /*
       Back press handling
    */
    public void handleBack() {
        // Order of back handling: an open search, then an open drawer, then the fragment's own
        // handleBack, then exit. With "abc" typed, the first back clears the query, the second
        // collapses the search, the third goes on.
        if (searchView != null && !searchView.isIconified()) {
            if (searchView.getQuery().length() > 0) {
                searchView.setQuery("", false);
            } else {
                collapseSearch();
            }
            return;
        }

        if (isDrawerOpen()) {
            toggleDrawer();
            return;
        }

        if (currentFragment != null && currentFragment.handleBack()) {
            return;
        }

        // Without rating entitlement the activity is not finished here;
        // PlayerUtils.handleRatingPrompt decides.
        if (ratingEntitled) {
            finish();
        } else {
            PlayerUtils.handleRatingPrompt(this);
        }
    }
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token, so the keyboard is hidden for that window.
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }
    /**
     * Creates songsFragment if needed; callers read songsFragment after calling it.
     */
    public void ensureSongsFragment() {
        if(songsFragment==null){
            songsFragment=new SongsBrowserFragment();
        }
        songsFragment.setKeepScroll(true);
    }

    public boolean isSearchOpen() {
        // An iconified or not yet created search view counts as closed.
        return searchView!=null && !searchView.isIconified();
    }
    public void navigateBack() {
        // The pop runs synchronously so the fragment list and count read next already reflect it.
        getSupportFragmentManager().popBackStackImmediate();
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        final int FRAG_SIZE = fragmentList.size();
        final int FRAG_COUNT = countBrowserFragments();
        boolean searchRestored = false;

        // Walks from the end of the list and stops at the first list fragment, which becomes
        // current, has its menus shown and reloads.
        for (int i = FRAG_SIZE - 1; i >= 0; --i) {
            Fragment f = fragmentList.get(i);

            if (f instanceof MediaListFragment) {
                setSearchMenuVisible(true);
                setToolbarMenuVisible(true);
                currentFragment = (MediaListFragment) f;
                currentFragment.reload();

                // check if search query is pending
                if (currentFragment.consumePendingSearch()) {

                    // we only want to show main search
                    if (searchView != null) {
                        searchView.setIconified(false);
                    }
                    searchRestored = true;
                }

                break;
            }
        }

            // Fragments are counted after the pop: album grid plus songs list pops down to 1,
            // which unlocks dragging and animates the arrow back into a hamburger.
            if (FRAG_COUNT > 1 || searchRestored) {
                drawerLayout.setAllowDragOpenDrawer(false);
                drawerToggle.setDrawerIndicatorEnabled(false);
            } else {
                // only one fragment left: back on the home screen
                drawerLayout.setAllowDragOpenDrawer(true);
                animateToolbarTransition(false);
            }

    }


    /**
     * A non-empty tag pushes the fragment over the current one with slide animations and a
     * back-stack entry, committed at once. No tag replaces the content without animation, with the
     * commit posted 400 ms later and the spinner cleared once it lands.
     */
    public void replaceFragment(final MediaListFragment fragment, String tag) {
        fragment.setActivity(this);
        // Called on every navigation; whether an interstitial actually shows is left to
        // InterstitialAds.
        InterstitialAds.showInterstitialAd(this);

        if (adView.getVisibility() == View.GONE) {
            updateAdVisibility();
        }

        // The outgoing fragment is notified and, if search is open, keeps its text while the query
        // is cleared without submitting and the search collapsed, so the new list starts
        // unfiltered.
        if (currentFragment != null) {
            currentFragment.onAdapterChanged();
            if (isSearchOpen()) {
                // store search state
                currentFragment.saveSearchText();
                searchView.setQuery("", false);
                collapseSearch();
            }
        }


        final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

        // Update the current fragment reference
        currentFragment = fragment;
        fragment.refreshAdapter();

        fragment.setHasOptionsMenu(true);

        if(!TextUtils.isEmpty(tag)) {
            // Disable drawer dragging for back stack transitions
            drawerLayout.setAllowDragOpenDrawer(false);
            transaction.addToBackStack(tag);
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

            transaction.add(R.id.content, fragment);

            // Counted before the add is committed, so 1 means only the root exists and this is the
            // first pushed level: the hamburger turns into an arrow. Deeper pushes keep the arrow.
            if(countBrowserFragments()==1)
                animateToolbarTransition(true);
            transaction.commit();

        }else{

            // Re-enable drawer dragging for regular transitions
            drawerLayout.setAllowDragOpenDrawer(true);

            transaction.setTransition(0);
            transaction.replace(R.id.content, fragment);
            // Runs once the replace is committed and swaps the loading spinner, shown by the
            // drawer click, back for the content.
            transaction.runOnCommit(new Runnable() {
                @Override
                public void run() {
                    showContentHideLoading();
                }
            });
            // commit after a short delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // commitAllowingStateLoss does not throw if the delayed commit lands after the
                    // state was saved; the transaction is then lost on recreation instead.
                    transaction.commitAllowingStateLoss();
                }
            }, 400);
        }
    }

    public void updateSelectAllIcon(boolean areAllSelected) {
        // Looks up the item with id 89 in the action toolbar; if the menu has no such item nothing
        // changes.
        final int ALL_BOX_MODE = 89;
        MenuItem IT =actionModeToolbar.getMenu().findItem(ALL_BOX_MODE);
        if (IT != null) {
            // All selected shows the checked box and a "select none" title; otherwise the empty
            // box and "select all".
            IT.setIcon(areAllSelected ? R.drawable.vd_checkbox_selected : R.drawable.vd_checkbox).setTitle(areAllSelected ? R.string.select_none : R.string.select_all);
        }
    }
    public void setActionModeTitle(String title) {
        actionModeTitle.setText(title);
    }

    public void setToolbarLogo(int id) {
        // -1 leaves the logo unchanged; a new image is tinted with searchIconColor.
        if (id == -1) return;
        toolbarLogo.setImageResource(id);
        toolbarLogo.setColorFilter(searchIconColor);
    }

    public void setToolbarMenuVisible(boolean b) {
        // Shows or hides every item in group 100 of the main toolbar menu at once.
        mainToolbar.getMenu().setGroupVisible(100, b);
    }

    public void setSearchHint(int id) {
        // Both search inputs get the hint; -1 leaves both unchanged, and the edit text is updated
        // even before the search view exists.
        if (searchView != null && id != -1) {
            searchView.setQueryHint(getString(id));
        }

        if (id != -1) {
            searchEditText.setHint(id);
        }
    }

    public void setSearchMenuVisible(boolean b) {
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(b);
        }
    }

    public void setSearchQuery(String query) {
        // With a search view the query is set and submitted now and any pending one dropped;
        // otherwise it waits for onCreateOptionsMenu. restoreMainToolbar passes "" to reset it.
        if (searchView != null) {
            pendingSearchQuery = "";
            searchView.setQuery(query, true);
        } else {
            pendingSearchQuery = query;
        }
    }
    public void setupNavigation(ListView navigationList) {
        // Rows appear in insertion order; the two section headers use icon -1 and id 65, which the
        // click listener ignores. The other ids must stay in step with the cases in
        // showNavFragment.
        ColumnTable columnTable = new ColumnTable();

        columnTable.add(getString(R.string.custom), -1, 65);
        columnTable.add(getString(R.string.recently_played), R.drawable.vd_recently_played, 76);
        columnTable.add(getString(R.string.favorites), R.drawable.vd_favorites, 77);
        columnTable.add(getString(R.string.tab_smart_search), R.drawable.vd_search_plus, 1);

        columnTable.add(getString(R.string.browsers), -1, 65);

        columnTable.add(getString(R.string.artist), R.drawable.vd_artist, 68);
        columnTable.add(getString(R.string.album), R.drawable.vd_album, 69);
        columnTable.add(getString(R.string.songs), R.drawable.vd_songs, 70);
        columnTable.add(getString(R.string.folders), R.drawable.vd_browser, 71);
        columnTable.add(getString(R.string.genre), R.drawable.vd_genre, 72);
        columnTable.add(getString(R.string.playlist), R.drawable.vd_playlist, 73);

        navAdapter = new SideMenuAdapter(this, columnTable);
        navigationList.setAdapter(navAdapter);
        navigationList.setOnItemClickListener(createNavItemClickListener());
    }
    public void showContentHideLoading() {
        // Called from the commit callback in replaceFragment to end the loading state started by a
        // drawer click.
        PlayerUtils.crossFadeViews(this, contentContainer, loadingProgress);
    }
    /**
     * Checks run in order: already triggered, no network, Wi-Fi-only preference without Wi-Fi, a
     * bound service already downloading; only then is the service bound.
     */
    public void triggerArtworkService() {

        if (artworkServiceTriggered) {
            return;
        }
        // Set before any check, so it holds for every later call in this activity, including after
        // an early return below; only onDisconnected clears it.
        artworkServiceTriggered = true;

        /*
            network required
         */

        if (!PlayerUtils.isNetworkConnected(this)) {
            return;
        }

        /*
            wifi only option
         */

        final String KEY = getString(R.string.artwork_download_wifi_only_key);
        final boolean IS_PREFERENCE_ON = PreferenceUtils.getBoolean(this, KEY, false);
        // With the Wi-Fi-only preference on and only mobile data connected, no download starts.
        if (IS_PREFERENCE_ON && !PlayerUtils.hasWifiNetwork(this)) {
            return;
        }

        /*
            already running service?
         */

        if (artworkServiceConnection == null) {
            artworkServiceConnection = new ArtworkServiceConnection(this);
        } else if (artworkServiceConnection.isBound && artworkServiceConnection.service.downloading) {
            // already running
            return;
        }

        /*
            bind to the service
         */

            PreferenceUtils.markFlag(EPlayerMainActivity.this, getString(R.string.artwork_downloaded_key));
            // The artwork-downloaded flag, marked just above, makes runStartupTasks start this
            // service on each later fresh launch.
            final Intent INTENT = createArtworkServiceIntent();

            artworkServiceConnection.bindArtworkService(
                    INTENT,
                    new ArtworkServiceConnection.ConnectionListener() {

                        @Override
                        public void onConnected() {
                        }

                        @Override
                        public void onDisconnected() {
                           // Clearing the flag lets the next artwork broadcast try again.
                           artworkServiceTriggered = false;
                        }
                    }
            );

    }


    /**
     * Runs when the search view expands or a pending query is applied; restoreMainToolbar reverses
     * it.
     */
    public void hideToolbarsForSearch() {
        // Hide top toolbar
        toolbarTitle.setVisibility(View.GONE);
        toolbarLogo.setVisibility(View.GONE);
        setToolbarMenuVisible(false);

        // Disable drawer
        drawerLayout.setAllowDragOpenDrawer(false);
        drawerToggle.setDrawerIndicatorEnabled(false);
    }
    /**
     * Entering selection with search open moves the fragment's search text into the action-mode
     * search box. A call with an unchanged state stops after that step; otherwise the toolbars are
     * swapped and the action-mode callback creates or tears down the selection menu.
     */
    public void setActionMode(boolean activated) {
        if(isSearchOpen() && activated){

            // Read before the search view is cleared, since clearing may reset it.
            String tmpString=currentFragment.searchText;
            // With "rock" searched, the flag keeps setQuery("") from blanking the fragment's text;
            // the box then gets "rock" and its watcher forwards it again.
            ignoreQueryChange=true;
            searchView.setQuery("", false);
            collapseSearch();
            if(!tmpString.isEmpty()){
                searchEditText.setText(tmpString);
            }
        }
        if (actionModeActive == activated) return;

        actionModeActive = activated;

        if (activated) {
            // The callback must exist before its onCreateActionMode is used on the freshly cleared
            // menu.
            initActionModeCallbacks();
            // Set up fresh menu
            Menu menu = actionModeToolbar.getMenu();
            menu.clear();
            actionModeCallback.onCreateActionMode(menu);

            mainToolbar.setVisibility(View.GONE);
            PlayerUtils.crossFadeViews(this, actionModeToolbar, mainToolbar);
            searchItemsContainer.setVisibility(View.VISIBLE);

        } else {
            // The toggle is resynced only at the home level, so a pushed list keeps its arrow.
            if (drawerToggle.isDrawerIndicatorEnabled()) {
                drawerToggle.syncState();
            }
            actionModeToolbar.setVisibility(View.GONE);
            PlayerUtils.crossFadeViews(this, mainToolbar, actionModeToolbar);
            hideKeyboard();
            // A leftover filter is cleared in both the box and the fragment so the list leaves
            // selection unfiltered.
            if (!TextUtils.isEmpty(searchEditText.getText())) {
                searchEditText.setText("");
                currentFragment.setSearchText("");
            }
            searchItemsContainer.setVisibility(View.GONE);
            // Reloads the list and leaves select mode; calls setActionMode(false) without an
            // earlier activation would reach this with no callback created.
            actionModeCallback.onDestroyActionMode();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only for configuration changes the activity handles itself; the last list fragment
        // in the manager becomes current again.
        super.onConfigurationChanged(newConfig);

        // Find and set the current fragment
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MediaListFragment) {
                currentFragment = (MediaListFragment) fragment;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before navigation, drawer and listeners are set up below; the first
        // fragment is chosen only after everything else is wired.
        setContentView(R.layout.activity_eplayer_main);


        // Ignore the first text change after recreation
        if (savedInstanceState != null) {
            // The search box's restored text would otherwise reach the fragment as a new search.
            ignoreTextChange = true;
        }

        /*
           Run startup tasks
        */
        if (savedInstanceState == null) {
            // Startup work runs once per fresh launch, not after rotation or recreate.
            runStartupTasks();
        }

        // Initialize navigation
        ListView navigationList = findViewById(R.id.nav_list);
        // Creates navAdapter, which showNavFragment and onRestoreInstanceState use.
        setupNavigation(navigationList);

        // Initialize views
        adView = findViewById(R.id.adView);

        searchItemsContainer = findViewById(R.id.search_items_container);
        searchEditText = findViewById(R.id.search_songs);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {
                // The text is trimmed, so "  rock " is sent as "rock" and whitespace only becomes
                // "".
                String query = (c == null || TextUtils.isEmpty(c.toString().trim())) ? "" : c.toString().trim();
                if (!ignoreTextChange && currentFragment != null) {
                    currentFragment.setSearchText(query);
                }
                // The guard is cleared after the first change whether or not it was forwarded.
                ignoreTextChange = false;
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        findViewById(R.id.clear_search_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchText();
            }
        });

        actionModeToolbar = findViewById(R.id.action_mode_tool_bar);
        actionModeToolbar.setTitle("");

        actionModeTitle = findViewById(R.id.action_mode_title);

        mainToolbar = findViewById(R.id.toolbar);
        mainToolbar.setTitle("");

        toolbarLogo = findViewById(R.id.toolbar_logo);
        toolbarTitle = findViewById(R.id.toolbar_title);

        contentContainer = findViewById(R.id.content);
        loadingProgress = findViewById(R.id.loading);

        // Created on the main thread, so the delayed commit in replaceFragment runs there.
        handler = new Handler();
        drawerLayout = findViewById(R.id.drawer_layout);

        // A transparent scrim leaves the content undimmed while it slides with the drawer.
        drawerLayout.setScrimColor(0);

        navigationView = findViewById(R.id.navigation_view);


        // Needs mainToolbar, drawerLayout and navigationView, all found above.
        setupDrawer();

        // Enabled from the start, so every back press goes to handleBack instead of the default
        // finish.
        getOnBackPressedDispatcher().addCallback(this,new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });

        // Baseline taken before the listener so the first change compares against the restored
        // count.
        backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A smaller back stack means an entry was popped.
                int count = getSupportFragmentManager().getBackStackEntryCount();
                // A drop from 2 entries to 1 counts as a pop and animates the arrow back.
                if (count < backStackCount) {
                    animateToolbarTransition(false);
                }
                backStackCount = count;
            }
        });
        registerBroadcastReceiver();


        // Registered during onCreate, as AndroidX requires before the activity starts.
        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A cancelled pick, a missing result intent and a missing URI all end with the
                // same failure toast.
                if (result.getResultCode() != RESULT_OK) {
                    PlayerUtils.toastOnUiThread(EPlayerMainActivity.this, getString(R.string.change_artwork_fetch_failed));
                    return;
                }

                final Intent INTENT = result.getData();
                if (INTENT == null) {
                    PlayerUtils.toastOnUiThread(EPlayerMainActivity.this, getString(R.string.change_artwork_fetch_failed));
                    return;
                }

                final Uri URI = INTENT.getData();
                if (URI == null) {
                    PlayerUtils.toastOnUiThread(EPlayerMainActivity.this, getString(R.string.change_artwork_fetch_failed));
                    return;
                }
                // The chosen image goes to the editor together with the target path set before the
                // picker opened.
                AlbumArtCache.openEditorForUri(EPlayerMainActivity.this, URI, artworkSavePath);
            }

        });

        // if recreated, only pick up the existing fragment
        if(savedInstanceState==null)
        showNavFragment(-1);
        else
            updateCurrentFragment();
    }

    /*
        Search mode
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // During action mode the callback fills the menu, so rebuilding the menu while selecting
        // keeps the selection items.
        if (actionModeActive) {
            return actionModeCallback.onCreateActionMode(menu);
        }

        // The search item's action view is the SearchView that the rest of the activity drives.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        int mode = -1;
        if (currentFragment != null)
            mode = currentFragment.getListType();
        searchView = (SearchView) searchMenuItem.getActionView();

        if (searchView != null) {
            // The fragment's list type picks the hint: types 2 and 12 get the album hint, and any
            // type not listed, including -1 with no fragment, gets the songs hint.
            switch (mode) {
                case 2:
                case 12:
                    searchView.setQueryHint(getString(R.string.search_album_hint));
                    break;

                case 1:
                    searchView.setQueryHint(getString(R.string.search_artist_hint));
                    break;

                case 4:
                    searchView.setQueryHint(getString(R.string.search_browser_hint));
                    break;

                case 7:
                    searchView.setQueryHint(getString(R.string.search_hint));
                    break;

                case 5:
                    searchView.setQueryHint(getString(R.string.search_genre_hint));
                    break;
                case 6:
                    searchView.setQueryHint(getString(R.string.search_playlist_hint));
                    break;

                default:
                    searchView.setQueryHint(getString(R.string.search_songs_hint));
                    break;
            }

            // Set up query listener
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // false leaves submission to the SearchView's default handling; filtering
                    // happens on each change instead.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Each change filters the current fragment live unless the one-shot guard is
                    // set.
                    if(!ignoreQueryChange) {
                        currentFragment.setSearchText(query);
                    }
                    ignoreQueryChange=false;
                    return false;
                }
            });

            // Set up search click listener
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding the search view hides title, logo and menu group and locks the
                    // drawer.
                    hideToolbarsForSearch();
                }
            });

            // Set up close listener
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() { // if clicked cross
                    // Returning false lets the SearchView go on with its own close handling after
                    // the toolbar is restored.
                    restoreMainToolbar();
                    return false;
                }
            });
        }

        // Handle pending search query
        if (!pendingSearchQuery.trim().isEmpty()) {
            // Whitespace-only pending queries are skipped; otherwise the query is submitted, the
            // view expanded and focus cleared so the keyboard stays down.
            hideToolbarsForSearch();
            searchView.setQuery(pendingSearchQuery, true);
            searchView.setIconified(false);
            searchView.clearFocus();
        }

        if (currentFragment != null) {
            // The fragment adds its own items and decides whether the menu is shown.
            return currentFragment.addGlobalMenu(menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int ID = item.getItemId();

        if (ID == android.R.id.home) {
            // Home acts as back on a pushed level or during selection, and otherwise opens or
            // closes the drawer.
            if (countBrowserFragments() > 1 || actionModeActive) {
                handleBack();
            } else {
                toggleDrawer();
            }
            return true;
        }


        if (actionModeActive) {
            return actionModeCallback.onActionItemClicked(item);
        }

        // Every other item goes to the current fragment as a global menu action.
        return currentFragment.onGlobalMenuSelected(ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the bind in onResume.
        MusicUtils.unbindFromService(serviceToken);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (actionModeActive) {
            // During selection the action-mode menu is left as built.
            return true;
        }

        if (currentFragment != null) {
            return currentFragment.prepareGlobalMenu(menu);
        }
        return true;
    }


    /*
 Instance state management
    */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys fall back to "" and false.
        artworkSavePath = savedInstanceState.getString("artworkSavePath", "");
        artworkServiceTriggered = savedInstanceState.getBoolean("isServiceTriggered", false);
        // Rehighlights the saved drawer entry; navAdapter was rebuilt in onCreate.
        if(navAdapter!=null)
        navAdapter.setSelectedId(NavigationPrefs.getSavedNavItem(this, 69));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume rechecks the network and reloads or hides the banner.
        updateAdVisibility();
        // bind service here
        serviceToken = MusicUtils.bindToService(this, this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before the superclass call, matching the keys read in onRestoreInstanceState.
        outState.putString("artworkSavePath", artworkSavePath);
        outState.putBoolean("isServiceTriggered", artworkServiceTriggered);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The now-playing display is refreshed as soon as the music service is connected.
        MusicUtils.updateNowPlaying(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {

    }
    public void clearSearchText() {
        // Only non-empty text is cleared, so the watcher fires only on a real change.
        if (!TextUtils.isEmpty(searchEditText.getText()))
            searchEditText.setText("");
    }

    public void collapseSearch() {
        // Iconifies the search view and allows drawer dragging again; the toolbar itself is
        // restored by the close listener.
        searchView.setIconified(true);
        drawerLayout.setAllowDragOpenDrawer(true);
    }
    public AlbumFragment getAlbumFragment() {
        // Exposed through the public albumFragment field as well; keep-scroll is reapplied on
        // every call.
        if(albumFragment==null) albumFragment = new AlbumFragment();
        albumFragment.setKeepScroll(true);
        return albumFragment;
    }
    public ArtistGridFragment getArtistFragment() {
        // Created once and reused across drawer visits.
        if(artistFragment==null) artistFragment = new ArtistGridFragment();
        artistFragment.setKeepScroll(true);
        return artistFragment;
    }

    public BrowserFragment getFoldersFragment() {
        // Created once; showNavFragment sets its folder before each visit.
        if(foldersFragment==null){
            foldersFragment = new BrowserFragment();
        }
        foldersFragment.setKeepScroll(true);
        return foldersFragment;
    }

    public GenreGridFragment getGenreFragment() {
        // Created once and reused across drawer visits.
        if(genreFragment==null){
            genreFragment = new GenreGridFragment();
        }
        genreFragment.setKeepScroll(true);
        return genreFragment;
    }
}
