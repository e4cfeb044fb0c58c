/*
 * Applies TagLoader's batch results on the UI thread. It shows the chosen artist and album
 * artwork, and for each of album, artist, track and year shared by every song, it ticks the
 * checkbox and pre-fills the input.
 */
package com.evnelio.app.mp3cscp.tageditor;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.FileAccess;

import java.io.File;

class TagLoadUiUpdater implements Runnable {

    final TagLoader loader;
    final File artistFile;
    final File albumFile;

    TagLoadUiUpdater(TagLoader loader, File artistFile,
                     File albumFile) {
        this.loader = loader;
        this.artistFile = artistFile;
        this.albumFile = albumFile;
    }

    @Override
    public void run() {
        loader.activity.showArtistArt(artistFile);
        loader.activity.showAlbumArt(albumFile);

        if (loader.allSameAlbum) {
            loader.activity.albumCheck.setChecked(true);
            loader.activity.findViewById(R.id.album_text_input).setEnabled(true);
            loader.activity.albumInput.setText(loader.firstAlbum);
            // originalAlbum and originalArtist are what the save step compares the final text with
            // before moving staged artwork to its backup path.
            loader.activity.originalAlbum = loader.firstAlbum;
        }

        if (loader.allSameArtist) {
            loader.activity.artistCheck.setChecked(true);
            loader.activity.findViewById(R.id.artist_text_input).setEnabled(true);
            loader.activity.artistInput.setText(loader.firstArtist);
            loader.activity.originalArtist = loader.firstArtist;
        }

        if (loader.allSameTrack) {
            loader.activity.trackCheck.setChecked(true);
            // A shared value of 0 is shown as an empty field.
            loader.activity.trackInput.setText(loader.firstTrack > 0 ? String.valueOf(loader.firstTrack) : "");
        }

        if (loader.allSameYear) {
            loader.activity.yearCheck.setChecked(true);
            loader.activity.yearInput.setText(loader.firstYear > 0 ? String.valueOf(loader.firstYear) : "");
        }

        // Asks for storage access when a probed file failed the write check; the result arrives in
        // the activity's storageAccessLauncher callback.
        if (!loader.canWriteAll) {
            FileAccess.requestStorageAccess(
                    loader.activity,
                    loader.activity.storageAccessLauncher);
        }
    }

}
