/*
 * A settings screen that attaches listeners to its preference entries, fills the skin list in the
 * background and tells the rest of the app about changes through broadcasts. onCreate loads the
 * preference XML and registers this activity as the click or change listener. It also creates the
 * two artwork folders, shows their paths, builds the helper objects, starts a skin scan and
 * registers a receiver that closes the screen on the exit broadcast. onResume binds to the music
 * service and onPause unbinds it, sending a browser reload broadcast if browserUtils.count is
 * positive or a hide option changed. Taps are routed by key in onPreferenceClick; value changes in
 * onPreferenceChange send a restart broadcast, mark a reload or pass the lock setting to the music
 * service.
 */
package com.evnelio.app.mp3cscp.settings;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.TabOrderActivity;
import com.evnelio.app.mp3cscp.donate.DonateActivity;
import com.evnelio.app.mp3cscp.helperclass.ArtManager;
import com.evnelio.app.mp3cscp.helperclass.MusicUtilities;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.UtilitiesClass;
import com.evnelio.app.mp3cscp.services.DataHandlerService;

import java.io.File;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener,Preference.OnPreferenceChangeListener,ServiceConnection{

	/**
	 * Set by onPreferenceChange when one of the four hide options changes and read in onPause. It
	 * is never cleared, so once set, every later pause of this activity sends the reload
	 * broadcast.
	 */
	private boolean isBrowserReloadRequired = false;
	private SkinUtils skinUtilsClass;
	private MusicBrowserUtils browserUtils;
	private ArtworkManagerUtils artmanagerUtils;
	/**
	 * Finishes this screen when the app's exit action arrives. It is registered at the end of
	 * onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mChangeListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.evnelio.app.mp3cscp.exit"))
				finish();
		}
	};
	/**
	 * Returned by bindToService in onResume and handed back in onPause, so each bind is paired
	 * with one unbind.
	 */
	private MusicUtils.ServiceToken mToken;
	@SuppressLint("NewApi") @Override	
	protected void onCreate(Bundle savedInstanceState) {
		UtilitiesClass.setOrientation(SettingActivity.this);
		// The action bar is set up only above API level 10, since getActionBar is not available on
		// older platforms. This happens before super.onCreate.
		if(Integer.valueOf(Build.VERSION.SDK_INT) > 10){
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.drw_np));
			getActionBar().setIcon(R.drawable.ic_menu_settings);
		}
		
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.eplayer_settings);

		// These seven entries report value changes to onPreferenceChange, and the group below
		// reports taps to onPreferenceClick. Each lookup is used without a null check, so every
		// one of these keys must exist in the XML or onCreate throws.
		findPreference(getString(R.string.lock_onoff_key)).setOnPreferenceChangeListener(this);
		findPreference(getString(R.string.hide_alarm_key)).setOnPreferenceChangeListener(this);		
		findPreference(getString(R.string.hide_music_key)).setOnPreferenceChangeListener(this);
		findPreference(getString(R.string.hide_notification_key)).setOnPreferenceChangeListener(this);
		findPreference(getString(R.string.hide_ringone_key)).setOnPreferenceChangeListener(this);
		findPreference(getString(R.string.player_fullscreen_key)).setOnPreferenceChangeListener(this);
		findPreference(getString(R.string.player_orientation_key)).setOnPreferenceChangeListener(this);

		findPreference(getString(R.string.help_key)).setOnPreferenceClickListener(this);
		findPreference(getString(R.string.rate_app_key)).setOnPreferenceClickListener(this);
		// Only the refresh entry is checked for null, so the screen still loads when the XML has
		// no such entry.
		Preference pref = findPreference(getString(R.string.refresh_key));
		if(pref!=null)
			pref.setOnPreferenceClickListener(this);
		findPreference(getString(R.string.tabs_order_key)).setOnPreferenceClickListener(this);
		findPreference(getString(R.string.donate_key)).setOnPreferenceClickListener(this);
		findPreference(getString(R.string.contactus_key)).setOnPreferenceClickListener(this);
		findPreference(getString(R.string.scan_skins_key)).setOnPreferenceClickListener(this);		
		findPreference(getString(R.string.download_skins_key)).setOnPreferenceClickListener(this);
		findPreference(getString(R.string.edit_hide_folder_key)).setOnPreferenceClickListener(this);

		findPreference(getString(R.string.artwork_album_grab_key)).setOnPreferenceClickListener(this);		
		findPreference(getString(R.string.artwork_album_remove_key)).setOnPreferenceClickListener(this);		
		findPreference(getString(R.string.artwork_artist_grab_key)).setOnPreferenceClickListener(this);		
		findPreference(getString(R.string.artwork_artist_remove_key)).setOnPreferenceClickListener(this);		
		findPreference(getString(R.string.artwork_genre_remove_key)).setOnPreferenceClickListener(this);		
		findPreference(getString(R.string.artwork_folder_remove_key)).setOnPreferenceClickListener(this);
		// Builds the Pictures/AlbumImages path and creates it if absent; mkdirs does nothing when
		// it already exists. The path is shown in the summary as "<summary>:" plus a newline plus
		// the path.
		String path	= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+File.separator+"AlbumImages";
		new File(path).mkdirs();
		String str = getString(R.string.settings_artwork_store_summary)+":"+'\n'+path;
		findPreference(getString(R.string.artwork_album_save_key)).setSummary(str);
		path	= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+File.separator+"ArtistImages";
		new File(path).mkdirs();
		str = getString(R.string.settings_artwork_store_summary)+":"+'\n'+path;
		findPreference(getString(R.string.artwork_artist_save_key)).setSummary(str);
		// The helpers are created before scanSkin, whose background task reads skinUtilsClass.
		// artmanagerUtils must also exist before any artwork tap reads its mService and before
		// onDestroy unbinds it.
		skinUtilsClass = new SkinUtils();
		browserUtils = new MusicBrowserUtils(SettingActivity.this);		
		artmanagerUtils = new ArtworkManagerUtils(SettingActivity.this);
		scanSkin();

		IntentFilter f = new IntentFilter();
		f.addAction("com.evnelio.app.mp3cscp.exit");		
		registerReceiver(mChangeListener, f);		
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Binds again on every resume, because onPause always unbinds.
		mToken = MusicUtils.bindToService(SettingActivity.this, this);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MusicUtils.unbindFromService(mToken);
		// browserUtils.count is positive after hidden folders are edited through EditList, and the
		// flag is set by a hide option. Either one makes other screens reload their browser.
		if(browserUtils.count >0 || isBrowserReloadRequired)
			sendBroadcast(new Intent("com.evnelio.app.mp3cscp.browserreload"));
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the service link held by artmanagerUtils, whose mService the download entries
		// check before starting a download.
		artmanagerUtils.unbindservice(this);
		unregisterReceiver(mChangeListener);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled, and it closes the screen. The method returns true for
		// every item.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	};
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The key is compared against each string resource in turn, and the first match runs. The
		// method always returns false.
		String key = preference.getKey();
		if(key.equals(getString(R.string.help_key))){
			Intent openhelp = new Intent(this,VersionHistory.class);
			startActivity(openhelp);
		}
		else if(key.equals(getString(R.string.rate_app_key))){
			try {
				// Opens this package's store page. Any exception, such as having no app that
				// handles the link, is only printed.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://market.android.com/details?id=" + getPackageName()));
				startActivity(marketIntent);
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		else if(key.equals(getString(R.string.refresh_key))){
			// Sends a media-mounted intent for the external storage root through MusicUtilities,
			// then shows a long toast saying that scanning has started.
			MusicUtilities.sendBroadcast(SettingActivity.this, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			Toast.makeText(this, getString(R.string.mediascanning), Toast.LENGTH_LONG).show();
		}
		else if(key.equals(getString(R.string.tabs_order_key))){
			Intent openhelp = new Intent(this,TabOrderActivity.class);
			startActivity(openhelp);
		}
		else if(key.equals(getString(R.string.donate_key))){
			Intent openhelp = new Intent(this,DonateActivity.class);
			startActivity(openhelp);
		}
		else if(key.equals(getString(R.string.contactus_key))){
			// Starts a send intent with the support address as EXTRA_EMAIL and a plain text type.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String emailaddress[] = {"support@player.example"};
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailaddress);
			emailIntent.setType("plain/text");
			startActivity(emailIntent);
		}
		else if(key.equals(getString(R.string.scan_skins_key))){
			scanSkin();
		}
		else if(key.equals(getString(R.string.download_skins_key))){
			try {
				// Opens a store search for skins. Only ActivityNotFoundException is caught here.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?&q=Jane+Doe+E+Player+skin"));
				startActivity(marketIntent);
			}catch(android.content.ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
		}
		else if(key.equals(getString(R.string.edit_hide_folder_key))){
			browserUtils.EditList();
		}
		else if(key.equals(getString(R.string.artwork_album_grab_key))){
			//make sure two service process never called so verify using boolean
			if(artmanagerUtils.mService != null && !artmanagerUtils.mService.isAlbumArtDownloading){
				// The album download service starts only when the helper's service is bound and
				// reports no album download in progress. Otherwise the tap does nothing.
				ComponentName componentName = new ComponentName(this, DataHandlerService.class);
				Intent service = new Intent(DataHandlerService.ALBUMART_DOWNLOAD_ACTION);
				service.setComponent(componentName);
				startService(service);
			}
		}
		else if(key.equals(getString(R.string.artwork_album_remove_key))){
			// DeleteAllArtworks receives the folder to clear as the "what" extra. The four remove
			// entries differ only in the ArtManager constant they pass.
			Bundle b = new Bundle();
			b.putString("what", ArtManager.ALBUM_DIR);
			startActivity(new Intent(this,DeleteAllArtworks.class).putExtras(b));
		}
		else if(key.equals(getString(R.string.artwork_artist_grab_key))){
			//make sure two service process never called so verify using boolean
			if(artmanagerUtils.mService != null && !artmanagerUtils.mService.isAlbumArtDownloading){
				ComponentName componentName = new ComponentName(this, DataHandlerService.class);
				Intent service = new Intent(DataHandlerService.ARTISTART_DOWNLOAD_ACTION);
				service.setComponent(componentName);
				startService(service);
			}
		}
		else if(key.equals(getString(R.string.artwork_artist_remove_key))){
			Bundle b = new Bundle();
			b.putString("what", ArtManager.ARTIST_DIR);
			startActivity(new Intent(this,DeleteAllArtworks.class).putExtras(b));
		}
		else if(key.equals(getString(R.string.artwork_genre_remove_key))){
			Bundle b = new Bundle();
			b.putString("what", ArtManager.GENRE_DIR);
			startActivity(new Intent(this,DeleteAllArtworks.class).putExtras(b));
		}
		else if(key.equals(getString(R.string.artwork_folder_remove_key))){
			Bundle b = new Bundle();
			b.putString("what", ArtManager.FOLDER_DIR);
			startActivity(new Intent(this,DeleteAllArtworks.class).putExtras(b));
		}
		return false;
	}
	/**
	 * onPreExecute disables the skin list on the UI thread, and doInBackground runs the package
	 * scan off that thread. onPostExecute then enables the list again and installs the arrays that
	 * scanForSkins left on skinUtilsClass. If the scan throws, the previous arrays are set again,
	 * or null on the first run.
	 */
	private void scanSkin() {
		new AsyncTask<String, String, String>() {
			ListPreference skin ;
			@Override
			protected void onPreExecute() {
				skin = (ListPreference) findPreference(getString(R.string.eplayerskin_key));
				skin.setEnabled(false);
			}

			@Override
			protected String doInBackground(String... params) {
				skinUtilsClass.scanForSkins(SettingActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				skin.setEnabled(true);
				skin.setEntries(skinUtilsClass.skinentries);
				skin.setEntryValues(skinUtilsClass.skinvalues);
			}
		}.execute("");		
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// A fullscreen or orientation change broadcasts the restart action right away. The four
		// hide options only mark a reload, which is sent later in onPause.
		if(preference.getKey().equals(getString(R.string.player_fullscreen_key)) || preference.getKey().equals(getString(R.string.player_orientation_key))){
			sendBroadcast(new Intent("com.evnelio.app.mp3cscp.restart"));
		}
		else if(preference.getKey().equals(getString(R.string.hide_alarm_key)) || preference.getKey().equals(getString(R.string.hide_music_key)) ||
				preference.getKey().equals(getString(R.string.hide_notification_key)) || 
				preference.getKey().equals(getString(R.string.hide_ringone_key))){
			isBrowserReloadRequired = true;
		}
		else if(preference.getKey().equals(getString(R.string.lock_onoff_key))){

			//invoke play service setlockmethod
			if(MusicUtils.sService!=null)
			{
				try {
					// newValue goes through String.valueOf and then Boolean.valueOf, so only the
					// text "true", in any letter case, turns the lock on. When sService is null
					// the change is saved but not passed on.
					Log.e("Preference", String.valueOf(newValue));
					MusicUtils.sService.setLockScreen(Boolean.valueOf(String.valueOf(newValue)));
				} catch (RemoteException e) {
					e.printStackTrace();
				}catch(Exception ex){ex.printStackTrace();}
			}
		}
		// Returning true lets every change be saved, including a lock change that could not reach
		// the service.
		return true;
	}
	/**
	 * Both connection callbacks are empty. This activity serves as the ServiceConnection given to
	 * bindToService, and nothing happens on connect or disconnect.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {					

	}
	@Override
	public void onServiceDisconnected(ComponentName name) {


	}
}
