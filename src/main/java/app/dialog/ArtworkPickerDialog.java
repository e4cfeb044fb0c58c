/*
 * Offers ways to set or replace the artwork image stored at artworkSavePath, in one of two modes
 * chosen by dialogType: 102 shows a grid of candidate images to copy from, and any other value
 * shows a menu of actions. The menu can open an editor, download the first web search hit in the
 * background, open a second instance in grid mode, start a fetcher activity, pick from the gallery
 * through a launcher owned by the host activity, or delete the file. The setters must be called
 * before show. All settings are saved in the instance state and restored in onCreate, which also
 * captures the host activity the other methods use. Successful changes are announced with
 * broadcasts.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import app.adapter.AlertListAdapter;
import app.discogs.DiscogsSearch;
import artwork.ArtworkAdapter;
import table.ColumnTable;

import com.evnelio.app.mp3cscp.EPlayerMainActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.artfetcher.ArtFetcherActivity;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.tageditor.TagEditorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArtworkPickerDialog extends BaseDialog {
    private static final String TAG = "ArtworkPickerDialog";

    /**
     * Held per instance and set in onCreate. Callbacks check it for null before use.
     */
    private FragmentActivity activity;
    /**
     * 102 selects the grid picker; 101 hides the automatic download and clear entries from the
     * menu; any other value shows the full menu.
     */
    private int dialogType;

    private String artworkSavePath;
    private String query = "";
    private String title = "";
    private ArrayList artworkList;
    /**
     * Chooses the search in downloadArtwork: 2 or 12 search the query as an album, and any other
     * value searches the title as an artist.
     */
    private int type;

    private void openArtworkEditor() {
        AlbumArtCache.openEditorForPath(activity,
                artworkSavePath,
                artworkSavePath);
    }

    private void openArtFetcher() {
        if (activity == null) {
            return;
        }

        // The extras use the same keys as this fragment's saved state.
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        bundle.putString("title", title);
        bundle.putString("artworkSavePath", artworkSavePath);

        Intent intent = new Intent(activity, ArtFetcherActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens a second instance in grid mode (102) with the same settings, then dismisses this
     * one. Does nothing when the list is empty. artworkList must be non-null here, since isEmpty
     * is called on it directly.
     */
    private void pickFromArtworkList() {
        if (!artworkList.isEmpty()) {
            ArtworkPickerDialog artworkPickerDialog = new ArtworkPickerDialog();
            artworkPickerDialog.setArtworkType(type);
            artworkPickerDialog.setArtworkSavePath(artworkSavePath);
            artworkPickerDialog.setArtworkTitle(title);
            artworkPickerDialog.setQuery(query);
            artworkPickerDialog.setDialogType(102);
            artworkPickerDialog.setArtworkList(artworkList);
            artworkPickerDialog.show(activity.getSupportFragmentManager(), "PickFromListArtworkPickerFragment");

            dismiss();
        }
    }

    private Dialog createArtworkGridDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity, R.style.EPlayer_AlertDialog);

        final View artworkGridView = activity.getLayoutInflater().inflate(R.layout.alertdialog_grid, null, false);
        final GridView gridView = artworkGridView.findViewById(R.id.grid);
        // The confirm handler treats each entry returned by getUrl as a local file path, passing
        // it to new File for the copy.
        final ArtworkAdapter adapter = new ArtworkAdapter(activity);
        adapter.setSaveAsFile(true);
        adapter.setImageUrls(artworkList);
        // Preselects the first image, so confirming without a tap copies entry 0.
        adapter.setSelectedPosition(0);

        gridView.setAdapter(adapter);

        builder.setTitle(activity.getString(R.string.select));

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int position = adapter.getSelectedPosition();
                String url = adapter.getUrl(position);

                String tempPath = artworkSavePath;
                // Strips the temporary suffix to get the final path: a path of "cover" followed by
                // TEMP_SUFFIX is saved to "cover", while a path without the suffix is used as is.
                String savePath = artworkSavePath.endsWith(AlbumArtCache.TEMP_SUFFIX) ? tempPath.substring(0, tempPath.lastIndexOf(AlbumArtCache.TEMP_SUFFIX)) : tempPath;
                AlbumArtCache.copyFile(new File(url), new File(savePath));
                // The temporary source is removed after the copy unless it also ends with
                // progressName, in which case it is kept.
                if (artworkSavePath.endsWith(AlbumArtCache.TEMP_SUFFIX) && !artworkSavePath.endsWith(AlbumArtCache.progressName)) {
                    new File(artworkSavePath).delete();
                }

                activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.imageloderreload"));
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection lives only in the adapter; the redraw shows the newly chosen tile.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });

        builder.setView(artworkGridView);

        return builder.create();
    }

    private void showMobileNetworkWarning() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity, R.style.EPlayer_AlertDialog);
        builder.setIcon(R.drawable.vd_alert);
        builder.setTitle(activity.getString(R.string.mobileNetwork));
        builder.setMessage(activity.getString(R.string.mobileNetwork_summary));
        builder.setPositiveButton(R.string.download_anyway, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the same background download as the menu entry, skipping the Wi-Fi-only
                // check that led to this warning.
                downloadArtwork();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        builder.show();
    }

    private void downloadArtwork() {
        // runInBackground searches and downloads off the main thread and fills message on failure;
        // onResult then either broadcasts a reload or shows that message.
        PlayerUtils.CallbackTask task = new PlayerUtils.CallbackTask(new PlayerUtils.TaskCallback2() {
            private String artworkUrl;
            private String message = "";

            @Override
            public void onBegin() {

            }

            @Override
            public Boolean runInBackground(Object... params) {
                if (activity == null) {
                    return false;
                }

                List<String> searchItems;
                if (type == 2 || type == 12) {
                    searchItems = DiscogsSearch.search(activity, query, "album", 1);

                } else {
                    searchItems = DiscogsSearch.search(activity, title, "artist", 1);
                }
                // Only the first hit is used; with no hits artworkUrl stays null and the
                // no-artwork message is reported.
                if (!searchItems.isEmpty()) {
                    artworkUrl = searchItems.get(0);
                }
                if (!TextUtils.isEmpty(artworkUrl)) {
                    // Writes straight to artworkSavePath, even when that path carries the
                    // temporary suffix.
                    if (AlbumArtCache.downloadImage(activity, artworkUrl, artworkSavePath)) {
                        message = activity.getString(R.string.change_artwork_success);
                        return true;
                    }
                    message = activity.getString(R.string.change_artwork_failed);
                    return false;

                } else {
                    message = activity.getString(R.string.no_artwork_found);
                    return false;
                }
            }

            @Override
            public void onResult(Object result) {
                if (activity == null) {
                    return;
                }

                if (result instanceof Boolean && (Boolean) result) {
                    activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.imageloderreload"));

                } else {
                    PlayerUtils.toastOnUiThread(activity, message);
                }
            }
        });
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    private void clearArtwork() {
        // The file is deleted before the host check, so a detached fragment still clears it but
        // shows no toast and sends no broadcast.
        boolean success = AlbumArtCache.deleteWithMarker(artworkSavePath);
        if (activity == null) {
            return;
        }
        if (success) {
            PlayerUtils.toastOnUiThread(activity, getString(R.string.artwork_cleared));
            // Uses a different broadcast action from the reload sent after a download or a grid
            // pick.
            activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.dataset.changed"));
        }
    }

    public void setArtworkList(ArrayList artworkList) {
        this.artworkList = artworkList;
    }

    public void setArtworkSavePath(String artworkSavePath) {
        this.artworkSavePath = artworkSavePath;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setArtworkTitle(String title) {
        this.title = title;
    }

    public void setArtworkType(int type) {
        this.type = type;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("dialogType", dialogType);
        outState.putInt("type", type);
        outState.putString("artworkSavePath", artworkSavePath);
        outState.putString("query", query);
        outState.putString("title", title);
        // Held as a raw list but saved as a string list, so entries are expected to be strings to
        // survive recreation.
        outState.putStringArrayList("artworkList", artworkList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any value other than 102, including the default 0, builds the action menu.
        if (dialogType == 102) {
            return createArtworkGridDialog();

        } else {
            return createManageArtworkDialog();
        }
    }

    public AlertDialog createManageArtworkDialog() {
        // With no host activity no dialog is built and null is returned.
        if (activity == null) {
            return null;
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity, R.style.EPlayer_AlertDialog);
        builder.setTitle(R.string.manage_artwork);

        ColumnTable columnTable = new ColumnTable();
        File artworkFile = new File(artworkSavePath);
        // Edit appears only for an existing file whose path lacks the temporary suffix.
        if (artworkFile.exists() && !artworkSavePath.endsWith(AlbumArtCache.TEMP_SUFFIX)) {
            // The third argument matches the ids that the click handler reads back through
            // getModelId and dispatches on below.
            columnTable.add(getString(R.string.edit), -1, 80);
        }
        if (dialogType != 101) {
            columnTable.add(getString(R.string.manage_artwork_auto), -1, 18);
        }
        // The list entry requires a non-null, non-empty candidate list, which pickFromArtworkList
        // also relies on.
        if (artworkList != null && !artworkList.isEmpty()) {
            columnTable.add(getString(R.string.manage_artwork_list), -1, 79);
        }
        columnTable.add(getString(R.string.manage_artwork_internet), -1, 25);
        columnTable.add(getString(R.string.manage_artwork_gallery), -1, 20);
        if (dialogType != 101) {
            columnTable.add(getString(R.string.clear), -1, 11);
        }

        final AlertListAdapter adapter = new AlertListAdapter(activity, columnTable, 2);
        adapter.setLayoutRes(R.layout.custom_alert_item_without_icon);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int id = adapter.getModelId(which);
                // Automatic download honours the Wi-Fi-only preference
                if ((id == 18) && PreferenceUtils.getBoolean(activity, activity.getString(R.string.artwork_download_wifi_only_key), false)
                        && !PlayerUtils.hasWifiNetwork(activity)) {
                    // With Wi-Fi-only set and no Wi-Fi, no connection gives a toast, a mobile
                    // connection asks for confirmation, and any other state does nothing; the
                    // return skips the switch in every case.
                    if (!PlayerUtils.isNetworkConnected(activity)) {
                        PlayerUtils.toastOnUiThread(activity, getString(R.string.no_network_found));

                    } else if (PlayerUtils.hasMobileNetwork(activity)) {
                        showMobileNetworkWarning();
                    }
                    return;
                }

                switch (id) {
                    case 11:
                        clearArtwork();
                        break;

                    case 79:
                        pickFromArtworkList();
                        break;

                    case 18:
                        downloadArtwork();
                        break;

                    case 25:
                        openArtFetcher();
                        break;

                    case 20:
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");

                        // The save path is handed to the host before launching, since the picker
                        // result arrives in the host's launcher and not here; hosts of other types
                        // get no picker.
                        if (activity instanceof EPlayerMainActivity) {
                            EPlayerMainActivity mainActivity = ((EPlayerMainActivity) activity);
                            mainActivity.artworkSavePath = artworkSavePath;
                            mainActivity.imagePickerLauncher.launch(intent);

                        } else if (activity instanceof TagEditorActivity) {
                            TagEditorActivity tagEditorActivity = ((TagEditorActivity) activity);
                            tagEditorActivity.pendingArtworkPath = artworkSavePath;
                            tagEditorActivity.artworkPickerLauncher.launch(intent);
                        }
                        break;

                    case 80:
                        openArtworkEditor();
                        break;
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before state is restored; the callbacks use this field rather than calling
        // getActivity again.
        activity = getActivity();

        // Restores every value the setters provide, so a recreated instance shows the same mode
        // and targets.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            dialogType = savedInstanceState.getInt("dialogType");
            artworkSavePath = savedInstanceState.getString("artworkSavePath");
            query = savedInstanceState.getString("query");
            title = savedInstanceState.getString("title");
            artworkList = savedInstanceState.getStringArrayList("artworkList");
        }
    }
}
