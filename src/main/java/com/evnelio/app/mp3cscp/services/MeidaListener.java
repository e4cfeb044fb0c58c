/*
 * Pauses playback while the media scanner runs and resumes it afterwards, for the activity it was
 * built with. When a scan starts during playback, it saves the queue ids, queue index and playback
 * position, then stops the player. When the scan finishes, it replays that queue at the saved
 * index and seeks to the saved position. On unmount it asks the app to reload, and the saved state
 * lives in fields, so one instance must get both scanner broadcasts.
 */
package com.evnelio.app.mp3cscp.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.evnelio.app.mp3cscp.helperclass.MusicUtils;

public class MeidaListener extends BroadcastReceiver {

	private boolean isPlaying = false;
	private long[] ids;
	private int queuePosition;
	private long currentPostion;
	private Activity activity;

	public MeidaListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
				if (MusicUtils.sService != null
						&& MusicUtils.sService.getAudioId() != -1
						&& MusicUtils.sService.isPlaying()) {
					isPlaying = true;
					ids = MusicUtils.sService.getQueueIds();
					queuePosition = MusicUtils.sService.getQueuePosition();
					currentPostion = MusicUtils.sService.getPosition();
					MusicUtils.sService.stop();
				}
			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				// isPlaying is set only when a scan start stopped playback, so a finish alone does
				// nothing.
				if (MusicUtils.sService != null && isPlaying) {
					isPlaying = false;
					MusicUtils.playAll(activity, ids, queuePosition);
					MusicUtils.sService.seek(currentPostion);
				}
			}
			else if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED)){
				activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.reload"));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
