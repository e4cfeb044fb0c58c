/*
 * Shows a grid of image search results for query and downloads the image the user taps to
 * artworkSavePath. On a first creation, onActivityCreated starts a background search. After
 * recreation it restores query, searchMethod, the save path and the URL list from the Bundle and
 * does not search again. A tap on a non-empty entry checks the network and asks for confirmation
 * when the Wi-Fi-only preference is on and only mobile data is available. A download that succeeds
 * opens the editor for the saved path and finishes the activity. onViewCreated must set gridView
 * and noResultView before onActivityCreated uses them.
 */
package artwork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.artfetcher.ArtFetcherActivity;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

import search.ImageSearch;

import java.util.ArrayList;

public class ArtworkFragment extends Fragment implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private TextView noResultView;
    private ArtworkAdapter adapter;
    /**
     * Set in onActivityCreated from getActivity; setActivity can also replace it.
     */
    private ArtFetcherActivity activity;

    public String query;
    private String artworkSavePath;
    public String searchMethod;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("query", query);
        outState.putString("searchMethod", searchMethod);
        outState.putString("artworkSavePath", artworkSavePath);
        // This is the adapter's own list, including entries blanked by failed loads, so restored
        // rows keep their not-found state; it is null when no search has filled it.
        ArrayList imageUrls = adapter.getImageUrls();
        outState.putStringArrayList("imagesUrls", imageUrls);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = view.findViewById(R.id.grid);
        noResultView = view.findViewById(R.id.no_result_found);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ArtFetcherActivity) getActivity();
        // This hint is the text shown when a search finds nothing.
        noResultView.setText(R.string.artwork_finding_hint);
        adapter = new ArtworkAdapter(activity);
        gridView.setAdapter(adapter);

        // A saved state means the earlier results are shown again without a new search.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("query");
            searchMethod = savedInstanceState.getString("searchMethod");
            artworkSavePath = savedInstanceState.getString("artworkSavePath");
            ArrayList imageUrls = savedInstanceState.getStringArrayList("imagesUrls");
            // A list that is missing or empty shows the no-result view, just as a fresh search
            // with no hits does.
            if (imageUrls != null && !imageUrls.isEmpty()) {
                adapter.setImageUrls(imageUrls);
                adapter.notifyDataSetChanged();
                showResults(false);
            } else
                showResults(true);
        } else
            fetchImages();
    }

    public void setArtworkSavePath(String artworkSavePath) {
        this.artworkSavePath = artworkSavePath;
    }

    public void setActivity(ArtFetcherActivity activity) {
        this.activity = activity;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setSearchMethod(String method) {
        searchMethod = method;
    }

    public void fetchImages() {
        // The search runs on the thread pool, so that several of these tasks can run at once
        // instead of queueing on the serial executor.
        PlayerUtils.CallbackTask task = new PlayerUtils.CallbackTask(
                new PlayerUtils.TaskCallback2() {
                    private ArrayList results;

                    @Override
                    public void onBegin() {
                        // The grid stays hidden while the search runs; showResults makes it
                        // visible again or shows the no-result view.
                        gridView.setVisibility(View.GONE);
                    }

                    @Override
                    public Object runInBackground(Object... params) {
                        // Asks for up to 20 images. The list goes to onResult through the results
                        // field, not through the return value, which is null.
                        results = ImageSearch.searchImages(
                                activity,
                                query, 20);
                        return null;
                    }

                    @Override
                    public void onResult(Object result) {
                        // A null or empty result shows the no-result view instead of the grid.
                        if (results != null && !results.isEmpty()) {
                            adapter.setImageUrls(results);
                            adapter.notifyDataSetChanged();
                            showResults(false);
                        } else
                            showResults(true);
                    }
                }
        );
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    private void showResults(boolean isEmpty) {
        // Exactly one of the grid and the no-result view is visible after each call.
        gridView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        noResultView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        activity.showLoading();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url = adapter.getUrlAt(position);

        // A blank entry is a failed or missing image, so the tap is ignored.
        if (url.isEmpty())
            return;

        if (!PlayerUtils.isNetworkConnected(activity))
            PlayerUtils.showNoNetworkDialog(activity, true);
        else {
            // The preference defaults to false, so without a stored value the download starts at
            // once.
            boolean downloadOverWiFiOnly = PreferenceUtils.getBoolean(
                    activity, activity.getString(R.string.artwork_download_wifi_only_key),
                    false);
            // The dialog appears only when Wi-Fi-only is set, there is no Wi-Fi and a mobile
            // network exists. For example, with Wi-Fi-only on and Wi-Fi connected, the download
            // starts directly.
            if (downloadOverWiFiOnly &&
                    !PlayerUtils.hasWifiNetwork(activity) &&
                    PlayerUtils.hasMobileNetwork(activity))
                confirmMobileDownload(position);
            else
                startDownload(position);
        }
    }

    /**
     * The two flags record why the download failed, so that onResult can pick the matching toast.
     */
    private void startDownload(final int position) {
        new PlayerUtils.CallbackTask(new PlayerUtils.TaskCallback2() {
            boolean noResults = false;
            boolean changeFailed = false;

            @Override
            public void onBegin() {
            }

            @Override
            public Boolean runInBackground(Object... params) {
                // The URL is read again in the background because a failed load may have blanked
                // this entry since the tap.
                final String url = adapter.getUrlAt(position);
                if (TextUtils.isEmpty(url)) {
                    noResults = true;
                    return Boolean.FALSE;
                }

                // The return value of downloadImage alone decides between success and the
                // change-failed message.
                boolean downloadResult = AlbumArtCache.downloadImage(
                        activity, url, artworkSavePath);
                if (downloadResult)
                    return Boolean.TRUE;
                changeFailed = true;
                return Boolean.FALSE;
            }

            @Override
            public void onResult(Object result) {
                // The flags choose the toast, and the Boolean result alone decides whether the
                // editor opens.
                if (noResults)
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.no_artwork_found));
                else if (changeFailed)
                    PlayerUtils.toastOnUiThread(activity, getString(R.string.change_artwork_failed));
                if (result instanceof Boolean && (boolean) result) {
                    // On success, artworkSavePath is passed as both path arguments, and the
                    // activity closes once the editor has been asked to open.
                    AlbumArtCache.openEditorForPath(activity, artworkSavePath, artworkSavePath);
                    activity.finish();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    private void confirmMobileDownload(final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                activity, R.style.EPlayer_AlertDialog);
        dialog.setIcon(R.drawable.vd_alert);
        dialog.setTitle(activity.getString(R.string.mobileNetwork));
        dialog.setMessage(activity.getString(R.string.mobileNetwork_summary));
        dialog.setPositiveButton(R.string.download_anyway,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        startDownload(position);
                    }
                });
        // The cancel button has no listener, so it only closes the dialog and nothing is
        // downloaded.
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For any request code and any result, the reload broadcast is sent and the activity
        // finishes.
        activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.imageloderreload"));
        activity.finish();
    }
}
