/*
 * Starts DataHandlerService and binds to it from an activity. Once the connection callback runs,
 * the bound service is available through mService. Binding happens in the constructor and is
 * undone only by unbindservice.
 */
package com.evnelio.app.mp3cscp.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evnelio.app.mp3cscp.services.DataHandlerService;

public class ArtworkManagerUtils {
	
	/**
	 * Set true in onServiceConnected and false in onServiceDisconnected. The connection arrives
	 * asynchronously after the constructor returns, so mService stays null until then.
	 */
	public boolean isBound = false;
	private ServiceConnection connection;
	public DataHandlerService mService;
	private ContextWrapper contextWrapper;
	
	public ArtworkManagerUtils(Activity mActivity) {
		
		Intent serviceIntent = new Intent(mActivity,DataHandlerService.class);
		connection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				isBound = true;
				DataHandlerService.DataHandlerBinder binder = (DataHandlerService.DataHandlerBinder) service;
				mService = binder.getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				isBound = false;
			}
		};
		contextWrapper = new ContextWrapper(mActivity);
		// Starting the service before binding keeps it running after unbindService, because a
		// started service is not stopped when its last binding goes away.
		contextWrapper.startService(serviceIntent);
		contextWrapper.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
	}
	
	public void unbindservice(Activity mActivity) {
		contextWrapper.unbindService(connection);
	}

}
