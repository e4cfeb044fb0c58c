/*
 * Runs on a worker thread for batch edits. It queries MediaStore once for all selected ids,
 * ordered by _id. For each row it adds a selection-helper row, gathers distinct cached artwork
 * files, tracks whether artist, album, track and year match the first row, and probes write access
 * on a bounded number of supported files. Results land in its own fields and in activity fields.
 * The UI thread then receives TagLoadUiUpdater, only when rows were found, followed by
 * LoadCompleteRunnable.
 */
package com.evnelio.app.mp3cscp.tageditor;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.FileAccess;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

import java.io.File;

class TagLoader implements Runnable {

    final TagEditorActivity activity;

    /**
     * Each flag starts true and is cleared by the first row that differs from row 0. canWriteAll
     * is cleared by the first probed file that fails the access check, which also stops further
     * probing.
     */
    boolean canWriteAll, allSameArtist, allSameAlbum,
            allSameTrack, allSameYear;

    /**
     * Values from row 0, the reference every later row is compared with.
     */
    String firstArtist, firstAlbum;
    int firstTrack, firstYear;

    TagLoader(TagEditorActivity activity) {
        this.activity = activity;
        this.canWriteAll = true;
        this.firstArtist = "";
        this.firstAlbum = "";
        this.firstTrack = 0;
        this.firstYear = 0;

        this.allSameArtist = true;
        this.allSameAlbum = true;
        this.allSameTrack = true;
        this.allSameYear = true;
    }

