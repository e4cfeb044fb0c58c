package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evnelio.app.mp3cscp.EPlayerMainActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.databases.playlist.PlaylistDatabase;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;

import org.robolectric.Robolectric;

import com.evnelio.app.mp3cscp.dev.RunApp;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.adapter.AlertListAdapter;
import app.songlist2.MediaListFragment;
import mediastub.MediaStoreStubs;
import mediastub.TestAudioFiles;

/** Starts the main screen over the test library with the manifest's services bound, and drives it. */
public class MainScreenDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    public final File library;
    public final EPlayerMainActivity activity;

    public MainScreenDriver() throws Exception {
        close(); // a database instance other tests left behind
        library = TestAudioFiles.makeLibrary();
        MediaStoreStubs.register(library);
        RunApp.bindServices(app);
        activity = Robolectric.buildActivity(EPlayerMainActivity.class).setup().visible().get();
        open(-1);
    }

    /** Closes the shared playlist database, so the next test starts on its own files. */
    public void close() throws Exception {
        closeDatabase();
    }

    /** Closes and drops the shared playlist database instance, if one is open. */
    public static void closeDatabase() throws Exception {
        Field field = PlaylistDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        PlaylistDatabase db = (PlaylistDatabase) field.get(null);
        if (db != null) {
            db.close();
        }
        field.set(null, null);
    }

    /** Lets worker threads finish and the main looper run, then lays the window out. */
    public void settle() throws Exception {
        for (int i = 0; i < 6; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer entry with the given id (-1: none, the start screen). */
    public MediaListFragment open(int navId) throws Exception {
        tap(activity, navId);
        settle();
        return screen();
    }

    /** Taps the drawer entry with the given id on the activity and lets its screen commit. */
    public static void tap(EPlayerMainActivity activity, int navId) {
        ListView nav = activity.findViewById(R.id.nav_list);
        for (int i = 0; i < nav.getCount(); i++) {
            if (nav.getItemIdAtPosition(i) == navId) {
                nav.performItemClick(null, i, navId);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the root screen commits 400 ms later
    }

    /** The screen on top: the last list fragment added. */
    public MediaListFragment screen() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof MediaListFragment) {
                return (MediaListFragment) fragments.get(i);
            }
        }
        return null;
    }

    public AbsListView list() {
        View root = screen().getView();
        View grid = root.findViewById(R.id.grid);
        return (AbsListView) (grid != null ? grid : root.findViewById(R.id.list));
    }

    /** The text of view id in every row of the screen's list (rows without it are skipped). */
    public List<String> rows(int id) {
        AbsListView list = list();
        Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = row(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The row at position, bound afresh by the list's adapter. */
    public View row(int position) {
        AbsListView list = list();
        return list.getAdapter().getView(position, null, list);
    }

    public List<String> titles() {
        return rows(R.id.title);
    }

    /** Taps the row at position (header rows count). */
    public void tap(int position) throws Exception {
        AbsListView list = list();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        settle();
    }

    public void longPress(int position) throws Exception {
        AbsListView list = list();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
        settle();
    }

    /** Taps the view with id inside the row at position (e.g. its options button). */
    public void tapIn(int position, int id) throws Exception {
        list().getChildAt(position).findViewById(id).performClick();
        settle();
    }

    /** Opens the row's popup and taps the action with the given id. */
    public void popup(int position, int action) throws Exception {
        tapIn(position, R.id.item_options);
        for (int i = 0; i < 50 && !screen().actionMode.isShowing(); i++) {
            settle(); // the popup is built on a worker thread
        }
        AlertListAdapter adapter = (AlertListAdapter) screen().actionMode.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getModelId(i) == action) {
                screen().actionMode.performItemClick(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no popup action " + action);
    }

    /** Picks an item of the main toolbar's overflow menu. */
    public void menu(int id) throws Exception {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    /** Picks an item of the action-mode toolbar. */
    public void action(int id) throws Exception {
        androidx.appcompat.widget.Toolbar bar = activity.findViewById(R.id.action_mode_tool_bar);
        bar.getMenu().performIdentifierAction(id, 0);
        settle();
    }

    /** Types into the toolbar search. */
    public void search(String text) throws Exception {
        activity.setSearchQuery(text);
        settle();
    }

    public long[] queue() throws Exception {
        return MusicUtils.service == null ? new long[0] : MusicUtils.service.getQueueIds();
    }

    /** MediaStore ids of the titles given, in that order. */
    public long[] ids(String... titles) {
        long[] ids = new long[titles.length];
        for (int i = 0; i < titles.length; i++) {
            try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id"}, "title=?", new String[]{titles[i]}, null)) {
                c.moveToFirst();
                ids[i] = c.getLong(0);
            }
        }
        return ids;
    }
}
