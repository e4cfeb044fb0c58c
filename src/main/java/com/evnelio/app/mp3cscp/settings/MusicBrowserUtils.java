/*
 * Shows a dialog listing the folders stored in BrowserHideListDB and lets the user remove entries
 * by drag-to-remove or clear them all. The list loads in an AsyncTask that drops stored paths
 * whose folders no longer exist. Each removal deletes the database row before the adapter item.
 * count records edits: Clear all sets it to 1, and each removal adds one.
 */
package com.evnelio.app.mp3cscp.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.databases.BrowserHideListDB;
import com.evnelio.app.mp3cscp.myadapter.MusicFolderHideAdapter;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;

public class MusicBrowserUtils {
	
	
	public static final int FOLDER_LIST = 5;
	public static final int SONG_LIST = 6;
	
	private Activity activity;
	/**
	 * Stays 0 unless the user changes the hide list; Clear all sets it to 1 rather than to the
	 * number of rows removed.
	 */
	public int count = 0;
	private MusicFolderHideAdapter musicadapter;
	
	public MusicBrowserUtils(Activity activity) {
		this.activity = activity;
	}
	
	@SuppressLint("InflateParams")
	public void EditList() {
		final View view = activity.getLayoutInflater().inflate(R.layout.settings_browser_hidelist, null);
		final DragSortListView list = (DragSortListView) view.findViewById(android.R.id.list);
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.settings_edit_hide_folder_list));
		builder.setView(view);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Clear all deletes every stored entry at once and can be pressed before the list has
		// loaded.
		builder.setPositiveButton(getString(R.string.clear_all), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final BrowserHideListDB bro = new BrowserHideListDB(activity);
				bro.opendatabase();
				bro.deleteAllFolderentry();
				bro.closedatabase();
				dialog.dismiss();
				count = 1;
			}
		});
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		
		// The dialog first shows a spinner. When loading finishes, the list replaces the spinner,
		// or the dialog closes with a toast if nothing is left.
		new AsyncTask<String, String, String>() {

			ProgressBar progressBar;
			private ArrayList<String> names = new ArrayList<String>(),paths = new ArrayList<String>();

			@Override
			protected void onPreExecute() {
				progressBar = (ProgressBar) view.findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(String... params) {
				BrowserHideListDB db = new BrowserHideListDB(
						activity);
				db.opendatabase();
				paths = db.getPathsToHide();
				// names gets an entry only for paths whose folder still exists. paths drops the
				// entries whose folder is gone, so both lists stay in step.
				for(int i = 0 ; i < paths.size(); i++) {
					File file = new File(paths.get(i));
					if(file.exists()){
						names.add(file.getName());
					} else {
						// Decrementing i makes the next step recheck the same index, which now
						// holds the following path. With [a, b, c] and b missing, b is removed at
						// index 1 and the next step checks index 1 again, now c.
						paths.remove(i--);
					}
				}
					db.closedatabase();

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Zero names means none of the stored folders still exists.
				if (names.size() > 0) {
					musicadapter = new MusicFolderHideAdapter(
							activity, names,paths);
					progressBar.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					list.setAdapter(musicadapter);
				} else {
					dialog.dismiss();
					Toast.makeText(activity, getString(R.string.hide_list_empty),
							Toast.LENGTH_SHORT).show();
				}

			}
		}.execute("");
		
		list.setRemoveListener(new DragSortListView.RemoveListener() {

			@Override
			public void remove(int which) {
				// musicadapter is assigned in onPostExecute only when names exist, so removals
				// come from rows the adapter supplied.
				final BrowserHideListDB bro = new BrowserHideListDB(	activity);
				bro.opendatabase();
				// The path is read from the adapter before musicadapter.remove, because removal
				// shifts the later rows.
				bro.deleteentry(musicadapter.getPath(which));
				bro.closedatabase();
				musicadapter.remove(which);
				count++;
				// Removing the last row closes the dialog.
				if (musicadapter.getCount() == 0) {
					dialog.dismiss();
				}
			}
		});
	}

	
	private String getString(int resid) {
		return activity.getString(resid);
	}

}
