/*
 * Edits audio tags for songs given as MediaStore ids in the "ids" extra. With one id,
 * loadSingleSong fills every input from the file's tags, with MediaStore fallbacks. With several
 * ids, a TagLoader thread gathers shared values and artwork, and checkboxes pick the fields to
 * write. Saving runs loadSelectedSongs, which keeps the ids of supported formats and opens
 * songCursor; saveTagChanges then writes each file in the background behind a progress dialog and
 * rescans the written paths. Artwork is staged in working files under the cache directories, and
 * the editing flag blocks a second save while one runs.
 */
package com.evnelio.app.mp3cscp.tageditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.evnelio.app.mp3cscp.BaseAppCompatActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.FileAccess;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.adapter.AlertListAdapter;
import app.dialog.ArtworkPickerDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.SupportedFileFormat;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import table.ColumnTable;

/**
 * Tag editor with album and artist artwork and tag editing.
 */
public class TagEditorActivity extends BaseAppCompatActivity {

    private final String logTag = TagEditorActivity.class.getSimpleName();

    /**
     * The activity itself, used where an anonymous listener needs a Context.
     */
    private final Context context = this;
    /**
     * Filled by TagLoader with one row per loaded song. The items dialog and ItemRemovedListener
     * compare its selected count with selectedIds.length to choose the wording of the title.
     */
    ColumnTable selectionHelper = new ColumnTable();
    /**
     * The loading bar and the form are swapped by crossFadeViews once loading finishes; the form
     * stays hidden until then.
     */
    ProgressBar loadingBar;
    ScrollView contentScroll;

    /**
     * Form inputs. In batch mode the title input is hidden and its text is never written.
     */
    private EditText titleInput;
    EditText artistInput, albumInput;
    private EditText genreInput;
    EditText yearInput, trackInput;
    private EditText commentInput;

    /**
     * In batch mode each checkbox decides whether its field is written. In single mode they are
     * hidden and every field is written.
     */
    CheckBox artistCheck, albumCheck;
    private CheckBox genreCheck;
    CheckBox yearCheck, trackCheck;
    private CheckBox commentCheck;

    /**
     * Edit opens the image editor on the working file, pick opens the artwork picker, and revert
     * shows the backup file again.
     */
    private TextView albumArtEdit;
    private TextView albumArtPick;
    private TextView albumArtRevert;
    private TextView artistArtEdit;
    private TextView artistArtPick;
    private TextView artistArtRevert;

    private ImageView albumArtView;
    private ImageView artistArtView;

    private TextView albumArtDetails;
    private TextView artistArtDetails;
    /**
     * Shows the song path in single mode and the edit_mesg text in batch mode.
     */
    private TextView songPathView;
    private TextView folderPathView;

    /**
     * Disabled in onCreate and enabled again only after loading: directly in single mode, or
     * through LoadCompleteRunnable in batch mode.
     */
    Button saveButton;
    Button cancelButton;
    Button showListButton;

    /**
     * Set only by loadSingleSong, so in batch mode it stays null.
     */
    private String currentSongPath;
    /**
     * Fixed in onCreate from the id count. It switches the save step between writing every field
     * and writing ticked fields only.
     */
    private boolean singleItem = false;
    /**
     * True from the save task's onBegin until its onResult; a save click while it is set does
     * nothing.
     */
    private boolean editing = false;

    /**
     * The ids from the intent. ItemRemovedListener swaps in a shorter copy when rows are removed
     * from the items dialog.
     */
    long[] selectedIds;
    /**
     * Title and _data of the supported selected songs. loadSelectedSongs opens it, saveTagChanges
     * walks it, and its onResult closes it.
     */
    public Cursor songCursor;
    /**
     * Registered in onCreate. TagLoadUiUpdater launches it, and each OK result is passed back to
     * FileAccess.handleStorageResult along with it.
     */
    ActivityResultLauncher storageAccessLauncher;
    public ActivityResultLauncher artworkPickerLauncher;

    /**
     * Distinct existing cached artwork paths found by TagLoader, handed to the pickers as choices.
     */
    ArrayList artistArtworkFiles;
    ArrayList albumArtworkFiles;
    /**
     * Album id of every loaded row. TagLoader reduces it to unique ids when all rows share an
     * album name, and a batch save can copy the staged album art to each of them.
     */
    ArrayList albumIds;

    /**
     * Names as loaded. Saving compares the final text with them to decide whether staged artwork
     * is moved onto the backup path.
     */
    String originalArtist = "";
    String originalAlbum = "";

    /**
     * Stay -1 until loaded. In batch mode they end up holding the last row's ids.
     */
    long artistId = -1L;
    long albumId = -1L;

    /**
     * Working artwork files, set in onCreate to album_ and artist_ names under the cache
     * directories. Shown images are copied here, and the artwork editors write here.
     */
    private String artistArtworkPath = "";
    private String albumArtworkPath = "";

    /**
     * Asks before leaving: Yes finishes without saving, and Cancel just closes the prompt. The
     * cancel button, back and the toolbar home item all come here.
     */
    private void confirmDiscard() {
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(this, R.style.EPlayer_AlertDialog);
        builder.setTitle(R.string.discard_changes);
        builder.setIcon(R.drawable.vd_alert);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Looks up the form views and wires their listeners. It must run after setContentView, and
     * before loadSingleSong, which enables the artwork buttons found here.
     */
    private void bindViews() {
        this.titleInput = findViewById(R.id.et_tag_Title);
        this.artistInput = findViewById(R.id.et_tag_artist);
        this.albumInput = findViewById(R.id.et_tag_album);
        this.genreInput = findViewById(R.id.et_tag_gener);
        this.yearInput = findViewById(R.id.et_tag_year);
        this.trackInput = findViewById(R.id.et_tag_track);
        this.commentInput = findViewById(R.id.et_tag_comment);

        this.artistCheck = findViewById(R.id.cb_tag_artist);
        this.albumCheck = findViewById(R.id.cb_tag_album);
        this.genreCheck = findViewById(R.id.cb_tag_genre);
        this.yearCheck = findViewById(R.id.cb_tag_year);
        this.trackCheck = findViewById(R.id.cb_tag_track);
        this.commentCheck = findViewById(R.id.cb_tag_comment);

        // Ticking or unticking artist also enables or disables its artwork buttons along with the
        // text input. This listener is attached to artistCheck only.
        CheckBox.OnCheckedChangeListener onControlToggle =
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        artistArtEdit.setEnabled(isChecked);
                        artistArtPick.setEnabled(isChecked);
                        artistArtRevert.setEnabled(isChecked);
                        findViewById(R.id.artist_text_input).setEnabled(isChecked);
                    }
                };

        this.artistCheck.setOnCheckedChangeListener(onControlToggle);

