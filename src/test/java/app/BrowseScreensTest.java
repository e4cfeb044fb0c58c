/*
 * Drives the app's browse screens under Robolectric and checks what each one lists and what it
 * puts in the play queue after taps, long presses, popup picks and menu picks. Each test opens a
 * screen through a MainScreenDriver, reads the shown titles with titles(), and compares queue()
 * with ids(...) of the songs it expects. The stub library holds Alpha and Beta on First Album and
 * Gamma on Second Album. Some tests write further MP3s into main.library and register it again
 * with MediaStoreStubs before opening a screen. The helpers call settle repeatedly so that work
 * from worker threads and the favourites service is done before the asserts run.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.player.servicefun.PlaybackService;
import com.evnelio.app.mp3cscp.services.FavoritesHandlerService;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.album.AlbumFragment;
import app.browser.AlbumSongsFragment;
import app.playlist.PlaylistRepository;
import app.playlist.members.SongRepository;
import mediastub.MediaStoreStubs;
import mediastub.TestAudioFiles;

/** Each browse screen, reached from the main screen's drawer, lists the library and opens or plays. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {
    /**
     * Replaced before each test by start and closed after it by stop.
     */
    private MainScreenDriver main;

    @Before
    public void start() throws Exception {
        main = new MainScreenDriver();
    }

    @After
    public void stop() throws Exception {
        main.close();
    }

    @Test
    public void albumsOpenTheirTracksAndPlay() throws Exception {
        main.open(69);
        assertEquals(Arrays.asList("First Album", "Second Album"), main.titles());
        // Taps the play control inside row 1 instead of the row itself, so the queue becomes
        // Second Album's one song, Gamma, while the album list stays on screen.
        main.tapIn(1, R.id.play_item);
        assertArrayEquals(main.ids("Gamma"), main.queue());
        main.tap(0);
        assertEquals(AlbumSongsFragment.class, main.screen().getClass());
        assertNotNull(((androidx.appcompat.widget.Toolbar) main.activity.findViewById(R.id.toolbar)).getNavigationIcon()); // the back arrow
        assertEquals(Arrays.asList("Alpha", "Beta"), main.titles());
        // Alpha is at position 1 and Beta at position 2, so tapping the header must leave the
        // earlier Gamma queue untouched.
        main.tap(0); // the header plays nothing
        assertArrayEquals(main.ids("Gamma"), main.queue());
        // Tapping Beta queues the whole album and starts from Beta.
        main.tap(2);
        assertArrayEquals(main.ids("Alpha", "Beta"), main.queue());
        assertEquals(main.ids("Beta")[0], MusicUtils.getCurrentAudioId());
    }

    @Test
    public void trackListPlaysShufflesFavoursAndRemovesFromPlaylist() throws Exception {
        main.open(69);
        main.tap(0);
        View header = main.screen().getView();
        header.findViewById(R.id.play_all).performClick();
        assertArrayEquals(main.ids("Alpha", "Beta"), main.queue());
        // Repeat is turned off before shuffling; the check below then accepts either playback
        // having started or shuffle mode being on.
        MusicUtils.service.setRepeatMode(PlaybackService.REPEAT_OFF);
        header.findViewById(R.id.shuffle_all).performClick();
        assertEquals(2, main.queue().length);
        assertTrue(MusicUtils.service.isPlaying() || MusicUtils.getShuffleMode() != PlaybackService.SHUFFLE_OFF);

        // the heart adds the list to favourites, then (all favourite) removes it
        header.findViewById(R.id.btn_fav).performClick();
        // Lets the heart's click finish before the started service is run; a false result means
        // the service was asked to add, and the next line finds Alpha in list 2 under "FAVORITE".
        main.settle();
        assertFalse(runFavoritesService());
        assertTrue(SongRepository.containsSong(main.app, 2L, main.ids("Alpha")[0], "FAVORITE"));
        assertHeart(header, R.drawable.vd_favorites);
        // The whole list is now favourite, so this click sends removeFromFavorite as true.
        header.findViewById(R.id.btn_fav).performClick();
        main.settle();
        assertTrue(runFavoritesService());
        assertFalse(SongRepository.containsSong(main.app, 2L, main.ids("Alpha")[0], "FAVORITE"));
        assertHeart(header, R.drawable.vd_favorite_border);
        // After this call, the screen opened with 77 lists only Beta.
        SongRepository.updateFavorites(main.app, main.ids("Beta"), false);
        main.open(77);
        assertEquals(Collections.singletonList("Beta"), main.titles());

        // a user playlist's track list removes a song from the playlist
        PlaylistRepository.createPlaylist(main.app, "Mix", main.ids("Alpha", "Gamma"));
        // Finds the new playlist's id by name; get() throws if no playlist named Mix exists.
        long mixId = PlaylistRepository.getPlaylists(main.app).stream()
                .filter(p -> "Mix".equals(p.getName())).findFirst().get().getId();
        AlbumSongsFragment mix = new AlbumSongsFragment();
        // The screen is built directly from the playlist id, 16 and a title, and shown under the
        // tag "playlist" instead of being reached through the drawer.
        mix.setArguments(mixId, 16, "Mix");
        main.activity.replaceFragment(mix, "playlist");
        main.settle();
        main.settle(); // the heart's worker thread walks the list's cursor after each load
        assertEquals(Arrays.asList("Alpha", "Gamma"), main.titles());
        main.search("bob"); // title or artist
        assertEquals(Collections.singletonList("Gamma"), main.titles());
        // Clearing the search brings both rows back before the long press.
        main.search("");
        main.longPress(2); // the header is list position 0
        // With Gamma selected, action 50 queues only Gamma.
        main.action(50);
        assertArrayEquals(main.ids("Gamma"), main.queue());
        // The popup pick on row 1 (Alpha) leaves the playlist holding Gamma alone, which is what
        // the check below compares.
        main.popup(1, 91);
        assertEquals(Collections.singletonList(main.ids("Gamma")[0]),
                Arrays.asList(SongRepository.getPlaylistSongList(main.app, mixId).get(0).getSongId()));
    }

    /** The heart shows the drawable, once its worker thread has checked the list (waits up to 10 s). */
    private void assertHeart(View header, int drawable) throws Exception {
        ImageView heart = header.findViewById(R.id.btn_fav);
        // Settles between checks for as long as the drawable's source resource differs from the
        // one expected; after 40 tries the assert below reports the mismatch.
        for (int i = 0; i < 40 && shadowOf(heart.getDrawable()).getCreatedFromResId() != drawable; i++) {
            main.settle();
        }
        assertEquals(drawable, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    /** Runs the favourites service started last and tells whether it was asked to remove. */
    private boolean runFavoritesService() throws Exception {
        Intent intent = shadowOf(main.app).getNextStartedService();
        // Started services come out in start order, so intents for other services are skipped
        // until the favourites one turns up.
        while (!intent.getComponent().getClassName().equals(FavoritesHandlerService.class.getName())) {
            intent = shadowOf(main.app).getNextStartedService();
        }
        assertEquals(FavoritesHandlerService.class.getName(), intent.getComponent().getClassName());
        // Cleared so that the wait below notices only a toast that this service run shows.
        ShadowToast.reset();
        // Builds the service with the captured intent and delivers one start command, with flags 0
        // and start id 1.
        Robolectric.buildService(FavoritesHandlerService.class, intent).create().startCommand(0, 1);
        // Waits up to 20 settles for the service's toast, then settles once more so its follow-up
        // work lands.
        for (int i = 0; i < 20 && ShadowToast.getLatestToast() == null; i++) {
            main.settle();
        }
        main.settle();
        // Defaults to false when the extra is absent, which reads as an add request.
        return intent.getBooleanExtra("removeFromFavorite", false);
    }

    @Test
    public void artistsOpenAlbumsOrSongs() throws Exception {
        // Gives Ann a second album, so her entry has two albums to show.
        TestAudioFiles.writeMp3(new File(main.library, "a3.mp3"), 1000, "Delta", "Ann", "Third Album", "Rock", 2005, 1);
        MediaStoreStubs.register(main.library);
        main.open(68);
        // Artists are listed by name: Ann, then Bob.
        assertEquals(Arrays.asList("Ann", "Bob"), main.titles());
        main.tap(0);
        assertEquals(AlbumFragment.class, main.screen().getClass());
        assertEquals(Arrays.asList("First Album", "Third Album"), main.titles());
        main.tap(1);
        assertEquals(Collections.singletonList("Delta"), main.titles());
        // Two backs return from Third Album's songs to the artist list.
        main.activity.handleBack();
        main.activity.handleBack();
        main.settle();
        // Bob, with his one album, opens straight onto his songs.
        main.tap(1);
        assertEquals(AlbumSongsFragment.class, main.screen().getClass());
        assertEquals(Collections.singletonList("Gamma"), main.titles());
        main.activity.handleBack();
        main.settle();
        // With the albums preference off, tapping Ann lists her songs from both albums together.
        PreferenceUtils.putBoolean(main.app, main.activity.getString(R.string.artist_show_albums_key), false);
        main.tap(0);
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta"), main.titles());
    }

    @Test
    public void genresOpenTheirSongs() throws Exception {
        main.open(72);
        assertEquals(Arrays.asList("Jazz", "Rock"), main.titles());
        main.tap(1);
        // Rock at row 1 holds Alpha and Beta.
        assertEquals(Arrays.asList("Alpha", "Beta"), main.titles());
    }

    @Test
    public void songsShowRatingsAndPlayFromTheRow() throws Exception {
        SongRepository.setRating(main.app, main.ids("Beta")[0], 4f);
        main.open(70);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), main.titles());
        // Beta alone was rated, so Alpha's row hides its rating and Beta's row shows it.
        assertEquals(View.GONE, main.row(0).findViewById(R.id.ratingContainer).getVisibility());
        assertEquals(View.VISIBLE, main.row(1).findViewById(R.id.ratingContainer).getVisibility());
        // Tapping a row plays that song and queues all three listed songs.
        main.tap(2);
        assertEquals(main.ids("Gamma")[0], MusicUtils.getCurrentAudioId());
        assertEquals(3, main.queue().length);
    }

    @Test
    public void foldersSortOpenSelectPlayAndHide() throws Exception {
        File sub = new File(main.library, "sub");
        sub.mkdir();
        TestAudioFiles.writeMp3(new File(sub, "d1.mp3"), 1000, "Delta", "Dee", "Fourth Album", "Pop", 2010, 1);
        MediaStoreStubs.register(main.library);
        SongRepository.setRating(main.app, main.ids("Beta")[0], 4f);
        main.open(71);
        // Folders are first listed by name: the library folder, then sub.
        assertEquals(Arrays.asList(main.library.getName(), "sub"), main.titles());
        main.menu(23);
        View sheet = ((DialogFragment) main.activity.getSupportFragmentManager()
                .findFragmentByTag("SongsViewSortDialog")).getView();
        ((ViewGroup) sheet.findViewById(R.id.sort_grid_layout)).getChildAt(1).performClick(); // number of songs
        main.settle();
        // Grid item 1 reorders them: sub, with one song, comes before the library folder, with
        // three.
        assertEquals(Arrays.asList("sub", main.library.getName()), main.titles());
        ((DialogFragment) main.activity.getSupportFragmentManager().findFragmentByTag("SongsViewSortDialog")).dismiss();

        // The library folder is now row 1; inside it ".." comes before the songs.
        main.tap(1);
        assertEquals(Arrays.asList("..", "Alpha", "Beta", "Gamma"), main.titles());
        // With ".." at row 0, row 2 is Beta, the rated song.
        assertEquals(View.VISIBLE, main.row(2).findViewById(R.id.ratingContainer).getVisibility());
        // After this menu pick, actions 89 and 51 queue the folder's three songs in order.
        main.menu(19);
        main.action(89);
        main.action(51);
        assertArrayEquals(main.ids("Alpha", "Beta", "Gamma"), main.queue());
        main.tap(2);
        assertEquals(main.ids("Beta")[0], MusicUtils.getCurrentAudioId());
        // ".." returns to the folder list with the song-count order kept.
        main.tap(0);
        assertEquals(Arrays.asList("sub", main.library.getName()), main.titles());

        // Popup pick 26 on row 0 hides that folder; hiding the last one leaves the empty-state
        // message.
        main.popup(0, 26);
        assertEquals(Collections.singletonList(main.library.getName()), main.titles());
        main.popup(0, 26);
        TextView message = main.screen().getView().findViewById(R.id.no_result_found);
        assertEquals(main.activity.getString(R.string.error_allfolderhidden), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
    }

    @Test
    public void smartSearchFindsArtistsAlbumsAndSongs() throws Exception {
        main.open(1);
        // A partial title match is enough for Gamma to show up.
        main.search("gam");
        assertTrue(main.titles().contains("Gamma"));
        // Popup pick 53 on Gamma's row opens the song info dialog.
        main.popup(main.titles().indexOf("Gamma"), 53);
        assertNotNull(main.activity.getSupportFragmentManager().findFragmentByTag("SongsInfoDialog"));
        main.search("ann");
        assertTrue(main.titles().contains("Ann"));
        // Tapping the artist Ann from the search results opens her songs, Alpha and Beta.
        main.tap(main.titles().indexOf("Ann"));
        assertEquals(AlbumSongsFragment.class, main.screen().getClass());
        assertEquals(Arrays.asList("Alpha", "Beta"), main.titles());
    }
}