    @Override
    public void run() {

        //converting long array into comma separated ids' string
        StringBuilder builder = new StringBuilder("(");

        for (long editId : activity.selectedIds) {
            builder.append(editId).append(",");
        }

        builder.deleteCharAt(builder.length() - 1);
        String ids = builder.append(")").toString();

        String artist = "";
        String album = "";

        String query = "_id IN " + ids;
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // The ids are longs inlined into the selection, so no selection arguments are passed.
        Cursor cursor = activity.getContentResolver().query(
                uri,
                new String[]{
                        "_id", "_data", "title", "artist",
                        "artist_id", "album", "album_id",
                        "track", "year"
                },
                query,
                null,
                MediaStore.Audio.Media._ID);

        // A null cursor still posts the completion runnable so the form and buttons become usable.
        if (cursor == null) {
            activity.runOnUiThread(new LoadCompleteRunnable(this));
            return;
        }

        // The finally block closes the cursor even if a row throws. With zero rows, nothing is
        // posted except the completion runnable below.
        try {
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            final int idColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            final int dataColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            final int titleColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            final int artistColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            final int artistIdColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
            final int albumColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            final int albumIdColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            final int trackColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.TRACK);
            final int yearColumn =
                    cursor.getColumnIndex(MediaStore.Audio.Media.YEAR);

            String albumItemPath = "";
            String artistItemPath = "";

            File albumArtwork, artistArtwork;
            String albumArtworkPath, artistArtworkPath;

            int size = cursor.getCount();
            int duplicateIndexesChecked = 0;

            for (int i = 0; i < size; i += 1) {
                cursor.moveToPosition(i);

                String path = cursor.getString(dataColumn);
                artist = cursor.getString(artistColumn);
                album = cursor.getString(albumColumn);
                // activity.artistId and albumId are overwritten on every row, so after the loop
                // they hold the last row's ids, which the all-same branches below use for artwork.
                activity.artistId = cursor.getLong(artistIdColumn);
                activity.albumId = cursor.getLong(albumIdColumn);
                // One entry per row, duplicates included; it is reduced to unique ids below only
                // when every row shares the album name.
                activity.albumIds.add(Long.valueOf(activity.albumId));

                int track = cursor.getInt(trackColumn);
                int year = cursor.getInt(yearColumn);

                if (i == 0) {
                    this.firstArtist = artist;
                    this.firstAlbum = album;
                    this.firstTrack = track;
                    this.firstYear = year;
                }

                if (this.allSameArtist) {
                    if (!artist.equals(this.firstArtist)) {
                        this.allSameArtist = false;
                    }
                }

                if (this.allSameAlbum) {
                    if (!album.equals(this.firstAlbum)) {
                        this.allSameAlbum = false;
                    }
                }

                if (this.allSameTrack) {
                    if (track != this.firstTrack) {
                        this.allSameTrack = false;
                    }
                }

                if (this.allSameYear) {
                    if (year != this.firstYear) {
                        this.allSameYear = false;
                    }
                }

                albumArtwork =
                        AlbumArtCache.getAlbumFile(activity, activity.albumId);

                albumArtworkPath = albumArtwork.getAbsolutePath();

                // Only artwork files that exist, are not already listed and don't end with
                // TEMP_SUFFIX are kept for the picker. The first one kept becomes the fallback
                // shown when the rows disagree.
                if (albumArtwork.exists()
                        && !activity.albumArtworkFiles.contains(albumArtworkPath)
                        && !albumArtworkPath.endsWith(AlbumArtCache.TEMP_SUFFIX)) {
                    activity.albumArtworkFiles.add(albumArtworkPath);

                    if (TextUtils.isEmpty(albumItemPath)) {
                        albumItemPath = albumArtworkPath;
                    }
                }

                artistArtwork =
                        AlbumArtCache.getArtistFile(activity, activity.artistId);

                artistArtworkPath = artistArtwork.getAbsolutePath();

                if (artistArtwork.exists()
                        && !activity.artistArtworkFiles.contains(artistArtworkPath)
                        && !artistArtworkPath.endsWith(AlbumArtCache.TEMP_SUFFIX)) {
                    activity.artistArtworkFiles.add(artistArtworkPath);
                    if (TextUtils.isEmpty(artistItemPath)) {
                        artistItemPath = artistArtworkPath;
                    }
                }

                // Probing stops once canWriteAll is false. It is also limited to the first 51
                // supported files, since the counter is checked at values 0 through 50 before it
                // is incremented.
                if (duplicateIndexesChecked <= 50
                        && this.canWriteAll
                        && activity.isSupportedFormat(path)) {

                    duplicateIndexesChecked += 1;

                    File file = new File(path);

                    if (!file.canWrite()) {
                        DocumentFile result =
                                FileAccess.requestDocumentFile(activity, path);

                        // A null result or a false canWrite() marks the batch as not fully writable.
                        if (result == null || !result.canWrite()) {
                            this.canWriteAll = false;
                        }
                    }
                }

                // Every row is added, supported or not, with its title, cursor position, _id and
                // path, plus fixed values.
                activity.selectionHelper.addRow(
                        cursor.getString(titleColumn),
                        -1,
                        i,
                        true,
                        false,
                        cursor.getLong(idColumn),
                        path,
                        true);
            }

            File effectiveAlbumArtwork, effectiveArtistArtwork;

            // With one album name for all rows, the artwork shown is the cached file for the last
            // row's album id. albumIds is replaced with its unique ids, so saving copies the
            // staged art once per distinct album.
            if (this.allSameAlbum) {
                effectiveAlbumArtwork =
                        AlbumArtCache.getAlbumFile(activity, activity.albumId);

                activity.albumArtworkBackupPath =
                        effectiveAlbumArtwork.getAbsolutePath();

                long[] ids2 =
                        PlayerUtils.toUniqueIdArray(activity.albumIds);

                activity.albumIds.clear();

                for (long id : ids2) {
                    activity.albumIds.add(Long.valueOf(id));
                }
            } else {
                // When the names differ, the first cached album file found is shown. If none was
                // found, the path is empty and showAlbumArt reports no artwork.
                effectiveAlbumArtwork = new File(albumItemPath);

                activity.albumArtworkBackupPath = albumItemPath;
            }

            if (this.allSameArtist) {
                effectiveArtistArtwork =
                        AlbumArtCache.getArtistFile(activity, activity.artistId);

                activity.artistArtworkBackupPath = effectiveArtistArtwork.getAbsolutePath();
            } else {
                effectiveArtistArtwork = new File(artistItemPath);
                activity.artistArtworkBackupPath = artistItemPath;
            }

            //update in UI thread
            activity.runOnUiThread(
                    new TagLoadUiUpdater(
                            this,
                            effectiveArtistArtwork,
                            effectiveAlbumArtwork
                    ));
        }

        } finally {
            cursor.close();
        }

        activity.runOnUiThread(new LoadCompleteRunnable(this));
    }

}
