package com.evnelio.app.mp3cscp.tageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.songlist2.MediaListFragment;
import artwork.ArtworkTest;

import com.evnelio.app.mp3cscp.EPlayerMainActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.FileAccess;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mediastub.MediaStoreProvider;
import mediastub.MediaStoreStubs;
import mediastub.TestAudioFiles;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import app.MainScreenDriver;

/**
 * The tag editor: one song's form filled from its tag and saved back, and a batch edit writing
 * only the ticked fields.
 */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {
    /**
     * The Robolectric application, which serves as content resolver, string source and record of
     * sent broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File library;
    private MediaStoreProvider provider;

    @Before
    public void setUp() throws Exception {
        // The library must exist before register runs, because register indexes the folder's files
        // into the provider it installs for the "media" authority.
        library = TestAudioFiles.makeLibrary();
        // Kept so tests can index files they add later, since those are not in the provider until
        // indexed.
        provider = MediaStoreStubs.register(library);
    }

    @After
    public void tearDown() throws Exception {
        MainScreenDriver.closeDatabase();
    }

    /** Lets background tasks run and the main looper catch up, for about millis. */
    static void settle(int millis) throws InterruptedException {
        // Integer division sets the number of rounds: settle(200) runs 4 rounds and settle(30)
        // runs none. The real sleep lets worker threads progress, and idleFor advances the main
        // looper's clock so posted callbacks due in that window run.
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private long idOf(String title) {
        // The lookup is by exact title, and when titles repeat it returns the first row the cursor
        // holds.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "title=?", new String[]{title}, null)) {
            // The title must already be indexed; with no match, the cursor stays before the first
            // row and no id can be read.
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static EditText field(TagEditorActivity editor, int id) {
        return editor.findViewById(id);
    }

    private static Tag tag(File file) throws Exception {
        // Reads the file itself rather than the provider or the form, so assertions show what was
        // actually written.
        return AudioFileIO.read(file).getTag();
    }

    @Test
    public void oneSongIsFilledFromItsTagAndSaved() throws Exception {
        long id = idOf("Alpha");
        Intent intent = new Intent(app, TagEditorActivity.class).putExtra("ids", new long[]{id});
        // setup() takes the activity through create, start and resume, and the following settle
        // lets the form finish filling from the tag.
        TagEditorActivity editor = Robolectric.buildActivity(TagEditorActivity.class, intent).setup().get();
        settle(200);
        assertEquals("Alpha", field(editor, R.id.et_tag_Title).getText().toString());
        assertEquals("Ann", field(editor, R.id.et_tag_artist).getText().toString());
        assertEquals("Rock", field(editor, R.id.et_tag_gener).getText().toString());
        assertEquals("2001", field(editor, R.id.et_tag_year).getText().toString());

        field(editor, R.id.et_tag_Title).setText("Alpha Two");
        // For a single song, a cleared field is written as empty (asserted below) rather than left
        // at the old genre.
        field(editor, R.id.et_tag_gener).setText("");
        field(editor, R.id.et_tag_comment).setText("Remastered");
        editor.findViewById(R.id.save).performClick();
        // The long wait covers writing the file, the rescan and the broadcasts that follow.
        settle(1500);

        File song = new File(library, "a1.mp3");
        Tag tag = tag(song);
        assertEquals("Alpha Two", tag.getFirst(FieldKey.TITLE));
        assertEquals("", tag.getFirst(FieldKey.GENRE));
        assertEquals("Remastered", tag.getFirst(FieldKey.COMMENT));
        assertTrue(editor.isFinishing());
        // rescanned, then the lists reload and the art download is triggered
        assertEquals(id, idOf("Alpha Two"));
        List<String> sent = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) sent.add(broadcast.getAction());
        assertTrue(sent.contains("com.evnelio.app.mp3cscp.reload"));
        assertTrue(sent.contains("com.evnelio.app.mp3cscp.trigger.artwork.service"));
    }

    @Test
    public void aSongWithoutYearOrTrackKeepsThemEmpty() throws Exception {
        // The file is added after setUp, so it must be indexed by hand to get an id for the
        // lookup.
        provider.index(TestAudioFiles.writeMp3(new File(library, "d1.mp3"), 1000, "Delta", "Dan", "Third", "Pop", 0, 0));
        Intent intent = new Intent(app, TagEditorActivity.class).putExtra("ids", new long[]{idOf("Delta")});
        TagEditorActivity editor = Robolectric.buildActivity(TagEditorActivity.class, intent).setup().get();
        settle(200);
        assertEquals("", field(editor, R.id.et_tag_year).getText().toString());
        assertEquals("", field(editor, R.id.et_tag_track).getText().toString());
        editor.findViewById(R.id.save).performClick();
        settle(1500);
        assertEquals("", tag(new File(library, "d1.mp3")).getFirst(FieldKey.YEAR));
    }

    @Test
    public void batchFromTheMainScreenWritesOnlyTickedFieldsOfTheKeptSongs() throws Exception {
        // Granted before the main screen starts, so it can read the library.
        shadowOf(app).grantPermissions(FileAccess.getRequiredPermissions());
        ArtworkTest.bindArtworkService(); // the albums without art start the art download
        EPlayerMainActivity main = Robolectric.buildActivity(EPlayerMainActivity.class).setup().get();
        settle(1000);
        MediaListFragment albums = null;
        // Keeps the last MediaListFragment found; with none, albums stays null and the next call
        // fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaListFragment) albums = (MediaListFragment) f;
        }
        // select mode on every album, then the "edit tags" action
        albums.setSelectMode(true);
        albums.selectAll();
        albums.onActionSelected(55);
        settle(500);
        Intent started = shadowOf(main).getNextStartedActivity();
        // Three ids means every song in the selected albums was passed on.
        assertEquals(3, started.getLongArrayExtra("ids").length);
        TagEditorActivity editor = Robolectric.buildActivity(TagEditorActivity.class, started).setup().get();
        settle(500);

        // drop Bob's song from the batch in the song list
        editor.findViewById(R.id.show_list).performClick();
        settle(300);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
        // Each row is built fresh (null convertView), and clicking its remove button must change
        // the editor's own selection.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Gamma".equals(((TextView) row.findViewById(R.id.sidemenu_item_text)).getText().toString()))
                row.findViewById(R.id.remove_item).performClick();
        }
        // Three songs minus the removed one leaves 2.
        assertEquals(2, editor.selectedIds.length);

        ((CheckBox) editor.findViewById(R.id.cb_tag_comment)).setChecked(true);
        field(editor, R.id.et_tag_comment).setText("Batch");
        // Clearing an unticked field must not reach the files, which the genre assertions below
        // confirm.
        field(editor, R.id.et_tag_gener).setText(""); // not ticked: the genres stay
        editor.findViewById(R.id.save).performClick();
        settle(1500);

        // Only the two kept files carry the batch comment; the removed b1.mp3 is checked
        // separately below.
        for (String name : new String[]{"a1.mp3", "a2.mp3"}) {
            Tag tag = tag(new File(library, name));
            assertEquals("Batch", tag.getFirst(FieldKey.COMMENT));
            assertEquals("Rock", tag.getFirst(FieldKey.GENRE));
        }
        // The unticked track field keeps a2.mp3's own value instead of any value from the form.
        assertEquals("2", tag(new File(library, "a2.mp3")).getFirst(FieldKey.TRACK));
        assertEquals("", tag(new File(library, "b1.mp3")).getFirst(FieldKey.COMMENT));
    }

    @Test
    public void unsupportedFilesAreRefusedAloneAndInABatch() throws Exception {
        for (String name : new String[]{"c1.aac", "c2.aac"}) {
            File clip = new File(library, name);
            // Each file holds 64 zero bytes under an .aac name and is indexed so it gets an id.
            Files.write(clip.toPath(), new byte[64]);
            provider.index(clip);
        }
        Intent intent = new Intent(app, TagEditorActivity.class).putExtra("ids", new long[]{idOf("c1")});
        TagEditorActivity editor = Robolectric.buildActivity(TagEditorActivity.class, intent).setup().get();
        settle(200);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        // A single unsupported file is refused when the editor opens, and the dialog's positive
        // button closes the editor.
        assertEquals(app.getString(R.string.not_supported), shadowOf(refusal).getTitle().toString());
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(editor.isFinishing());

        // Reuses the same intent, with its ids extra replaced by both clips.
        intent.putExtra("ids", new long[]{idOf("c1"), idOf("c2")});
        editor = Robolectric.buildActivity(TagEditorActivity.class, intent).setup().get();
        settle(300);
        ((CheckBox) editor.findViewById(R.id.cb_tag_comment)).setChecked(true);
        editor.findViewById(R.id.save).performClick();
        settle(500);
        // In a batch, the refusal only comes after save, as a failure dialog.
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_title_failure), shadowOf(failure).getTitle().toString());
    }
}
