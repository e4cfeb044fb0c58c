/*
 * Runs as an invisible activity that deletes the files in one folder under EPlayer on external
 * storage, chosen by the "what" extra. deleteArtworks checks the folder and asks for confirmation
 * in a CustomeDialogFragment. An AsyncTask then deletes the files one by one while a progress
 * dialog shows counts and a Stop button. Deleted paths are passed to MusicUtilities.sendBroadcast.
 * The activity finishes on every exit: missing or empty folder, cancel, an exception while
 * starting the task, or task completion.
 */
package com.evnelio.app.mp3cscp.settings;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.customdialogs.CustomeDialogFragment;
import com.evnelio.app.mp3cscp.helperclass.MusicUtilities;

import java.io.File;
import java.util.ArrayList;

public class DeleteAllArtworks extends FragmentActivity {
	
	public Toast mToast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A zero-size window with no title leaves only the dialogs visible.
		getWindow().setLayout(0, 0);
		Bundle bundle = getIntent().getExtras();
		// getExtras() and the "what" string are used without checks, so the launching intent must
		// carry this extra; its value becomes the last path segment in getDIROF.
		String whatdelete = bundle.getString("what");
		deleteArtworks(whatdelete);
	}
	
	public void deleteArtworks(final String what) {
		// Example: what = "x" gives <external storage>/EPlayer/x.
		final File folder = new File(getDIROF(what));
		if(!folder.exists()){
			showToast(getString(R.string.no_artwork_found),Toast.LENGTH_LONG);
			finish();
			return;
		}
		// An existing directory with no entries ends the same way as a missing folder, with the
		// no-artwork toast.
		if(folder.exists() && folder.isDirectory()) {
			if(folder.listFiles().length == 0) {
				showToast(getString(R.string.no_artwork_found),Toast.LENGTH_LONG);
				finish();
				return;
			}
		} else {
			// Path exists but is not a directory: nothing to do
			finish();
			return;
		}
		CustomeDialogFragment alertDialog = new CustomeDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("iconid", true);
		bundle.putBoolean("showtitle", true);
		bundle.putBoolean("showmessage", true);
		bundle.putBoolean("showpositivebtn", true);
		bundle.putString("positivebtntext", getString(R.string.confirm));
		bundle.putBoolean("shownegativebtn", true);
		bundle.putString("negativebtntext", getString(R.string.cancel));
		alertDialog.setArguments(bundle);
		alertDialog.setTitle(R.string.delete);
		alertDialog.setIcon(R.drawable.ic_delete);
		alertDialog.setMessage(R.string.delete_all_artwork);
		alertDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				try{
					
					// The folder is listed again at confirmation time, so changes made while the
					// dialog was open are picked up. nodelete fixes the progress maximum for the
					// whole run.
					final File[] filestodelete = folder.listFiles();
					final int nodelete = filestodelete.length;
					
						new AsyncTask<String, Integer, Boolean>() {
						// Set by the Stop button on the UI thread and read in doInBackground
						// before each file, so the loop stops at the next file rather than
						// mid-delete.
						boolean isStopProcess = false;
						
						CustomeDialogFragment progressDialog;
						TextView current_item,percentage,current,deleted_items,delete_failed;
						String title = "";
						// Counted on the worker thread and handed to the UI only through the
						// publishProgress values.
						int deleteSuccess,deleteFailed;
						ProgressBar bar;
						// Collects the absolute paths of files actually deleted, which
						// onPostExecute passes on in the media broadcast.
						ArrayList<String> paths = new ArrayList<String>();
						
						@SuppressLint("InflateParams")
						@Override
						protected void onPreExecute() {
							View progressView = getLayoutInflater().inflate(R.layout.view_progress_delete, null);
							current_item = (TextView) progressView.findViewById(R.id.dialog_current_item_text);
							bar = (ProgressBar) progressView.findViewById(R.id.progress);
							percentage = (TextView) progressView.findViewById(R.id.dialog_progress_percentage);
							current = (TextView) progressView.findViewById(R.id.dialog_progress_current_max);
							deleted_items = (TextView) progressView.findViewById(R.id.dialog_delete_success);
							delete_failed = (TextView) progressView.findViewById(R.id.dialog_delete_failed);
							progressDialog = new CustomeDialogFragment();
							Bundle bundle = new Bundle();
							bundle.putBoolean("iconid", true);
							bundle.putBoolean("showtitle", true);
							bundle.putBoolean("showview", true);
							bundle.putBoolean("shownegativebtn", true);
							bundle.putString("negativebtntext", getString(R.string.stop));
							progressDialog.setArguments(bundle);
							progressDialog.setView(progressView);
							bar.setMax(nodelete);
							bar.setProgress(0);
							percentage.setText("0%");
							current.setText("0"+"/"+nodelete);
							// Index 0 relies on this listing holding at least one entry.
							current_item.setText(filestodelete[0].getName());
							deleted_items.setText("0");
							delete_failed.setText("0");
							progressDialog.setTitle(R.string.deleting);
							progressDialog.setIcon(R.drawable.ic_delete);
							progressDialog.setNegativeListener(new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									isStopProcess = true;
								}
							});
							progressDialog.show(getSupportFragmentManager(), "alertdialog");
						}
						
						@Override
						protected Boolean doInBackground(String... params) {
							try{
								
								int count = 0;
								for(File fl : filestodelete) {
									
									if(isStopProcess){
										// A stopped run returns true, so it still shows the
										// completion toast and broadcasts the paths deleted so
										// far.
										return true;
									}
									try {
										title = fl.getName();
										// Subdirectories are skipped without counting as success
										// or failure, so deleteSuccess + deleteFailed can be below
										// nodelete.
										if(fl.isFile()){
											if(fl.delete()){
												deleteSuccess++;
												paths.add(fl.getAbsolutePath());
											} else {
												deleteFailed++;
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										deleteFailed++;
									}
									try {
										// A 50 ms pause per file paces the progress updates; 200
										// files add about 10 seconds.
										Thread.sleep(50);
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									// Maps the zero-based count onto 0..100, so the first file
									// reports 0% and the last 100%. With nodelete = 5, counts 0, 2
									// and 4 give 0, 50 and 100. A single file skips the division
									// by nodelete-1 = 0 and reports 100.
									float precentag = nodelete > 1 ? ((float)count/(float)(nodelete-1))*(float)100 : (float)100;
									// onProgressUpdate reads these by position: percent, one-based
									// processed count, successes, failures.
									Integer[] values={(int)precentag,count+1,deleteSuccess,deleteFailed};
									publishProgress(values);
									
									count++;
								}
							}catch(Exception e){
								e.printStackTrace();
								return false;
							}
							return true;
						}
						
						@Override
						protected void onProgressUpdate(Integer... values) {
							// The bar's maximum is the number of files, so it follows the processed count
							bar.setProgress(values[1]);
							percentage.setText(values[0]+"%");
							current.setText(values[1]+"/"+nodelete);
							// title is a field written by the worker thread, so this shows
							// whatever file name it holds when the update runs.
							current_item.setText(title);
							deleted_items.setText(""+values[2]);
							delete_failed.setText(""+values[3]);
						}
						
						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							progressDialog.dismiss();
							if(result){
								showToast(getString(R.string.process_complete),Toast.LENGTH_LONG);
							}
							// Above JELLY_BEAN_MR2 the individual deleted paths are sent. Older
							// levels get an ACTION_MEDIA_MOUNTED intent for the whole external
							// storage root instead.
							if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
								String[] mPaths = new String[paths.size()];
								for(int i = 0 ; i < paths.size(); i++){
									mPaths[i] = paths.get(i);
								}
								MusicUtilities.sendBroadcast(getApplicationContext(), mPaths, true);
							}else{
								MusicUtilities.sendBroadcast(DeleteAllArtworks.this, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
							}
							finish();
						}
					}.execute("");
					
				
			} catch (Exception e) {
				// If the listing or task setup throws, the activity closes without a message.
				finish();
			}
			}
		});
		alertDialog.setNegativeListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.show(getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * Builds external storage root + separator + "EPlayer" + separator + dir, with no check on
	 * dir.
	 */
	private String getDIROF(String dir) {
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		sb.append(File.separator);
		sb.append("EPlayer");
		sb.append(File.separator);
		sb.append(dir);
		return sb.toString();
	}
	
	private void showToast(String text,int duration) {
		// One Toast is created lazily and reused, so a new message replaces the text of the
		// current one instead of queuing another.
		if(mToast == null) {
			mToast = Toast.makeText(this, text, duration);
		}
		mToast.setText(text);
		mToast.setDuration(duration);
		mToast.show();
	}
}
