/*
 * Settings screen for the music library. It covers hidden folders, importing the device's
 * playlists, downloading artwork and removing artwork. Preference clicks are matched by key in
 * onPreferenceTreeClick, and each flow starts there. Playlist import runs through
 * PlaylistImportTask and its dialog listeners, which call showImportResult from worker threads.
 * Artwork removal goes from confirmDeleteArtwork to deleteArtworkFiles, whose worker thread shares
 * stopRequested with the Stop button. Preference changes are turned into broadcasts while the
 * listener registered in onActivityCreated is active, and onDestroyView unregisters it.
 */
package app.settingsui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.settings.ArtworkServiceConnection;
import app.settings.BaseSettingsFragment;
import app.settings.HiddenFoldersDialog;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.services.ArtworkHandlerService;

import java.io.File;

public class MusicBrowserSettingsFragment extends BaseSettingsFragment
     implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final String logTag = MusicBrowserSettingsFragment.class.getSimpleName();
    private HiddenFoldersDialog folderHider;
    private ArtworkServiceConnection artworkServiceConnection;
    /**
     * Written by the Stop button on the UI thread and read by the delete worker before each file.
     * deleteArtworkFiles resets it at the start of every run.
     */
    private boolean stopRequested = false;

    /**
     * Unregisters the listener that onActivityCreated registers, with the same null check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity.setTitle(R.string.settings_music_folder);
        activity.setLogoImage(R.drawable.vd_folder_settings);

        // Both helpers are created here and used later by onPreferenceTreeClick and
        // startArtworkService.
        folderHider = new HiddenFoldersDialog(activity);

        artworkServiceConnection = new ArtworkServiceConnection(activity);

        // getSharedPreferences can return null, so registration is skipped in that case, matching
        // the check in onDestroyView.
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_music_browser, rootKey);

        // On Android 12 and later, the hide-recordings checkbox is built in code rather than in
        // the XML. It defaults to checked, and order 20 places it among the category's other
        // entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Preference deleteRecordings = new CheckBoxPreference(getActivity());
            deleteRecordings.setIcon(R.drawable.vd_genre);
            deleteRecordings.setTitle(R.string.settings_hide_recordings_title);
            deleteRecordings.setSummary(R.string.settings_hide_recordings_summary);
            deleteRecordings.setKey(getString(R.string.hide_recordings_key));
            deleteRecordings.setDefaultValue(true);
            deleteRecordings.setOrder(20);

            PreferenceCategory category = (PreferenceCategory) getPreferenceScreen()
                    .findPreference(getString(R.string.hide_items_header_key));// Get the category
            // If the XML has no category with this key, the checkbox is built but never shown.
            if (category != null) {
                category.addPreference(deleteRecordings);// Add preference to given category
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        // True is returned for every preference, including null or unmatched keys, so each click
        // counts as handled here.
        if (key == null) return true;

        if (key.equals(getString(R.string.edit_hide_folder_key))) {
            folderHider.loadHiddenFolders();
        }
        else if (key.equals(getString(R.string.import_android_playlist_key))) {
            //get all play lists form android database and let user select which one to import in eplayer
            importPlaylists();
        }
        else if (key.equals(getString(R.string.artwork_album_grab_key))) {
            downloadArtwork(ArtworkHandlerService.albumArtDownloadAction);
        }
        else if (key.equals(getString(R.string.artwork_artist_grab_key))) {
            downloadArtwork(ArtworkHandlerService.artistArtDownloadAction);
        }
        else if (key.equals(getString(R.string.artwork_album_remove_key))) {
            // Each kind of artwork has its own cache directory, and only that directory's files
            // are offered for deletion.
            confirmDeleteArtwork(AlbumArtCache.getAlbumDir(activity));
        }
        else if (key.equals(getString(R.string.artwork_artist_remove_key))) {
            confirmDeleteArtwork(AlbumArtCache.getArtistDir(activity));
        }
        else if (key.equals(getString(R.string.artwork_genre_remove_key))) {
            confirmDeleteArtwork(AlbumArtCache.getGenreDir(activity));
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A null key, which Android passes when the preferences are cleared, is ignored.
        if (key == null) return;

        // Each artwork toggle sends its own broadcast action. The four hide toggles share the
        // reload action, and any other key sends nothing.
        if (key.equals(getString(R.string.artwork_notification_key))) {
            activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.player.musicservicecommand.notification.update"));
        }
        else if (key.equals(getString(R.string.artwork_now_playing_key))) {
            activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.player.metachanged"));
        }
        else if (key.equals(getString(R.string.artwork_player_key))) {
            activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.artwork.change"));
        }
        else if (key.equals(getString(R.string.hide_notification_key)) ||
                key.equals(getString(R.string.hide_alarm_key)) ||
                key.equals(getString(R.string.hide_ringone_key)) ||
                key.equals(getString(R.string.hide_recordings_key))) {
            activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.reload"));
        }
    }

    /**
     * Builds the dialog but does not show it. PlaylistImportTask queries MediaStore on a new
     * thread, fills the list and buttons, and then shows the dialog on the UI thread. If no
     * playlist is found, it reports zero through showImportResult instead.
     */
    private void importPlaylists() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.settings_import_android_playlist);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_with_message_list, null);
        TextView messageView = view.findViewById(R.id.message);
        ListView listView = view.findViewById(R.id.list);
        // The shared layout holds both a message and a list, and only the list is used for the
        // playlist choice.
        messageView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        new Thread(new PlaylistImportTask(this, listView, builder, view)).start();
    }

    /**
     * Called from worker threads, so both toasts go through toastOnUiThread. Example: a count of 3
     * gives the imported message with 3 and a reload broadcast, while 0 or less gives the
     * nothing-imported toast.
     */
    final void showImportResult(int count) {
        if (count > 0) {
            PlayerUtils.toastOnUiThread(activity,
                    activity.getString(R.string.all_playlist_imported, count));

            activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.reload"));
        } else {
            PlayerUtils.toastOnUiThread(activity,
                    activity.getString(R.string.no_playlist_to_imported));
        }
    }

    /**
     * Each case ends in at most one message or dialog. A missing directory gives the no-artwork
     * toast. A path that exists but is not a directory falls through silently. An empty or
     * unreadable listing also gives the no-artwork toast, because listFiles returns null when it
     * cannot list.
     */
    private void confirmDeleteArtwork(final File dir) {
        if (!dir.exists()) {
            PlayerUtils.toastOnUiThread(activity, getString(R.string.no_artwork_found));
            return;
        }

        if (dir.exists() && dir.isDirectory()) {
            // The listing is taken once. Confirm deletes exactly this array, even if the directory
            // changes while the dialog is open.
            final File[] files =  dir.listFiles();
            if (files == null || files.length == 0) {
                PlayerUtils.toastOnUiThread(activity, getString(R.string.no_artwork_found));
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.delete);
            builder.setIcon(R.drawable.vd_delete);
            builder.setMessage(R.string.delete_all_artwork);
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteArtworkFiles(files);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Needs a non-empty array because files[0] is read below; confirmDeleteArtwork guarantees this
     * before calling.
     */
    private void deleteArtworkFiles(final File[] files) {
        // Reset so that a Stop pressed in an earlier run does not end this one at once.
        stopRequested = false;

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.view_progress_delete, null);

        final TextView currentItemText = view.findViewById(R.id.dialog_current_item_text);
        final ProgressBar progressBar = view.findViewById(R.id.progress);
        final TextView percentageText = view.findViewById(R.id.dialog_progress_percentage);
        final TextView countText = view.findViewById(R.id.dialog_progress_current_max);
        final TextView successText = view.findViewById(R.id.dialog_delete_success);
        final TextView failedText = view.findViewById(R.id.dialog_delete_failed);

        final int total = files.length;
        progressBar.setMax(100);
        progressBar.setProgress(0);
        percentageText.setText("0%");
        countText.setText(0 + "/" + total);
        currentItemText.setText(files[0].getName());
        successText.setText("0");
        failedText.setText("0");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setTitle(R.string.deleting);
        builder.setIcon(R.drawable.vd_delete);
        // AlertDialog buttons dismiss the dialog by default. Stop therefore closes it and sets the
        // flag, and the worker skips every file after the one it is handling.
        builder.setNegativeButton(getString(R.string.stop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                stopRequested = true;
            }
        });
        // show() both creates and displays the dialog. The returned reference lets the worker
        // dismiss it when the loop ends.
        final AlertDialog progressDialog = builder.show();

        new Thread(new Runnable() {
            public void run() {
                try {
                    int successCount = 0;
                    int failedCount = 0;
                    int count = 0;

                    // Entries that are not plain files, such as subdirectories, are neither
                    // deleted nor counted as success or failure. They still advance the progress.
                    for (File file : files) {
                        if (stopRequested) {
                            break;
                        }

                        if (file.isFile()) {
                            try {
                                String path = file.getAbsolutePath();
                                // Paths ending in the temp suffix or the progress name count as
                                // success without being deleted, because the || stops before
                                // deleteWithMarker runs.
                                if (path.endsWith(AlbumArtCache.TEMP_SUFFIX) ||
                                        path.endsWith(AlbumArtCache.progressName) ||
                                        AlbumArtCache.deleteWithMarker(path)) {
                                    successCount++;
                                } else {
                                    failedCount++;
                                }
                            } catch (Exception ex) {
                                DebugLog.logException(ex);
                                failedCount++;
                            }
                        }

                        try {
                            // Pauses 50 ms per entry, so 100 entries take at least 5 seconds. An
                            // interrupt is only logged.
                            Thread.sleep(50);
                        } catch (Exception ex) {
                            DebugLog.logException(ex);
                        }

                        // count is the zero-based index of this entry. Example with total 5: the
                        // first file gives 0/4*100 = 0% and "1/5", and the fifth gives 4/4*100 =
                        // 100% and "5/5". A single file shows 100% at once.
                        float progressValue = total > 1 ? ((float) count / (total - 1)) * 100 : 100;
                        final int progress = (int) progressValue;
                        count++;
                        final String percentage = progress + "%";
                        final String current = count + "/" + total;
                        // The counters are copied into final locals because the UI Runnable may
                        // run after the loop has changed them.
                        final int successSnapshot = successCount;
                        final int failedSnapshot = failedCount;

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setProgress(progress);
                                percentageText.setText(percentage);
                                countText.setText(current);
                                currentItemText.setText(file.getName());
                                successText.setText(String.valueOf(successSnapshot));
                                failedText.setText(String.valueOf(failedSnapshot));
                            }
                        });

                    }

                    // Runs whether the loop finished or was stopped. It posts the completion toast
                    // and dismisses the progress dialog.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PlayerUtils.toastOnUiThread(activity, activity.getString(R.string.process_complete));
                            progressDialog.dismiss();
                        }
                    });

                } catch (Exception ex) {
                    DebugLog.logException(ex);
                }
            }
        }).start();
    }

    /**
     * With no network, a toast is shown. With Wi-Fi-only off, the service starts on any
     * connection. With it on, Wi-Fi starts the service, a mobile-only connection asks for
     * confirmation first, and no usable network gives the toast.
     */
    private void downloadArtwork(String action) {
        if (!PlayerUtils.isNetworkConnected(activity)) {
            PlayerUtils.toastOnUiThread(activity, getString(R.string.no_network_found));
            return;
        }

        // The Wi-Fi-only preference defaults to false when it has never been set.
        boolean isWifiOnly = PreferenceUtils.getBoolean(activity,
                activity.getString(R.string.artwork_download_wifi_only_key), false);
        if (isWifiOnly) {
            if (!PlayerUtils.hasWifiNetwork(activity)) {
                if (PlayerUtils.hasMobileNetwork(activity)) {
                    confirmMobileDownload(action);
                } else {
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.no_network_found));
                }
            } else {
                startArtworkService(action);
            }
        } else {
            startArtworkService(action);
        }
    }

    /**
     * Only Download anyway starts the service; Cancel closes the dialog without doing anything.
     */
    private void confirmMobileDownload(final String action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.EPlayer_AlertDialog);
        builder.setIcon(R.drawable.vd_alert);
        builder.setTitle(activity.getString(R.string.mobileNetwork));
        builder.setMessage(activity.getString(R.string.mobileNetwork_summary));

        builder.setPositiveButton(R.string.download_anyway, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startArtworkService(action);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void startArtworkService(String action) {
        // A new request is started only when no service is bound or the bound one is not
        // downloading, so a request made during a running download is dropped.
        if (!artworkServiceConnection.isBound || !artworkServiceConnection.service.downloading) {
            ComponentName service = new ComponentName(activity, ArtworkHandlerService.class);
            Intent intent = new Intent(action);
            // The explicit component targets ArtworkHandlerService. The action tells it whether to
            // fetch album or artist art.
            intent.putExtra("isShowMessage", true);
            intent.setComponent(service);
            artworkServiceConnection.bindArtworkService(intent, null);
        }
    }
}
