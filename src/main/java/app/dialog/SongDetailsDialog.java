/*
 * Shows a dialog with details of one audio track, looked up by its MediaStore id, and the cover of
 * its album. The caller sets the song and album ids, then the dialog is built: loadSongInfo
 * queries MediaStore for the track, then reads the file's own tags and audio header, filling the
 * string fields and the shared info buffer. buildDialog then copies those fields into the inflated
 * layout. The two ids are saved with the instance state and restored in onCreate, so a recreated
 * dialog queries the same track.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

public class SongDetailsDialog extends BaseDialog {
    private long songId = -1;
    private long albumId = -1;
    private String artist;
    private String album;
    private String filePath;
    private String title;
    private String duration;
    private String fileSize;
    private String displayName;
    private String mimeType;
    private String year;
    private String genre;
    private String trackNumber;
    /**
     * Holds the technical header text written by appendFileInfo and shown by buildDialog;
     * loadSongInfo replaces it with a new builder before each file read, so text from an earlier
     * read is not carried over.
     */
    StringBuilder info = new StringBuilder();
    private String dateAdded;
    private String dateModified;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the ids are saved; every other field is rebuilt from MediaStore and the file when
        // the dialog is created again.
        outState.putLong("songId", songId);
        outState.putLong("albumId", albumId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog();
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    /**
     * Must run after the ids are set, because loadSongInfo queries by songId and the cover is
     * looked up by albumId.
     */
    public AlertDialog buildDialog() {
        final FragmentActivity activity = this.getActivity();
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.EPlayer_AlertDialog).create();
        // Without an activity there is nothing to query or inflate, so the dialog is returned
        // bare, with no view or buttons.
        if (activity == null) {
            return dialog;
        }
        loadSongInfo(activity);

        View view = View.inflate(activity, R.layout.alertdialog_songs_details, null);

        final ImageView icon = view.findViewById(R.id.icon);
        TextView songTitle = view.findViewById(R.id.title);


        final File coverFile = AlbumArtCache.getAlbumFile(activity,
                albumId);

        // A cover file whose path ends with the cache's temp suffix is treated like a missing one,
        // and the placeholder image is shown instead.
        if (coverFile.exists()
                && !coverFile.getAbsolutePath().endsWith(
                AlbumArtCache.TEMP_SUFFIX)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            icon.setImageBitmap(BitmapFactory.decodeFile(coverFile.getAbsolutePath(),
                    opts));
        } else {
            icon.setImageResource(R.drawable.ic_unknown_album);
        }

        songTitle.setText(title);
        TextView path = view.findViewById(R.id.song_path);
        TextView tit = view.findViewById(R.id.song_title);
        TextView name = view.findViewById(R.id.displayname);
        TextView art = view.findViewById(R.id.artist);
        TextView dur = view.findViewById(R.id.duration);
        TextView size = view.findViewById(R.id.size);
        TextView alb = view.findViewById(R.id.album);
        TextView tr = view.findViewById(R.id.tracknum);
        TextView ye = view.findViewById(R.id.year);
        TextView add = view.findViewById(R.id.datadded);
        TextView mod = view.findViewById(R.id.datamodified);
        TextView mime = view.findViewById(R.id.mimetype);
        TextView head = view.findViewById(R.id.header);
        TextView gen = view.findViewById(R.id.genre);
        LinearLayout headerView = view.findViewById(R.id.header_view);

        path.setText(filePath);
        tit.setText(title);
        name.setText(displayName);
        art.setText(artist);
        alb.setText(album);
        dur.setText(duration);
        size.setText(fileSize);
        tr.setText(trackNumber);
        ye.setText(year);
        add.setText(dateAdded);
        mod.setText(dateModified);
        mime.setText(mimeType);

        // When the file could not be read, nothing is appended to info, so the whole header row is
        // hidden rather than shown empty.
        if(!TextUtils.isEmpty(info.toString()))
        {
            head.setText(info);

        }
        else {

            headerView.setVisibility(View.GONE);
        }
        gen.setText(genre);
        dialog.setView(view);
        // The dismiss button cancels the dialog through cancelDialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                activity.getString(R.string.dismiss),
                (dialog1, which) -> SongDetailsDialog.cancelDialog(dialog,
                        dialog1, which));

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Fills the display fields in two passes: first from the MediaStore row, then from the file's
     * tags, where each tag value takes precedence and MediaStore is the fallback for artist,
     * album, year and track. Genre comes only from the tag.
     */
    private void loadSongInfo(FragmentActivity activity)
    {

            final String[] cursorCols = new String[]{
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.TRACK,
                    MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.DATE_MODIFIED,
                    MediaStore.Audio.Media.MIME_TYPE
            };


            final ContentResolver resolver = activity.getContentResolver();
            // The id is bound as a selection argument, so the query matches at most the single row
            // with that _ID.
            final String where = MediaStore.Audio.Media._ID + "=?";

            final String[] selectionArgs = {
                    String.valueOf(songId)
            };
            final Cursor aSongCursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    cursorCols, where, selectionArgs, null);
            if (aSongCursor != null) {
                final int pathcol = aSongCursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA);

                final int titlecol = aSongCursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE);
                final int naamecol = aSongCursor
                        .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                final int artistcol = aSongCursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST);
                final int durationcol = aSongCursor
                        .getColumnIndex(MediaStore.Audio.Media.DURATION);
                final int sizecol = aSongCursor
                        .getColumnIndex(MediaStore.Audio.Media.SIZE);
                final int mAlbumNamecol = aSongCursor.getColumnIndex(
                        MediaStore.Audio.Media.ALBUM);
                final int mTrackNumcol = aSongCursor.getColumnIndex(
                        MediaStore.Audio.Media.TRACK);
                final int mYearcol = aSongCursor.getColumnIndex(
                        MediaStore.Audio.Media.YEAR);
                final int mDateAddedcol = aSongCursor.getColumnIndex(
                        MediaStore.Audio.Media.DATE_ADDED);
                final int mDateModifiedcol = aSongCursor.getColumnIndex(
                        MediaStore.Audio.Media.DATE_MODIFIED);
                final int mMimeTypecol = aSongCursor.getColumnIndex(
                        MediaStore.Audio.Media.MIME_TYPE);

                try {
                // If no row matches, the method returns with every field left unset; the finally
                // block still closes the cursor.
                if (!aSongCursor.moveToFirst()) return;
                dateAdded = PlayerUtils.formatDate(aSongCursor.getLong(mDateAddedcol));
                dateModified = PlayerUtils.formatDate(aSongCursor.getLong(mDateModifiedcol));
                long chkdur = aSongCursor.getLong(durationcol);
                String time = PlayerUtils.formatDuration(chkdur);
                // Stored as a float so the divisions below keep fractions. For 3,000,000 bytes,
                // 3000000 / 1048576 formats as "2.86" and 3000000 / 1024 as "2929.69", which gives
                // "2.86 MB (2929.69 KB)".
                float size_ = aSongCursor.getLong(sizecol);
                DecimalFormat df = new DecimalFormat("#.##");
                fileSize = df.format(size_ / (1024 * 1024));
                String s1 = df.format(size_ / 1024);

                filePath = aSongCursor.getString(pathcol);
                displayName = aSongCursor.getString(naamecol);
                // MediaStore gives the duration in milliseconds, so the value is divided by 1000
                // for the seconds in brackets; for example, 215000 ms shows as "215 sec".
                duration = time + " min (" + chkdur / 1000 + " sec)";

                fileSize = fileSize + " MB (" + s1 + " KB)";
                mimeType = aSongCursor.getString(mMimeTypecol);
                title = aSongCursor.getString(titlecol);

                // Any failure while reading the file is only logged. Fields not yet set keep their
                // earlier values, and the MediaStore title stays in place.
                try {
                    info = new StringBuilder();

                    // Reads the file named by the MediaStore DATA column and parses its header and
                    // tag.
                    AudioFile f = AudioFileIO.read(new File(filePath));

                    appendFileInfo(f);

                    Tag tags = f.getTag();


                    // If the file has no tag, tags is null and each getFirst below throws. Each of
                    // these catch blocks then sets its field to empty, and the MediaStore fallback
                    // after it applies where there is one.
                    try {
                        // On this path the tag title replaces the MediaStore title, even when the
                        // tag title is empty.
                        title = tags.getFirst(FieldKey.TITLE);

                        if (title.isEmpty()) {
                            title = "";
                        }
                    } catch (Exception e) {
                        title = "";
                    }

                    try {
                        artist = tags.getFirst(FieldKey.ARTIST);

                        if (artist.isEmpty()) artist = "";
                    } catch (Exception e) {
                        artist = "";
                    }

                    // Fall back to the MediaStore value when the tag has none
                    if (artist.isEmpty()) {
                        artist = aSongCursor.getString(artistcol);
                        // The literal "<unknown>" from MediaStore is replaced with the localized
                        // unknown-artist string.
                        if (artist.equals("<unknown>")) {
                            artist = activity.getString(R.string.unknown_artist_name);
                        }
                    }

                    try {
                        album = tags.getFirst(FieldKey.ALBUM);

                        if (album.isEmpty()) album = "";
                    } catch (Exception e) {
                        album = "";
                    }

                    if (album.isEmpty()) {
                        album = aSongCursor.getString(mAlbumNamecol);
                        // The same "<unknown>" replacement as for the artist, using the localized
                        // unknown-album string.
                        if (album.equals("<unknown>")) {
                            album = activity.getString(R.string.unknown_album_name);
                        }
                    }

                    try {
                        genre = tags.getFirst(FieldKey.GENRE);

                        if (genre.isEmpty()) genre = "";
                    } catch (Exception e) {
                        genre = "";
                    }
                    try {
                        year = tags.getFirst(FieldKey.YEAR);

                        if (year.isEmpty()) year = "";
                    } catch (Exception e) {
                        year = "";
                    }

                    if (year.isEmpty()) year = aSongCursor.getString(mYearcol);

                    try {
                        trackNumber = tags.getFirst(FieldKey.TRACK);

                        if (trackNumber.isEmpty()) trackNumber = "";
                    } catch (Exception e) {
                        trackNumber = "";
                    }

                    if (trackNumber.isEmpty()) {
                        trackNumber = aSongCursor.getString(mTrackNumcol);
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                } finally {
                    // Runs on every path, so the cursor is always closed.
                    aSongCursor.close();
                }
            }

    }

    /**
     * Appends one "Name: value" line per property to info. The Sampling line comes last and has no
     * trailing newline. The MPEG version, layer and encoder lines appear only for paths ending in
     * ".mp3".
     */
    private void appendFileInfo(AudioFile f)
    {
        AudioHeader audioHeader = f.getAudioHeader();
        info.append("Type: " + audioHeader.getEncodingType() + "\n");

        // The extension check, made case-insensitive by lowercasing, decides whether the cast
        // below is attempted. That cast relies on AudioFileIO returning an MP3File for such files.
        if(filePath.toLowerCase(Locale.getDefault()).endsWith(".mp3"))
        {
            MP3File mp3File = (MP3File) f;
            MP3AudioHeader mp3Header = mp3File.getMP3AudioHeader();
            String version = mp3Header.getMpegVersion();
            String layer = mp3Header.getMpegLayer();

            info.append("Version: " + version + "\n");
            info.append("Layer: " + layer + "\n");
            info.append("Encoder: " + mp3Header.getEncoder() + "\n");
        }

        info.append("Bitrate: " + audioHeader.getBitRate() + " kbps" + "\n");
        info.append("Channel: " + audioHeader.getChannels() + "\n");
        info.append("Sampling: " + audioHeader.getSampleRate() + " Hz");
    }

    /**
     * Cancels the AlertDialog captured when the button was set up; the interface and button
     * arguments from the click are not consulted.
     */
    private static void cancelDialog(final AlertDialog dialog,
                                     final DialogInterface dialog1, final int which) {

        dialog.cancel();

    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // State is non-null only when the fragment is being recreated. Restoring the ids here lets
        // onCreateDialog query the same song and album as before.
        if (state != null) {
            songId = state.getLong("songId");
            albumId = state.getLong("albumId");
        }
    }
}
