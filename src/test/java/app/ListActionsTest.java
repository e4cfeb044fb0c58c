/*
 * Robolectric tests drive the main screen through MainScreenDriver and check the list behaviour
 * shared by its screens: search filtering and highlighting, select mode over chosen rows, a row's
 * popup actions, overflow menu items, and the view/sort sheet. Each test gets a new driver in
 * start(). The driver builds the test audio library, binds the services and shows the activity on
 * its start screen. stop() closes the shared playlist database so the next test opens its own.
 * Results are read from the playback queue, started activities and services, fragments found by
 * tag, stored preferences, and the rows that the list adapter binds.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.cutter.CutterActivity;
import com.evnelio.app.mp3cscp.equalizer.EqualizerActivity;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.player.servicefun.PlaybackService;
import com.evnelio.app.mp3cscp.settings.SettingsActivity;
import com.evnelio.app.mp3cscp.tageditor.TagEditorActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.browser.AlbumSongsFragment;

/** The list behaviour every screen shares: search, select mode, item popup, overflow menu, view/sort sheet. */
@RunWith(RobolectricTestRunner.class)
public class ListActionsTest {
    /**
     * Ready as soon as it is constructed: the activity is visible and the start screen has
     * settled, so tests can call open() and act at once.
     */
    private MainScreenDriver main;

    @Before
    public void start() throws Exception {
        main = new MainScreenDriver();
    }

    @After
    public void stop() throws Exception {
        // Closes the static playlist database and clears the instance, so a later test does not
        // reuse this test's open database.
        main.close();
    }

    private String text(int id) {
        // Searches the whole activity window, not only the current screen, so it can read
        // action-mode toolbar views; the cast fails if the id is not a TextView.
        return ((TextView) main.activity.findViewById(id)).getText().toString();
    }

    private Intent startedActivity() {
        // Each call takes the next recorded start off the shadow's queue. A test that starts an
        // activity without reading it leaves that intent for the next call.
        return shadowOf(main.activity).getNextStartedActivity();
    }

