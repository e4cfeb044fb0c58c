/*
 * Shows the bundled version history HTML as formatted text. onCreate applies the orientation and
 * the fullscreen preference, sets the layout and registers a receiver that finishes the screen on
 * the exit broadcast. initVals then reads the asset in a background task and puts the result in
 * the title view on the UI thread. onDestroy unregisters the receiver and catches any error from
 * doing so.
 */
package com.evnelio.app.mp3cscp.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.WindowManager;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.UserSavedData;
import com.evnelio.app.mp3cscp.helperclass.UtilitiesClass;

import java.io.InputStream;

public class VersionHistory extends Activity {

	private BroadcastReceiver mChangeListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// The try covers an intent with no action, where calling equals on null would
				// throw.
				if(intent.getAction().equals("com.evnelio.app.mp3cscp.exit"))
					finish();
			}catch (Exception e) {}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			UtilitiesClass.setOrientation(VersionHistory.this);
			// The fullscreen flag is set before setContentView, and only when the saved fullscreen
			// preference is true.
			if (UserSavedData.getBooleanPrefs(getApplicationContext(),getString(R.string.player_fullscreen_key), false)) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setContentView(R.layout.media_activity_version_history);

			IntentFilter f = new IntentFilter();
			f.addAction("com.evnelio.app.mp3cscp.exit");
			registerReceiver(mChangeListener, f);

		} catch (Exception e) {
			e.printStackTrace();
		}
		initVals();		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The try covers the case where registration in onCreate threw before the receiver was
			// registered, which makes unregisterReceiver throw.
			if(mChangeListener!=null)
				unregisterReceiver(mChangeListener);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initVals() {
		try{
			final TextView title   = (TextView)findViewById(R.id.title);
			new AsyncTask<String, String, String>() {
				Spanned spanned;
				@Override
				protected String doInBackground(String... params) {
					try {
						// The whole asset is read in one call into a buffer sized from
						// available(), decoded with the platform's default charset and converted
						// by Html.fromHtml. On any failure spanned stays null, so the title is set
						// to null text.
						InputStream is = getAssets().open("version_history.html");
						int size = is.available();
						byte[] buffer = new byte[size];
						is.read(buffer);
						is.close();
						String text = new String(buffer);
						spanned = Html.fromHtml(text);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					title.setText(spanned);
				}
			}.execute("");		 		 
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