        // Album gets the same treatment through its own listener; the remaining checkboxes only
        // toggle their text input.
        this.albumCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                albumArtEdit.setEnabled(isChecked);
                albumArtPick.setEnabled(isChecked);
                albumArtRevert.setEnabled(isChecked);
                findViewById(R.id.album_text_input).setEnabled(isChecked);
            }
        });

        this.genreCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.genre_text_input).setEnabled(isChecked);
            }
        });

        this.yearCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.year_text_input).setEnabled(isChecked);
            }
        });

        this.trackCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.track_text_input).setEnabled(isChecked);
            }
        });

        this.commentCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.comment_text_input).setEnabled(isChecked);
            }
        });

        this.albumArtView = findViewById(R.id.album_art);
        this.artistArtView = findViewById(R.id.artist_art);

        this.albumArtEdit = findViewById(R.id.album_art_edit);
        this.albumArtPick = findViewById(R.id.album_art_pick);
        this.albumArtRevert = findViewById(R.id.album_art_revert);
        this.albumArtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbumArtwork();
            }
        });
        this.albumArtPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlbumArtworkPicker();
            }
        });

        this.albumArtRevert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revertAlbumArt();
            }
        });

        this.artistArtEdit = findViewById(R.id.artist_art_edit);
        this.artistArtPick = findViewById(R.id.artist_art_pick);
        this.artistArtRevert = findViewById(R.id.artist_art_revert);
        this.artistArtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openArtistArtwork();
            }
        });
        this.artistArtPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArtistArtworkPicker();
            }
        });
        this.artistArtRevert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revertArtistArt();
            }
        });

        this.albumArtDetails = findViewById(R.id.album_art_details);
        this.artistArtDetails = findViewById(R.id.artist_art_details);
        this.songPathView = findViewById(R.id.song_path);
        this.folderPathView = findViewById(R.id.tv_path);

        this.saveButton = findViewById(R.id.save);
        this.cancelButton = findViewById(R.id.cancel);
        this.showListButton = findViewById(R.id.show_list);

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editing) {
                    return;
                }

                // Single mode always saves. Batch mode needs at least one ticked field; otherwise
                // a toast explains and nothing starts.
                if (singleItem
                        || (artistCheck.isChecked()
                        || albumCheck.isChecked()
                        || genreCheck.isChecked()
                        || trackCheck.isChecked()
                        || yearCheck.isChecked()
                        || commentCheck.isChecked())) {
                    // Save stays unclickable until the save task's onResult turns it back on.
                    saveButton.setClickable(false);
                    loadSelectedSongs();
                } else {
                    Toast.makeText(context, R.string.tageditor_untick,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDiscard();
            }
        });
        // Opens the list of selected songs, where rows can be removed from the edit.
        this.showListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectedItemsList();
            }
        });
    }

    /**
     * Lowercases with the default locale and takes the text after the last dot. That text is
     * compared with the getFilesuffix() value of each listed SupportedFileFormat constant. For example, "/music/Song.MP3"
     * gives "mp3". A path with no dot compares the whole path.
     */
    final boolean isSupportedFormat(String songPath) {
        songPath = songPath.toLowerCase(Locale.getDefault());
        int dotIndex = songPath.lastIndexOf('.');

        String extension = songPath.substring(dotIndex + 1);

        // These eleven formats are also listed in the unsupported-format message of
        // loadSingleSong, so the two lists change together.
        return SupportedFileFormat.FLAC.getFilesuffix().equals(extension) ||
                SupportedFileFormat.OGG.getFilesuffix().equals(extension) ||
                SupportedFileFormat.MP3.getFilesuffix().equals(extension) ||
                SupportedFileFormat.MP4.getFilesuffix().equals(extension) ||
                SupportedFileFormat.M4A.getFilesuffix().equals(extension) ||
                SupportedFileFormat.M4P.getFilesuffix().equals(extension) ||
                SupportedFileFormat.WMA.getFilesuffix().equals(extension) ||
                SupportedFileFormat.WAV.getFilesuffix().equals(extension) ||
                SupportedFileFormat.RA.getFilesuffix().equals(extension) ||
                SupportedFileFormat.M4B.getFilesuffix().equals(extension) ||
                SupportedFileFormat.RM.getFilesuffix().equals(extension);
    }

    /**
     * Runs on the worker thread started by showSelectedItemsList. It fills in the inflated, not
     * yet shown view, then passes building and showing the dialog to the UI thread through
     * ItemsDialogRunnable.
     */
    private void showEditItemsDialog(final TagEditorActivity context,
                                     final View viewInflated) {
        // The count text becomes the title when several ids are selected and the message when
        // there is one.
        final String listTitle =
                context.getString(R.string.edit_items, selectedIds.length);

        final AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        context, R.style.EPlayer_AlertDialog);

        final ImageView icon = viewInflated.findViewById(R.id.icon);
        final TextView title = viewInflated.findViewById(R.id.title);
        final TextView message = viewInflated.findViewById(R.id.message);
        final ListView listView = viewInflated.findViewById(R.id.list);

        icon.setImageResource(R.drawable.vd_edit_tags);

        // There are three cases. If the helper's selected count differs from selectedIds, the
        // title gives the access warning with both counts; for example, 4 ids and 3 rows give 3
        // editable and 1 without access. If several ids are all present, the title shows the count
        // over the list. With one id, the list is hidden and the count moves to the message.
        final int currentSize = selectionHelper.selectedLongValues().length;

        if (currentSize != selectedIds.length) {
            int noAccessSize = selectedIds.length - currentSize;
            // The highlight colour is masked to its RGB part and written as #RRGGBB for the HTML
            // string; for example, 0xFF2196F3 becomes #2196F3. Flag 0 selects the legacy HTML
            // mode.
            title.setText(Html.fromHtml(context.getString(
                    R.string.edit_items_some_do_not_have_access,
                    currentSize,
                    noAccessSize,
                    String.format("#%06X", (0xFFFFFF &
                            ContextCompat.
                                    getColor(context, R.color.colorHighlighted)
                    ))), 0));
        } else if (selectedIds.length > 1) {
            title.setText(listTitle);
        } else {
            title.setText(R.string.edit_tags);
            message.setText(listTitle);
            listView.setVisibility(View.GONE);
            message.setVisibility(View.VISIBLE);
        }

        final AlertListAdapter adapter =
                new AlertListAdapter(context, selectionHelper, 2);

        // Only a selection of more than one song gets removable rows and an attached adapter. With
        // one song the list has no adapter and is hidden.
        if (selectedIds.length > 1) {
            adapter.setRemovable(true);
            listView.setAdapter(adapter);
        }

        // A null listener means Done just closes the dialog.
        builder.setPositiveButton(R.string.done, null);

        context.runOnUiThread(
                new ItemsDialogRunnable(this, builder, viewInflated,
                        adapter, context, title));
    }

    /**
     * Loads the one selected song on the UI thread during onCreate. It reads the song's MediaStore
     * row, rejects unsupported formats, shows the cached artwork, then reads the file's tags and
     * fills each input. Read errors show an error dialog whose Dismiss ends the activity.
     */
    private void loadSingleSong() {
        // Single mode has no checkboxes to gate the artwork buttons, so they are enabled up front.
        albumArtEdit.setEnabled(true);
        albumArtPick.setEnabled(true);
        albumArtRevert.setEnabled(true);

        artistArtEdit.setEnabled(true);
        artistArtPick.setEnabled(true);
        artistArtRevert.setEnabled(true);

        Cursor cursor = null;

        try {
            // Only the first id is used, since single mode has exactly one.
            cursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            "title", "_data", "album",
                            "album_id", "artist", "artist_id",
                            "year", "track"
                    },
                    "_id=?",
                    new String[]{String.valueOf(selectedIds[0])},
                    null);
        } catch (SQLiteException exception) {
            showErrorDialog(getString(R.string.alert_title_failure),
                    "''" + currentSongPath + "'' " + getString(R.string.edit_error));
            return;
        }

        int currentYear = 0;
        int currentTrack = 0;

        String songsTitle = "";

        // A null or empty result leaves currentSongPath null, so nothing below runs and the form
        // stays blank.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            cursor = null;
        }

        if (cursor != null) {

            // The indexes come from the projection above, so all eight columns are present.
            int titleIndex = cursor.getColumnIndex("title");
            int dataIndex = cursor.getColumnIndex("_data");
            int yearIndex = cursor.getColumnIndex("year");
            int trackIndex = cursor.getColumnIndex("track");
            int artistIdIndex = cursor.getColumnIndex("artist_id");
            int artistIndex = cursor.getColumnIndex("artist");
            int albumIdIndex = cursor.getColumnIndex("album_id");
            int albumIndex = cursor.getColumnIndex("album");

            // The MediaStore values kept here are the fallbacks used when a tag field is empty or
            // can't be read.
            songsTitle = cursor.getString(titleIndex);
            currentSongPath = cursor.getString(dataIndex);
            currentYear = cursor.getInt(yearIndex);
            currentTrack = cursor.getInt(trackIndex);
            artistId = cursor.getLong(artistIdIndex);
            albumId = cursor.getLong(albumIdIndex);
            originalArtist = cursor.getString(artistIndex);
            originalAlbum = cursor.getString(albumIndex);

            cursor.close();
        }

        if (currentSongPath != null) {

            // An unsupported extension ends in an error dialog listing the accepted suffixes; the
            // form is left unfilled.
            if (!isSupportedFormat(currentSongPath)) {
                String extensions = SupportedFileFormat.FLAC.getFilesuffix() + ", " +
                        SupportedFileFormat.M4A.getFilesuffix() + ", " +
                        SupportedFileFormat.M4B.getFilesuffix() + ", " +
                        SupportedFileFormat.M4P.getFilesuffix() + ", " +
                        SupportedFileFormat.MP3.getFilesuffix() + ", " +
                        SupportedFileFormat.MP4.getFilesuffix() + ", " +
                        SupportedFileFormat.OGG.getFilesuffix() + ", " +
                        SupportedFileFormat.RA.getFilesuffix() + ", " +
                        SupportedFileFormat.RM.getFilesuffix() + ", " +
                        SupportedFileFormat.WAV.getFilesuffix() + ", " +
                        SupportedFileFormat.WMA.getFilesuffix();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(
                                getString(R.string.not_supported),
                                getString(R.string.mp3_supported,
                                        extensions)
                        );
                    }
                });
            } else { // show card and update tags
                // The cached files for the song's ids become the backup paths, which revert shows
                // and saving copies onto. Showing them also copies each one into its working file.
                File file = AlbumArtCache.getAlbumFile(this, albumId);
                albumArtworkBackupPath = file.getAbsolutePath();
                showAlbumArt(file);

                File file2 = AlbumArtCache.getArtistFile(this, artistId);
                artistArtworkBackupPath = file2.getAbsolutePath();
                showArtistArt(file2);

                File sourceFile = new File(this.currentSongPath);

                AudioFile audioFile;
                // canRead is kept because both the catch and the cleanup at the end branch on
                // whether the file was read directly.
                boolean canRead = sourceFile.canRead();
                try {
                    if (!canRead) {
                        // Without direct read access, the path goes through FileAccess: a
                        // DocumentFile check first, then getWritableFile supplies the File that is
                        // read instead.
                        DocumentFile result =
                                FileAccess.requestDocumentFile(this, this.currentSongPath);

                        // A null result or a false canRead() returns with the form left empty and no
                        // message.
                        if (result == null || !result.canRead()) {
                            return;
                        }

                        sourceFile =
                                FileAccess.getWritableFile(
                                        this,
                                        new File(this.currentSongPath));
                    }

                    audioFile =
                            AudioFileIO.read(sourceFile);

                    // A null AudioFile returns silently and leaves the form blank.
                    if (audioFile == null) {
                        return;
                    }
                } catch (Exception exception) {
                    DebugLog.logException(exception);

                    // The message names the access problem when the file had to be reached through
                    // FileAccess; otherwise it quotes the path as not editable.
                    if (!canRead) {
                        showErrorDialog(
                                getString(R.string.alert_title_failure),
                                getString(R.string.not_have_write_access)
                        );
                    } else {
                        showErrorDialog(
                                getString(R.string.alert_title_failure),
                                "''" + this.currentSongPath + "'' " + getString(R.string.can_not_be_edited
                                ));
                    }

                    return;
                }

                // The path shown is the MediaStore path, even when another File was read.
                songPathView.setText(this.currentSongPath);
                // Each field is filled in its own try, so an exception for one field, for example
                // from a file without a tag, puts only that field's fallback in place.
                Tag tag = audioFile.getTag();

                //default values provided
                try {
                    String field = tag.getFirst(FieldKey.TITLE);
                    // Example: an empty TITLE tag with a MediaStore title of "Intro" shows
                    // "Intro".
                    field = field.isEmpty() ? songsTitle : field;

                    this.titleInput.setText(field);
                } catch (Exception e) {
                    DebugLog.logException(e);
                    this.titleInput.setText(songsTitle);
                }

                try {
                    String field = tag.getFirst(FieldKey.ARTIST);
                    field = field.isEmpty() ? originalArtist : field;

                    this.artistInput.setText(field);
                } catch (Exception e) {
                    this.artistInput.setText(originalArtist);
                }

                try {
                    String field = tag.getFirst(FieldKey.ALBUM);
                    field = field.isEmpty() ? originalAlbum : field;
                    this.albumInput.setText(field);
                } catch (Exception e) {
                    this.albumInput.setText(originalAlbum);
                }

                try {
                    // Genre and comment have no MediaStore fallback and stay empty.
                    String field = tag.getFirst(FieldKey.GENRE);
                    field = field.isEmpty() ? "" : field;
                    this.genreInput.setText(field);
                } catch (Exception e) {
                    this.genreInput.setText("");
                }

                try {
                    String field = tag.getFirst(FieldKey.YEAR);
                    // MediaStore gives 0 for a missing year or track, so 0 leaves the field empty.
                    field = field.isEmpty() ? (currentYear > 0 ? String.valueOf(currentYear) : "") : field;
                    this.yearInput.setText(field);
                } catch (Exception e) {
                    this.yearInput.setText(currentYear > 0 ? String.valueOf(currentYear) : "");
                }

                try {
                    // Track follows year: an empty tag falls back to a positive MediaStore track,
                    // and otherwise the field stays empty.
                    String field = tag.getFirst(FieldKey.TRACK);
                    field = field.isEmpty() ? (currentTrack > 0 ? String.valueOf(currentTrack) : "") : field;
                    this.trackInput.setText(field);
                } catch (Exception e) {
                    this.trackInput.setText(currentTrack > 0 ? String.valueOf(currentTrack) : "");
                }

                try {
                    String field = tag.getFirst(FieldKey.COMMENT);
                    field = field.isEmpty() ? "" : field;
                    this.commentInput.setText(field);
                } catch (Exception e) {
                    this.commentInput.setText("");
                }

                // Removes the File obtained from getWritableFile once the fields are filled; the
                // song's own path was only read.
                if (!canRead) {
                    sourceFile.delete();
                }
            }
        }
    }

    /**
     * Builds the dialog on the calling thread and shows it through runOnUiThread, so worker-thread
     * callers can use it. Dismiss finishes the activity, and outside taps don't cancel it. The
     * save summary also comes through here, so closing it ends the editor.
     */
    private void showErrorDialog(String title, String message) {
        final AlertDialog dialog =
                new AlertDialog.Builder(this,
                        R.style.EPlayer_AlertDialog).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);
        dialog.setIcon(ThemeUtils.getVectorDrawable(this,
                R.drawable.vd_alert));
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.dismiss),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Inflates the dialog layout on the UI thread, then fills it in on a new worker thread.
     */
    private void showSelectedItemsList() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflate the custom layout/view
        final View viewInflated = inflater.inflate(R.layout.custom_listview_delete_items, null);

        final TagEditorActivity context = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                context.showEditItemsDialog(context, viewInflated);
            }
        }).start();
    }

    /**
     * Sets up the form, reads the ids and starts loading. The buttons stay disabled until loading
     * finishes: directly in single mode, or through LoadCompleteRunnable in batch mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //So that keyboard doesn't shows automatically
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.tag_editor);

        PlayerUtils.disableTagLogging();

        // All input comes from intent extras; without them there is nothing to edit.
        Bundle bundle = getIntent().getExtras();
        //if nothing was given as extra, finish activity

        if (bundle == null) {
            finish();
            return;
        }

        this.artistArtworkFiles = new ArrayList<String>();
        this.albumArtworkFiles = new ArrayList<String>();
        this.albumIds = new ArrayList<Long>();

        // Working file paths for artwork edits, fixed for the life of the activity.
        this.albumArtworkPath =
                new File(AlbumArtCache.getAlbumDir(this),
                        "album_" + AlbumArtCache.PROGRESS_NAME).getAbsolutePath();
        this.artistArtworkPath = new File(AlbumArtCache.getArtistDir(this),
                "artist_" + AlbumArtCache.PROGRESS_NAME).getAbsolutePath();
        this.selectedIds = bundle.getLongArray("ids");

        if (this.selectedIds == null) {
            //finish activity
            finish();
            return;
        }

        // Result launchers must be registered while the activity is being created. OK results are
        // handed to FileAccess together with this launcher; other results are ignored.
        this.storageAccessLauncher
                = registerForActivityResult(
                new ActivityResultContracts
                        .StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        if (result.getResultCode() ==
                                Activity.RESULT_OK) {

                            FileAccess.handleStorageResult(
                                    TagEditorActivity.this, result,
                                    storageAccessLauncher);
                        }
                    }
                });

        // The toolbar's own title is cleared; the custom title view and logo inside it show the
        // edit-tags text and icon.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView titleView =
                findViewById(R.id.toolbar_title);
        ImageView logoView =
                findViewById(R.id.toolbar_logo);

        titleView.setText(getString(R.string.edit_tags));
        logoView.setImageResource(R.drawable.vd_edit_tags);

        setSupportActionBar(toolbar);

        // Back goes through the discard prompt instead of leaving at once.
        getOnBackPressedDispatcher()
                .addCallback(this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        confirmDiscard();
                    }
                });

        // The loading bar is visible and the form hidden until crossFadeViews swaps them.
        this.loadingBar = findViewById(R.id.loading);
        this.contentScroll = findViewById(R.id.scrollContent);

        this.loadingBar.setVisibility(View.VISIBLE);
        this.contentScroll.setVisibility(View.GONE);

        this.bindViews();

        // Disabled so nothing can be saved or listed before the songs are loaded.
        this.saveButton.setEnabled(false);
        this.cancelButton.setEnabled(false);
        this.showListButton.setEnabled(false);

        // A picked image with a uri opens the image editor, with pendingArtworkPath as the
        // destination. Any other outcome shows the fetch-failed toast.
        artworkPickerLauncher =
                registerForActivityResult(
                        new ActivityResultContracts
                                .StartActivityForResult(),
                        new ActivityResultCallback<ActivityResult>() {
                            @Override
                            public void onActivityResult(ActivityResult result) {
                                if (result.getResultCode() == Activity.RESULT_OK) {
                                    Intent data = result.getData();
                                    if (data != null) {
                                        Uri uri = data.getData();

                                        if (uri == null) {
                                            PlayerUtils.toastOnUiThread(
                                                    TagEditorActivity.this,
                                                    getString(R.string.change_artwork_fetch_failed));

                                            return;
                                        }

                                        AlbumArtCache.openEditorForUri(
                                                TagEditorActivity.this,
                                                uri,
                                                pendingArtworkPath);
                                    } else {
                                        PlayerUtils.toastOnUiThread(
                                                TagEditorActivity.this,
                                                getString(R.string.change_artwork_fetch_failed));
                                    }
                                } else {
                                    PlayerUtils.toastOnUiThread(
                                            TagEditorActivity.this,
                                            getString(R.string.change_artwork_fetch_failed));
                                }
                            }
                        });

        // One id means single mode. Batch mode hides the title input because titles are never
        // written to several songs.
        this.singleItem = selectedIds.length == 1;
        //toggle visibility of UI comps
        if (singleItem) {
            // Runs before updateFieldVisibility, which shows currentSongPath in single mode.
            loadSingleSong();
            showListButton.setVisibility(View.GONE);
        } else {
            titleInput.setVisibility(View.GONE);
            showListButton.setVisibility(View.VISIBLE);
        }

        updateFieldVisibility();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evnelio.app.mp3cscp.exit");
        // exit finishes the activity, and imageloderreload redisplays the working artwork files.
        filter.addAction("com.evnelio.app.mp3cscp.imageloderreload");

        // From Android 13 the receiver is registered with an explicit flag, here marking it
        // exported, so broadcasts from other apps reach it as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
        this.receiverRegistered = true;

        //grey out edittexts
        if (!singleItem) {
            // Batch inputs start disabled. Ticking a checkbox enables its input, and
            // TagLoadUiUpdater ticks the shared fields once TagLoader finishes.
            findViewById(R.id.artist_text_input).setEnabled(false);
            findViewById(R.id.album_text_input).setEnabled(false);
            findViewById(R.id.genre_text_input).setEnabled(false);
            findViewById(R.id.year_text_input).setEnabled(false);
            findViewById(R.id.track_text_input).setEnabled(false);
            findViewById(R.id.comment_text_input).setEnabled(false);

            loadTags();
        } else {
            // Single mode loaded synchronously above, so the form and buttons are shown at once.
            PlayerUtils.crossFadeViews(this, contentScroll, loadingBar);

            this.saveButton.setEnabled(true);
            this.cancelButton.setEnabled(true);
            this.showListButton.setEnabled(true);
        }
    }

    /**
     * Set only after registerReceiver returns; onDestroy unregisters only when it is true.
     */
    private boolean receiverRegistered = false;

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (this.receiver != null && this.receiverRegistered) {
            this.unregisterReceiver(this.receiver);
        }
    }

    /**
     * Home opens the discard prompt; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            confirmDiscard();
        }

        return true;
    }

    /**
     * Listens for the two actions registered in onCreate; an intent without an action is ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) {
                return;
            }

            if (action.equals("com.evnelio.app.mp3cscp.exit")) {
                //Finish activity
                finish();
            } else if (action.equals("com.evnelio.app.mp3cscp.imageloderreload")) {
                // Reloads both working files, which the artwork editors write to, so their edits
                // show up.
                showAlbumArt(new File(albumArtworkPath));
                showArtistArt(new File(artistArtworkPath));
            }
        }
    };

    /**
     * Destination passed to the image editor when an image picked through artworkPickerLauncher
     * comes back.
     */
    public String pendingArtworkPath = "";
    /**
     * Opens the album artwork picker. The current album text is its search query, the cached album
     * files found so far are the choices, and the working album file is the save target.
     */
    private void showAlbumArtworkPicker() {
        ArtworkPickerDialog artworkPickerDialog =
                new ArtworkPickerDialog();
        artworkPickerDialog.setArtworkType(2);
        artworkPickerDialog.setArtworkSavePath(
                albumArtworkPath);
        artworkPickerDialog.setArtworkTitle(
                getString(R.string.album));
        artworkPickerDialog.setQuery(
                this.albumInput.getText().toString());
        artworkPickerDialog.setDialogType(101);
        artworkPickerDialog.setArtworkList(
                this.albumArtworkFiles);
        artworkPickerDialog.show(
                this.getSupportFragmentManager(), "AlbumArtworkPickerFragment");
    }

    /**
     * Artist version of showAlbumArtworkPicker, using the artist text, the artist files and the
     * working artist path.
     */
    private void showArtistArtworkPicker() {
        ArtworkPickerDialog artworkPickerDialog =
                new ArtworkPickerDialog();
        artworkPickerDialog.setArtworkType(1);
        artworkPickerDialog.setArtworkSavePath(artistArtworkPath);
        artworkPickerDialog.setArtworkTitle(getString(R.string.artist));
        artworkPickerDialog.setQuery(this.artistInput.getText().toString());
        artworkPickerDialog.setDialogType(101);
        artworkPickerDialog.setArtworkList(this.artistArtworkFiles);
        artworkPickerDialog.show(this.getSupportFragmentManager(), "ArtistArtworkPickerFragment");
    }

    /**
     * Reverting needs a working file to replace. The backup file is then shown through
     * showAlbumArt, which copies it over the working file because the paths differ. Example: after
     * an edit, revert puts the cached album file's content back into the working file.
     */
    private void revertAlbumArt() {
        File file = new File(this.albumArtworkPath);
        if (TextUtils.isEmpty(this.albumArtworkPath) || !file.exists()) {
            PlayerUtils.toastOnUiThread(this,
                    getString(R.string.nothing_to_revert));
        } else {
            showAlbumArt(new File(this.albumArtworkBackupPath));
        }
    }

    /**
     * Same as revertAlbumArt, for the artist working and backup files.
     */
    private void revertArtistArt() {
        File file = new File(this.artistArtworkPath);
        if (TextUtils.isEmpty(this.artistArtworkPath) || !file.exists()) {
            PlayerUtils.toastOnUiThread(this,
                    getString(R.string.nothing_to_revert));
        } else {
            showArtistArt(new File(this.artistArtworkBackupPath));
        }
    }

    /**
     * The cached album artwork file the working copy came from. It is set by loadSingleSong or
     * TagLoader, shown by revert, and overwritten by the working file when a save keeps the album.
     */
    String albumArtworkBackupPath = "";
    /**
     * Posts to the UI thread, so any thread may call it. A missing file, or one ending in
     * TEMP_SUFFIX, only sets the no-artwork text and leaves the previous image in place. Otherwise
     * the file is copied into the working path, loaded with Glide, and its dimensions are printed.
     */
    final void showAlbumArt(final File file) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!file.exists() || file.getAbsolutePath()
                        .endsWith(AlbumArtCache.TEMP_SUFFIX)) {
                    albumArtDetails.setText(
                            getString(R.string.no_artwork_found));
                    return;
                }

                // Copying makes the working file match what is displayed, so the editor and the
                // save step act on it. The working file is never copied onto itself.
                if (!albumArtworkPath.equals(file.getAbsolutePath())) {
                    AlbumArtCache.copyFile(
                            file,
                            new File(albumArtworkPath));
                }

                // Keying on lastModified makes Glide reload a file rewritten at the same path, for
                // example after the editor saves, instead of serving the old image.
                ObjectKey signature =
                        new ObjectKey(
                                "album_" + file.lastModified());

                Glide.with(TagEditorActivity.this)
                        .load(file)
                        .centerCrop()
                        .signature(signature)
                        .placeholder(R.drawable.ic_unknown_album)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(albumArtView);

                // The two values from getImageSize are shown joined by an x.
                int[] dimen = AlbumArtCache.getImageSize(file.getAbsolutePath());
                String dimenText = getString(R.string.dimensions)
                        + ": "
                        + dimen[0]
                        + "x"
                        + dimen[1];

                albumArtDetails.setText(dimenText);
            }
        });
    }

    /**
     * The cached artist artwork file the working copy came from; it plays the same role as
     * albumArtworkBackupPath.
     */
    String artistArtworkBackupPath = "";
    /**
     * Artist version of showAlbumArt, with an artist_ key prefix and the unknown-artist
     * placeholder.
     */
    final void showArtistArt(final File file) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!file.exists() || file.getAbsolutePath()
                        .endsWith(AlbumArtCache.TEMP_SUFFIX)) {
                    artistArtDetails.setText(
                            getString(com.evnelio.app.mp3cscp.R.string.no_artwork_found));

                    return;
                }

                if (!artistArtworkPath.equals(file.getAbsolutePath())) {
                    AlbumArtCache.copyFile(
                            file,
                            new File(artistArtworkPath));
                }

                ObjectKey signature =
                        new ObjectKey("artist_"
                                + file.lastModified());

                Glide.with(TagEditorActivity.this)
                        .load(file)
                        .centerCrop()
                        .signature(signature)
                        .placeholder(com.evnelio.app.mp3cscp.R.drawable.ic_unknown_artist)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(artistArtView);

                int[] dimen = AlbumArtCache.getImageSize(file.getAbsolutePath());
                String dimenText = getString(R.string.dimensions)
                        + ": "
                        + dimen[0]
                        + "x"
                        + dimen[1];

                artistArtDetails.setText(dimenText);
            }
        });
    }

    /**
     * TagLoader runs on a plain thread and posts its results back to the UI thread itself.
     */
    private void loadTags() {
        new Thread(new TagLoader(this)).start();
    }

    /**
     * Opens the image editor on the working album file, writing back to the same path. Without a
     * working file, a toast says no artwork was found.
     */
    private void openAlbumArtwork() {
        if (!TextUtils.isEmpty(this.albumArtworkPath)
                && new File(this.albumArtworkPath).exists()) {
            AlbumArtCache.openEditorForPath(
                    this,
                    this.albumArtworkPath,
                    this.albumArtworkPath);
        } else {
            PlayerUtils.toastOnUiThread(
                    this,
                    getString(R.string.no_artwork_found));
        }
    }

    /**
     * Artist version of openAlbumArtwork.
     */
    private void openArtistArtwork() {
        if (!TextUtils.isEmpty(this.artistArtworkPath)
                && new File(this.artistArtworkPath).exists()) {
            AlbumArtCache.openEditorForPath(
                    this,
                    this.artistArtworkPath,
                    this.artistArtworkPath);
        } else {
            PlayerUtils.toastOnUiThread(
                    this,
                    getString(R.string.no_artwork_found));
        }
    }

    /**
     * Writes the form to every song in songCursor through the callbacks given to
     * PlayerUtils.CallbackTask. onBegin shows a progress dialog, runInBackground edits file by
     * file and posts progress through a Handler, and onResult scans the written paths, then either
     * finishes or shows a summary. songCursor must already be open, and it is closed at the end.
     */
    private void saveTagChanges() {

        PlayerUtils.CallbackTask task =
                new PlayerUtils.CallbackTask(

                        new PlayerUtils.TaskCallback2() {

                            // Set by the Stop button and checked at the top of each iteration, so
                            // the file in progress is finished before the loop stops.
                            private boolean stopped = false;

                            // Created in onBegin, so progress runnables run on the looper of the
                            // thread that called onBegin.
                            private Handler handler;

                            private AlertDialog dialog;
                            // Row count of songCursor, shown as the denominator of the done count.
                            private int totalCount;

                            private TextView currentItemText;
                            private String progressTitle;

                            private ProgressBar progressBar;
                            private TextView percentText;
                            private TextView countText;

                            private TextView successText, failText;
                            // Both counters keep going past ten, but only the first ten names of
                            // each kind are recorded for the summary.
                            private int failCount;
                            private int successCount;

                            // Column indexes into songCursor, looked up once in onBegin from the
                            // title and _data projection that loadSelectedSongs used.
                            private int titleColumn;
                            private int dataColumn;

                            private StringBuilder successNames;
                            private StringBuilder failNames;

                            // Original _data paths of the songs written, passed to the media
                            // scanner in onResult.
                            private ArrayList<String> pendingPaths;

                            // Set when any song had to go through getWritableFile; the summary
                            // then adds the write-access note.
                            private boolean hadNoWriteAccess = false;

                            // Builds the result text and shows it through showErrorDialog.
                            // Example: 13 successes and 2 failures out of 15 list names 1 to 10,
                            // then a "++3" more-items line, then the two failures.
                            private void showSummary() {
                                if (successCount > 10) {
                                    successNames
                                            .append("++")
                                            .append(successCount - 10)
                                            .append(" ")
                                            .append(getString(R.string.more_items))
                                            .append("\n");
                                }

                                if (failCount > 10) {
                                    failNames
                                            .append("++")
                                            .append(failCount - 10)
                                            .append(" ")
                                            .append(getString(R.string.more_items))
                                            .append("\n");
                                }

                                StringBuilder builder = new StringBuilder();
                                // The total is the cursor's count, so a stopped run shows fewer
                                // edited plus failed songs than the total.
                                builder.append(successCount).append(" ").append(getString(R.string.edited))
                                        .append(", ").append(failCount).append(" ").append(getString(R.string.failed)).append(", ")
                                        .append(getString(R.string.out_of)).append(" ").append(songCursor.getCount());

                                String successString = successNames.toString();

                                // Each name section is added only when it holds names.
                                if (!successString.isEmpty()) {
                                    builder.append("\n\n").append(getString(R.string.delete_success)).append("\n\n")
                                            .append(successString).append("\n");
                                }

                                String failedString = failNames.toString();

                                if (!failedString.isEmpty()) {
                                    // With no success section, the blank lines after the header
                                    // are added here instead.
                                    if (successString.isEmpty()) {
                                        builder.append("\n\n");
                                    }

                                    builder.append(getString(R.string.delete_failed_text)).append("\n\n").append(failedString).append("\n");
                                }

                                if (hadNoWriteAccess) {
                                    builder.append(getString(R.string.not_have_write_access));
                                }

                                showErrorDialog(
                                        getString(R.string.alert_title_failure),
                                        builder.toString());
                            }

                            // values holds the percent, items done, successes and failures in its
                            // first four slots; progressTitle must be set before the call.
                            private void updateProgress(Integer... values) {
                                progressBar.setProgress(values[0]);
                                percentText.setText(String.valueOf(values[0] + "%"));
                                countText.setText(String.valueOf(values[1] + "/"
                                        + this.totalCount));
                                currentItemText.setText(
                                        progressTitle);
                                successText.setText(String.valueOf(values[2]));
                                failText.setText(String.valueOf(values[3]));
                            }

                            @Override
                            public void onBegin() {
                                handler = new Handler();
                                pendingPaths = new ArrayList<String>();
                                this.successNames = new StringBuilder();
                                this.failNames = new StringBuilder();

                                this.titleColumn =
                                        songCursor.getColumnIndex(
                                                MediaStore.Audio.Media.TITLE);
                                this.dataColumn =
                                        songCursor.getColumnIndex(
                                                MediaStore.Audio.Media.DATA);

                                // Blocks further save taps until onResult.
                                editing = true;

                                TagEditorActivity context = TagEditorActivity.this;

                                View dialogView =
                                        View.inflate(
                                                context,
                                                R.layout.view_progress_delete,
                                                null);
                                this.currentItemText =
                                        dialogView.findViewById(R.id.dialog_current_item_text);

                                this.progressBar =
                                        dialogView.findViewById(R.id.progress);

                                this.percentText =
                                        dialogView.findViewById(R.id.dialog_progress_percentage);

                                this.countText =
                                        dialogView.findViewById(R.id.dialog_progress_current_max);

                                this.successText =
                                        dialogView.findViewById(R.id.dialog_delete_success);

                                this.failText =
                                        dialogView.findViewById(R.id.dialog_delete_failed);

                                AlertDialog.Builder builder =
                                        new AlertDialog.Builder(
                                                context, R.style.EPlayer_AlertDialog);

                                builder.setView(dialogView);
                                // The total counts only supported songs, so it can be smaller than
                                // selectedIds.length.
                                totalCount = songCursor.getCount();

                                progressBar.setMax(100);

                                builder.setTitle(R.string.editing);
                                builder.setIcon(ThemeUtils
                                        .getVectorDrawable(TagEditorActivity.this,
                                                R.drawable.vd_edit_tags));

                                progressBar.setProgress(0);
                                percentText.setText("0%");
                                String progress = "0/"
                                        + this.totalCount;
                                countText.setText(String.valueOf(progress));

                                //update current song
                                songCursor.moveToFirst();
                                currentItemText.setText(
                                        songCursor.getString(titleColumn));

                                //update delete success
                                successText.setText(String.valueOf(0));

                                //update delete failed
                                failText.setText(String.valueOf(0));

                                builder.setNegativeButton(
                                        getString(R.string.stop),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialogInterface,
                                                    int which) {
                                                // Stopping doesn't end the task: runInBackground
                                                // breaks at its next check, and onResult still runs
                                                // with whatever has succeeded.
                                                dialog.dismiss();

                                                //we need to set this so that runInBackground stops
                                                stopped = true;
                                            }
                                        });

                                // Kept in a field so Stop and onResult can dismiss it.
                                this.dialog = builder.create();
                                this.dialog.show();
                            }

                            // Restores the save button and the editing flag, then picks an
                            // outcome. Any success scans and either finishes with a toast or shows
                            // the summary. No success after an OutOfMemoryError shows the memory
                            // dialog; otherwise the summary is shown. songCursor is closed last,
                            // so it can't serve another save.
                            @Override
                            public void onResult(Object result) {
                                boolean success = (Boolean) result;

                                saveButton.setClickable(true);
                                // Skipped when the activity is already finishing.
                                if (dialog != null && !isFinishing()) {
                                    dialog.dismiss();
                                }

                                TagEditorActivity.this.editing = false;

                                // Example: 5 songs all written give the toast and finish; 3
                                // written and 2 failed give the summary.
                                if (successCount > 0) {
                                    final int size = pendingPaths.size();

                                    if (size > 0) {
                                        String[] allPaths = new String[size];

                                        for (int j = 0; j < size; j++) {
                                            allPaths[j] = pendingPaths.get(j);
                                        }

                                        // The listener is called once per scanned path, so both
                                        // broadcasts go out once for each song. The application
                                        // context is used because finish() may follow at once.
                                        MediaScannerConnection.scanFile(
                                                TagEditorActivity.this.getApplicationContext(),
                                                allPaths,
                                                null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        try {
                                                            TagEditorActivity.this.sendBroadcast(
                                                                            new Intent(
                                                                                    "com.evnelio.app.mp3cscp.reload"));

                                                            TagEditorActivity.this.sendBroadcast(
                                                                    new Intent(
                                                                            "com.evnelio.app.mp3cscp.trigger.artwork.service"));
                                                        } catch (Exception e) {
                                                            DebugLog.logException(e);
                                                        }
                                                    }
                                                });
                                    }

                                    if (failCount > 0) {
                                        showSummary();
                                    } else {
                                        Toast.makeText(TagEditorActivity.this,
                                                " " + getString(R.string.edit_n_song),
                                                Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                } else if (!success) { //out of memory error
                                    // Reached with no song written and a false result, which only
                                    // a caught OutOfMemoryError produces.
                                    showErrorDialog(
                                            getString(R.string.out_of_memory_error),
                                            getString(R.string.out_of_memory_error_mesg));
                                } else {
                                    // No song written and no memory error: the summary lists the
                                    // failures.
                                    showSummary();
                                }

                                songCursor.close();
                            }

                            // Reads the field text once before the loop, so typing during the run
                            // changes nothing. Returns false only when an OutOfMemoryError is
                            // caught around the write; stopped runs and failed songs still return
                            // true.
                            @Override
                            public Boolean runInBackground(Object... params) {
                                // songSizeLessOne is the divisor for the percentage computed
                                // below.
                                int size = songCursor.getCount();
                                int songSizeLessOne = size - 1;

                                // Values are trimmed; an empty one deletes that field instead of
                                // writing it.
                                String artist = artistInput.getText().toString().trim();
                                String album = albumInput.getText().toString().trim();
                                String year = yearInput.getText().toString().trim();
                                String genre = genreInput.getText().toString().trim();
                                String track = trackInput.getText().toString().trim();
                                String comment = commentInput.getText().toString().trim();

                                //edit all the selected items
                                for (int i = 0; i < size; i += 1) {
                                    songCursor.moveToPosition(i);

                                    if (stopped) {
                                        break;
                                    }

                                    // title is effectively final, which lets the progress runnable
                                    // below capture it.
                                    String title = songCursor.getString(titleColumn);

                                    File file = new File(songCursor.getString(dataColumn));

                                    boolean shouldRestore = false;

                                    // A file that isn't directly writable is swapped for the one
                                    // getWritableFile returns. That file is edited and later
                                    // passed to restoreFile along with the original path. A null
                                    // counts as a failure.
                                    if (!file.canWrite()) {
                                        file =
                                                FileAccess.getWritableFile(TagEditorActivity.this, file);

                                        if (file == null) {
                                            if (++failCount < 11) {
                                                failNames.append(failCount).append(". ")
                                                        .append(title).append("\n");
                                            }

                                            continue;
                                        }

                                        if (!shouldRestore) {
                                            shouldRestore = true;
                                            hadNoWriteAccess = true;
                                        }
                                    }

                                    try {
                                        // Reads from file, which may be the writable replacement,
                                        // so the edit lands there first.
                                        AudioFile f = AudioFileIO.read(file);

                                        if (f == null) {

                                            if (++failCount < 11) {
                                                failNames.append(failCount).append(". ")
                                                        .append(title).append("\n");
                                            }

                                            continue;
                                        }

                                        // Creates a default tag when the file has none, so
                                        // untagged files can be written too.
                                        Tag tag = f.getTagOrCreateAndSetDefault();

                                        // Single mode writes every field. The title is only ever
                                        // set, and is left alone when its input is empty.
                                        if (singleItem) {
                                            //title
                                            String title_tag = titleInput.getText().toString().trim();
                                            if (!title_tag.isEmpty()) {
                                                tag.setField(FieldKey.TITLE, title_tag);
                                            }
                                            //artist
                                            if (!artist.isEmpty() && !artist.equals("<unknown>")) {
                                                tag.setField(FieldKey.ARTIST, artist);
                                            } else {
                                                tag.deleteField(FieldKey.ARTIST);

                                                artist = "<unknown>";
                                            }

                                            // When the artist is kept, the working artwork is
                                            // copied onto the cached artist file and then removed.
                                            if (artist.equals(originalArtist)) {
                                                File file2 = new File(artistArtworkPath);

                                                if (file2.exists()) {
                                                    AlbumArtCache.copyFile(
                                                            file2,
                                                            new File(artistArtworkBackupPath));

                                                    //now delete it
                                                    file2.delete();
                                                }
                                            }

                                            //album
                                            if (!album.isEmpty() && !album.equals("<unknown>")) {
                                                tag.setField(FieldKey.ALBUM, album);
                                            } else {
                                                tag.deleteField(FieldKey.ALBUM);
                                                album = "<unknown>";
                                            }

                                            // Album follows artist: "<unknown>" counts as empty,
                                            // and a kept album moves the staged artwork onto the
                                            // cached album file.
                                            if (album.equals(originalAlbum)) {
                                                File file2 = new File(albumArtworkPath);

                                                if (file2.exists()) {
                                                    AlbumArtCache.copyFile(
                                                            file2,
                                                            new File(albumArtworkBackupPath));

                                                    //now delete it
                                                    file2.delete();
                                                }
                                            }
                                            //genre
                                            if (!genre.isEmpty()) {
                                                tag.setField(FieldKey.GENRE, genre);
                                            } else {
                                                tag.deleteField(FieldKey.GENRE);
                                            }

                                            // Year, track and comment, like genre, are written
                                            // when non-empty and deleted when empty.
                                            if (!year.isEmpty()) {
                                                tag.setField(FieldKey.YEAR, year);
                                            } else {
                                                tag.deleteField(FieldKey.YEAR);
                                            }

                                            if (!track.isEmpty()) {
                                                tag.setField(FieldKey.TRACK, track);
                                            } else {
                                                tag.deleteField(FieldKey.TRACK);
                                            }

                                            if (!comment.isEmpty()) {
                                                tag.setField(FieldKey.COMMENT, comment);
                                            } else {
                                                tag.deleteField(FieldKey.COMMENT);
                                            }
                                        } else {
                                            // Batch mode touches only ticked fields. A ticked
                                            // empty field is deleted, and "<unknown>" is written
                                            // as given.
                                            if (artistCheck.isChecked()) {
                                                if (!artist.isEmpty()) {
                                                    tag.setField(FieldKey.ARTIST, artist);
                                                } else {
                                                    tag.deleteField(FieldKey.ARTIST);
                                                }
                                            }

                                            if (albumCheck.isChecked()) {
                                                if (!album.isEmpty()) {
                                                    tag.setField(FieldKey.ALBUM, album);
                                                } else {
                                                    tag.deleteField(FieldKey.ALBUM);
                                                }
                                            }

                                            if (genreCheck.isChecked()) {
                                                if (!genre.isEmpty()) {
                                                    tag.setField(FieldKey.GENRE, genre);
                                                } else {
                                                    tag.deleteField(FieldKey.GENRE);
                                                }
                                            }

                                            if (yearCheck.isChecked()) {
                                                if (!year.isEmpty()) {
                                                    tag.setField(FieldKey.YEAR, year);
                                                } else {
                                                    tag.deleteField(FieldKey.YEAR);
                                                }
                                            }

                                            if (commentCheck.isChecked()) {
                                                if (!comment.isEmpty()) {
                                                    tag.setField(FieldKey.COMMENT, comment);
                                                } else {
                                                    tag.deleteField(FieldKey.COMMENT);
                                                }
                                            }

                                            if (trackCheck.isChecked()) {
                                                if (!track.isEmpty()) {
                                                    tag.setField(FieldKey.TRACK, track);
                                                } else {
                                                    tag.deleteField(FieldKey.TRACK);
                                                }
                                            }
                                        }

                                        // An OutOfMemoryError aborts the whole run with false. An
                                        // interruption or a CannotWriteException counts this song
                                        // as failed. Other exceptions reach the outer catch.
                                        try {
                                            //now write it
                                            AudioFileIO.write(f);

                                            // The original path is read again from the cursor,
                                            // since file now points at the writable replacement.
                                            if (shouldRestore) {
                                                File parentFile =
                                                        new File(songCursor.getString(dataColumn));

                                                FileAccess.restoreFile(
                                                        TagEditorActivity.this,
                                                        parentFile,
                                                        file);

                                                //Cleanup
                                                file.delete();
                                            }

                                            // Success is counted only after the write and any
                                            // restore have both returned.
                                            successCount += 1;

                                            if (successCount < 11) {
                                                successNames.append(successCount).append(". ")
                                                        .append(title).append("\n");
                                            }
                                            // The original path is queued for scanning, not the
                                            // replacement.
                                            pendingPaths.add(songCursor.getString(dataColumn));

                                            // Each written song is followed by an 88 ms pause.
                                            Thread.sleep(88);
                                        } catch (OutOfMemoryError exception) {
                                            return false;
                                        } catch (InterruptedException exception) {
                                            if (++failCount < 11) {
                                                failNames.append(failCount).append(". ")
                                                        .append(title).append("\n");
                                            }

                                            Thread.sleep(88);

                                            DebugLog.logException(exception);
                                        } catch (CannotWriteException exception) {
                                            DebugLog.logException(exception);

                                            if (++failCount < 11) {
                                                failNames.append(failCount).append(". ")
                                                        .append(title).append("\n");
                                            }

                                            // The pause after a failed write has its own catch, so
                                            // an interruption there is only logged.
                                            try {
                                                Thread.sleep(88);
                                            } catch (InterruptedException e) {
                                                DebugLog.logException(e);
                                            }
                                        }
                                    } catch (Exception exception) {
                                        // Read errors and tag field errors land here and count as
                                        // failures.
                                        DebugLog.logException(exception);

                                        if (++failCount < 11) {
                                            failNames.append(failCount).append(". ")
                                                    .append(title).append("\n");
                                        }

                                        try {
                                            Thread.sleep(88);
                                        } catch (InterruptedException e) {
                                            DebugLog.logException(e);
                                        }
                                    } finally {
                                        // The writable copy is not the song itself, so it is
                                        // removed whatever the outcome.
                                        if (shouldRestore) {
                                            file.delete();
                                        }
                                    }

                                    //update progress and other stuff
                                    final Integer values[] = new Integer[5];
                                    // The percent is i over size minus one. Example: 5 songs give
                                    // 0, 25, 50, 75 and 100; a single song gives 100 directly.
                                    values[0] = songSizeLessOne > 0
                                            ? (int) ((i / ((float) songSizeLessOne)) * 100) : 100;
                                    values[1] = i + 1;
                                    values[2] = successCount;
                                    values[3] = failCount;
                                    values[4] = i;

                                    //update ui thread
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressTitle = title;
                                            updateProgress(values);
                                        }
                                    });
                                }

                                // After a batch, staged artwork is settled per kind. A ticked
                                // field whose value matches the shared original gets the working
                                // file moved onto its cached files. For an unticked field, the
                                // file returned by the matching AlbumArtCache placeholder getter
                                // is deleted.
                                if (!singleItem) {
                                    //now delete progress image, if in use
                                    if (artistCheck.isChecked()) {
                                        if (artist.equals(originalArtist)) {
                                            File file2 = new File(artistArtworkPath);
                                            if (file2.exists()) {
                                                AlbumArtCache.copyFile(
                                                        file2,
                                                        new File(artistArtworkBackupPath));

                                                //now delete it
                                                file2.delete();
                                            }
                                        }
                                    } else {
                                        File placeholderFile =
                                                AlbumArtCache.getArtistPlaceholderFile(
                                                        TagEditorActivity.this);
                                        placeholderFile.delete();
                                    }

                                    if (albumCheck.isChecked()) {
                                        if (album.equals(originalAlbum)) {
                                            // With one album id, the working file is copied onto
                                            // its backup file. With several, it is copied onto
                                            // each listed id's cache file and then deleted.
                                            if (albumIds.size() == 1) {
                                                File file = new File(albumArtworkPath);
                                                if (file.exists()) {
                                                    AlbumArtCache.copyFile(
                                                            file,
                                                            new File(albumArtworkBackupPath));

                                                    //now delete it
                                                    file.delete();
                                                }
                                            } else {
                                                File file = new File(albumArtworkPath);
                                                // albumIds holds Long values, so the raw list is
                                                // cast in order to iterate them as longs.
                                                for (long id : (ArrayList<Long>) albumIds) {
                                                    if (file.exists()) {
                                                        AlbumArtCache.copyFile(
                                                                file,
                                                                AlbumArtCache.getAlbumFile(
                                                                        TagEditorActivity.this,
                                                                        id));
                                                    }
                                                }

                                                file.delete();
                                            }
                                        }
                                    } else {
                                        File placeholderFile =
                                                AlbumArtCache.getAlbumPlaceholderFile(
                                                        TagEditorActivity.this);
                                        placeholderFile.delete();
                                    }
                                }

                                return true;
                            }

                        });

        // Runs on AsyncTask.THREAD_POOL_EXECUTOR; runInBackground doesn't read the 0 argument.
        task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                0);
    }

    //This toggles the field visibility in batch edit mode.
    private void updateFieldVisibility() {
        // Single mode keeps the checkboxes hidden and shows the song path, which is why
        // loadSingleSong must run first. Batch mode shows the checkboxes, hides the folder path
        // and shows the edit_mesg text.
        int visibility = View.GONE;
        String path = context.getString(R.string.edit_mesg);

        if (singleItem) {
            path = currentSongPath;
        } else { //hide unneeded components
            folderPathView.setVisibility(View.GONE);
            visibility = View.VISIBLE;
        }

        artistCheck.setVisibility(visibility);
        albumCheck.setVisibility(visibility);
        genreCheck.setVisibility(visibility);
        yearCheck.setVisibility(visibility);
        trackCheck.setVisibility(visibility);
        commentCheck.setVisibility(visibility);

        songPathView.setText(path);
    }

    //This converts IDs to IDs of supported audio formats.
    private void loadSelectedSongs() {
        // Builds a selection of the form "_id IN (...)" in the background, then opens songCursor
        // with it and starts saveTagChanges. A please-wait dialog covers the lookup.
        PlayerUtils.CallbackTask task =
                new PlayerUtils.CallbackTask(
                        new PlayerUtils.TaskCallback2() {
                            // Please-wait dialog shown while the ids are filtered.
                            private AlertDialog dialog;

                            @Override
                            public String runInBackground(Object... arg0) {
                                StringBuilder supportedFiles = new StringBuilder();

                                supportedFiles.append("_id IN (");

                                // One query per id. A null cursor, a missing row or an unsupported
                                // extension leaves that id out.
                                for (long id : selectedIds) {
                                    Cursor cursor =
                                            getContentResolver().query(
                                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                    new String[]{MediaStore.Audio.Media.DATA},
                                                    "_id=?",
                                                    new String[]{String.valueOf(id)},
                                                    null);

                                    if (cursor == null) {
                                        continue;
                                    }

                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();

                                        // Each id's _data path decides whether its extension is
                                        // supported.
                                        String currentSongPath = cursor.getString(
                                                cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                                        if (isSupportedFormat(currentSongPath)) {
                                            supportedFiles.append(id).append(",");
                                        }
                                    }

                                    cursor.close();
                                }

                                // Drops the trailing comma and closes the list. Example: supported
                                // ids 3 and 8 give "_id IN (3,8 )".
                                supportedFiles.deleteCharAt(supportedFiles.length() - 1);
                                supportedFiles.append(" )");

                                return supportedFiles.toString();
                            }

                            @Override
                            public void onBegin() {
                                AlertDialog.Builder builder =
                                        new AlertDialog.Builder(
                                                TagEditorActivity.this,
                                                R.style.EPlayer_AlertDialog);

                                View dialogView = View.inflate(
                                        TagEditorActivity.this,
                                        R.layout.view_progress,
                                        null);

                                //assign views
                                TextView message = dialogView.findViewById(R.id.message);
                                String mesg =
                                        getString(R.string.please_wait) + "...";

                                message.setText(String.valueOf(mesg));
                                builder.setView(dialogView);

                                // The wait dialog is dismissed only on the path that reaches
                                // saveTagChanges. Error paths leave it behind the error dialog,
                                // whose Dismiss finishes the activity.
                                this.dialog = builder.create();
                                this.dialog.show();
                            }

                            @Override
                            public void onResult(Object result) {
                                String supportedFiles = String.valueOf(result);

                                // With no supported id the "(" was the char deleted above.
                                if (!supportedFiles.contains("(")) {
                                    //show error
                                    showErrorDialog(
                                            getString(R.string.alert_title_failure),
                                            "''" + currentSongPath + "'' "
                                                    + getString(R.string.edit_error));
                                } else {
                                    // No sort order is given, so songs are written in the
                                    // provider's order.
                                    String[] columnNames = new String[]{
                                            "title", "_data"
                                    };
                                    try {
                                        // The selection is passed without arguments because it
                                        // holds only numeric ids.
                                        songCursor = getContentResolver().query(
                                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                columnNames,
                                                supportedFiles,
                                                null,
                                                null);
                                    } catch (SQLiteException exception) {
                                        // A query failure shows the edit error and ends the
                                        // activity on Dismiss.
                                        showErrorDialog(
                                                getString(R.string.alert_title_failure),
                                                "''" + currentSongPath + "'' "
                                                        + getString(R.string.edit_error));
                                        return;
                                    }

                                    if (this.dialog != null && !isFinishing()) {
                                        this.dialog.dismiss();
                                    }

                                    // songCursor is assigned just above, and saveTagChanges reads
                                    // it from its onBegin onward.
                                    saveTagChanges();
                                }
                            }
                        });
        task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, 0
        );
    }
}