    @Test
    public void searchNarrowsAndHighlightsOrTellsNoResult() throws Exception {
        main.open(69);
        // Only "Second Album" matches "sec", so the match ignores case; the matched part of the
        // title is marked with a ForegroundColorSpan.
        main.search("sec");
        assertEquals(Collections.singletonList("Second Album"), main.titles());
        CharSequence title = ((TextView) main.row(0).findViewById(R.id.title)).getText();
        ForegroundColorSpan[] marks = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
        // The span covers characters 0 to 3, exactly the three query letters at the start of the
        // title.
        assertEquals(0, ((Spanned) title).getSpanStart(marks[0]));
        assertEquals(3, ((Spanned) title).getSpanEnd(marks[0]));
        // When nothing matches, the no-result view appears and quotes the query after the resource
        // text, as in the text plus " \"zzz\"".
        main.search("zzz");
        TextView empty = main.screen().getView().findViewById(R.id.no_result_found);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.activity.getString(R.string.no_result_found) + " \"zzz\"", empty.getText().toString());
    }

    @Test
    public void selectModeActsOnTheChosenRows() throws Exception {
        main.open(70);
        // Menu item 19 enters select mode, shown by the action-mode toolbar becoming visible.
        main.menu(19);
        assertEquals(View.VISIBLE, main.activity.findViewById(R.id.action_mode_tool_bar).getVisibility());
        main.tap(0);
        main.tap(2);
        // Tapping rows 0 and 2 selects two rows, so the title reads "2" followed by the selected
        // text.
        assertEquals("2 " + main.activity.getString(R.string.selected), text(R.id.action_mode_title));
        // Action 50 puts the chosen rows in the queue in list order and then leaves select mode,
        // hiding the toolbar.
        main.action(50);
        assertArrayEquals(main.ids("Alpha", "Gamma"), main.queue());
        assertEquals(View.GONE, main.activity.findViewById(R.id.action_mode_tool_bar).getVisibility());

        // A long press also starts select mode, here on row 1. Action 51 appends Beta after the
        // existing queue, giving Alpha, Gamma, Beta.
        main.longPress(1);
        main.action(51);
        assertArrayEquals(main.ids("Alpha", "Gamma", "Beta"), main.queue());

        main.menu(19);
        // Action 89 selects every row, so the count becomes 3 without any taps.
        main.action(89);
        assertEquals("3 " + main.activity.getString(R.string.selected), text(R.id.action_mode_title));
        // Action 55 starts an activity that receives all three selected ids in its "ids" extra.
        main.action(55);
        assertEquals(3, startedActivity().getLongArrayExtra("ids").length);
        main.menu(19);
        main.action(89);
        // Delete on the selection shows a confirmation dialog fragment; no files are touched at
        // this point.
        main.action(57);
        assertNotNull(main.activity.getSupportFragmentManager().findFragmentByTag("DeleteSongsDialog"));
    }

    @Test
    public void popupActionsReachTheirTargets() throws Exception {
        main.open(70);
        // Popup action 60 on Gamma opens an AlbumSongsFragment that lists only Gamma. handleBack
        // and settle return to the song list before the next popup.
        main.popup(2, 60);
        assertEquals(AlbumSongsFragment.class, main.screen().getClass());
        assertEquals(Collections.singletonList("Gamma"), main.titles());
        main.activity.handleBack();
        main.settle();
        main.popup(0, 59);
        assertEquals(Arrays.asList("Alpha", "Beta"), main.titles());
        main.activity.handleBack();
        main.settle();

        // Action 50 queues Beta alone, and action 21 on Gamma then adds it behind Beta instead of
        // replacing the queue.
        main.popup(1, 50);
        assertArrayEquals(main.ids("Beta"), main.queue());
        main.popup(2, 21);
        assertArrayEquals(main.ids("Beta", "Gamma"), main.queue());
        // The tag editor receives only the tapped row's id, not the whole list.
        main.popup(0, 55);
        Intent tags = startedActivity();
        assertEquals(TagEditorActivity.class.getName(), tags.getComponent().getClassName());
        assertArrayEquals(main.ids("Alpha"), tags.getLongArrayExtra("ids"));
        main.popup(0, 62);
        assertEquals(CutterActivity.class.getName(), startedActivity().getComponent().getClassName());
        main.popup(0, 53);
        assertNotNull(main.activity.getSupportFragmentManager().findFragmentByTag("SongsInfoDialog"));
        main.popup(0, 52);
        assertNotNull(main.activity.getSupportFragmentManager().findFragmentByTag("AddToPlaylistDialog"));
        main.popup(0, 58);
        // The stored ringtone URI ends with Alpha's MediaStore id, so the action set that exact
        // song.
        assertTrue(String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(main.app, RingtoneManager.TYPE_RINGTONE))
                .endsWith("/" + main.ids("Alpha")[0]));
        main.popup(0, 77);
        // Other services may have been started earlier, so intents are popped until one carries
        // "ids"; if none does, the next call returns null and the loop fails.
        Intent favourite = shadowOf(main.app).getNextStartedService();
        while (!favourite.hasExtra("ids")) {
            favourite = shadowOf(main.app).getNextStartedService();
        }
        assertArrayEquals(main.ids("Alpha"), favourite.getLongArrayExtra("ids"));
        main.popup(0, 54);
        // The share intent may start only after worker threads finish, so the test settles up to
        // 20 times until an activity is recorded.
        for (int i = 0; i < 20 && shadowOf(main.activity).peekNextStartedActivity() == null; i++) {
            main.settle();
        }
        // The started intent is a chooser that wraps the ACTION_SEND_MULTIPLE intent in
        // EXTRA_INTENT.
        Intent share = startedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        main.popup(0, 57);
        assertNotNull(main.activity.getSupportFragmentManager().findFragmentByTag("DeleteSongsDialog"));
    }

    @Test
    public void albumAndArtistDetailsAndArtworkDialogs() throws Exception {
        main.open(69);
        // On the screen opened by 69, action 53 opens the album details dialog for row 0. It is
        // dismissed before the next popup.
        main.popup(0, 53);
        DialogFragment album = (DialogFragment) main.activity.getSupportFragmentManager().findFragmentByTag("AlbumInfoDialog");
        assertEquals("First Album", ((TextView) album.getDialog().findViewById(R.id.album)).getText().toString());
        album.dismiss();
        main.popup(1, 56);
        assertNotNull(main.activity.getSupportFragmentManager().findFragmentByTag("ArtworkPickerFragment"));
        // On the screen opened by 68, the same action 53 opens the artist details dialog instead,
        // so the dialog follows the current screen's type.
        main.open(68);
        main.popup(0, 53);
        DialogFragment artist = (DialogFragment) main.activity.getSupportFragmentManager().findFragmentByTag("ArtistInfoDialog");
        assertEquals("Ann", ((TextView) artist.getDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void overflowMenuItemsAct() throws Exception {
        main.open(70);
        main.tap(0);
        main.menu(12);
        // Item 12 switches the shuffle mode to party shuffle.
        assertEquals(PlaybackService.SHUFFLE_PARTY, MusicUtils.getShuffleMode());
        main.menu(22);
        assertEquals(0, main.queue().length);
        main.menu(14);
        assertEquals(EqualizerActivity.class.getName(), startedActivity().getComponent().getClassName());
        main.menu(5);
        assertEquals(SettingsActivity.class.getName(), startedActivity().getComponent().getClassName());
        // Item 10 finishes the activity, so it comes last; any later menu call would act on a
        // finishing activity.
        main.menu(10);
        assertTrue(main.activity.isFinishing());
    }

    @Test
    public void viewSortSheetReordersAndSwitchesTheView() throws Exception {
        main.open(69);
        main.menu(23);
        // The sheet is found by a tag specific to each screen. Its third sort cell stores
        // "numsongs", which puts Second Album ahead of First Album.
        View sheet = ((DialogFragment) main.activity.getSupportFragmentManager()
                .findFragmentByTag("AlbumViewSortDialog")).getView();
        ((ViewGroup) sheet.findViewById(R.id.sort_grid_layout)).getChildAt(2).performClick();
        // Settling lets the preference write and the requery finish before the order is checked.
        main.settle();
        assertEquals("numsongs", PreferenceUtils.getString(main.app, main.activity.getString(R.string.album_sort_order_key), ""));
        assertEquals(Arrays.asList("Second Album", "First Album"), main.titles());
        ((ViewGroup) sheet.findViewById(R.id.view_grid_layout)).getChildAt(1).performClick();
        main.settle();
        // The second view cell stores "_list", and the album grid drops to a single column.
        assertEquals("_list", PreferenceUtils.getString(main.app, main.activity.getString(R.string.album_view_key), ""));
        assertEquals(1, ((GridView) main.list()).getNumColumns());

        main.open(70);
        main.menu(23);
        ((DialogFragment) main.activity.getSupportFragmentManager().findFragmentByTag("SongsViewSortDialog"))
                .getView().findViewById(R.id.reverse_sort_container).performClick();
        main.settle();
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), main.titles());
    }
}
