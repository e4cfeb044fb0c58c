/*
 * Wraps an Android BassBoost effect on one audio session, starting it at full strength. A failed
 * setup is recorded in a flag instead of thrown; the other methods touch the engine only while it
 * exists, and destroy releases it.
 */
package com.evnelio.app.mp3cscp.equalizer;

import android.annotation.SuppressLint;
import android.media.audiofx.BassBoost;

@SuppressLint("NewApi")
public class BassBoostHandler  {

	private short mStrength;
	private BassBoost bassBoost;
	private boolean isUnalbeToLoad = false;

	public BassBoostHandler(int priority, int audioSession) {
		try {
			bassBoost = new BassBoost(priority, audioSession);

			// The current properties are round-tripped through their string form so only the
			// strength changes; 1000 is the top of BassBoost's 0 to 1000 range.
			android.media.audiofx.BassBoost.Settings settings = new android.media.audiofx.BassBoost.Settings(
					bassBoost.getProperties().toString());
			settings.strength = 1000;
			bassBoost.setProperties(settings);
			mStrength = settings.strength;
			isUnalbeToLoad = false;
		} catch (Exception  e) {
			isUnalbeToLoad = true;
		}
	}

	public boolean isUnableToLoad() {
		return isUnalbeToLoad;
	}

	public void enable() {
		if (bassBoost != null)
			bassBoost.setEnabled(true);
	}

	public void disable() {
		if (bassBoost != null)
			bassBoost.setEnabled(false);
	}

	public void setStrength(short s) {
		// The value is kept even without an engine, so getStrength still returns it after destroy.
		mStrength = s;
		if (bassBoost != null)
			bassBoost.setStrength(mStrength);
	}

	public short getStrength() {
		return mStrength;
	}

	public void destroy() {
		disable();
		if (bassBoost != null)
			bassBoost.release();
		bassBoost = null;
	}

	public BassBoost getBassBoost() {
		return bassBoost;
	}

}
