/*
 * Drives an Android Equalizer on one audio session while caching per-band levels so they survive a
 * missing engine. Setup loads levels from preferences or a chosen preset and applies them only
 * when the saved enable preference is on; release drops the engine, and enableEQ rebuilds it on
 * demand.
 */
package com.evnelio.app.mp3cscp.equalizer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.audiofx.Equalizer;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.UserSavedData;

@SuppressLint("NewApi")
public class EqualizerWrapper {

	private Context mContext;
	private Equalizer mEqualizer;
	private short mBands;
	private short mPresetIndex = -1;
	private short[] mBandLevel;
	private int mAudioSessionID;

	// Constructor

	public EqualizerWrapper(Context context, int audiosession) {
		mContext = context;
		mAudioSessionID = audiosession;
		setUpEqualizer();
	}

	/**
	 * Support is judged by whether the Equalizer class can be loaded at runtime, without creating
	 * an instance.
	 */
	public static boolean isSupported() {
		boolean hasEqualizer;
		try {
			Class.forName("android.media.audiofx.Equalizer");
			hasEqualizer = true;
		} catch (ClassNotFoundException e) {
			hasEqualizer = false;
		}
		return hasEqualizer;
	}

	private void setUpEqualizer() {
		try {
			mEqualizer = new Equalizer(0, mAudioSessionID);
			mBands = mEqualizer.getNumberOfBands();

			// Levels come from preferences only on the first setup; rebuilds after release keep
			// the cached array. Band i reads the i-th key.
			if (mBandLevel == null) {
				mBandLevel = new short[mBands];
				String[] eqArray = { "eq_60hz", "eq_230hz", "eq_910hz", "eq_3600hz", "eq_1400hz" };
				for (short i = 0; i < mBands; i++) {
					final short band = i;
					short eq = (short) UserSavedData.getIntPrefs(mContext, eqArray[band], 0);
					mBandLevel[band] = eq;
				}
			}

			// A preset chosen earlier, even while no engine existed, is reapplied and its levels
			// replace the cached ones.
			if (mPresetIndex != -1) {
				usePreset(mPresetIndex);
				for (short i = 0; i < mBands; i++) {
					final short band = i;
					mBandLevel[band] = mEqualizer.getBandLevel(band);
				}
			}

			// With the saved preference off, the engine is zeroed but the cached levels are kept.
			boolean enable_eq = UserSavedData.getBooleanPrefs(mContext, mContext.getString(R.string.eq_is_enable_key), false);
			if (enable_eq) {
				for (short i = 0; i < mBands; i++) {
					mEqualizer.setBandLevel(i, mBandLevel[i]);
				}
			} else {
				for (short i = 0; i < mBands; i++) {
					mEqualizer.setBandLevel(i, (short) 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		if (mEqualizer != null) {
			mEqualizer.release();
		}
		mEqualizer = null;
	}

	public boolean enableEQ() {
		// Rebuilds the engine after release; the result is true only if setEnabled reports
		// SUCCESS.
		if (mEqualizer == null)
			setUpEqualizer();
		if (mEqualizer == null)
			return false;
		int returnStatus = mEqualizer.setEnabled(true);
		return (returnStatus == Equalizer.SUCCESS);
	}

	public void disable() {
		if (mEqualizer != null) {
			// The cache is cleared too, so a later rebuild starts flat rather than from
			// preferences.
			for (int i = 0; i < getNumberOfBands(); i++) {
				mEqualizer.setBandLevel((short) i, (short) 0);
				mBandLevel[i] = 0;
			}
			mEqualizer.setEnabled(false);
		}
	}

	public void usePreset(short index) {
		// The index is stored before the null check so setUpEqualizer can apply it later; -1 means
		// no preset.
		mPresetIndex = index;
		if (mEqualizer == null || mPresetIndex == -1)
			return;
		mEqualizer.usePreset(mPresetIndex);
		int numberOfFreqBands = getNumberOfBands();

		for (short i = 0; i < numberOfFreqBands; i++) {
			short band = i;
			mBandLevel[i] = getBandLevel(band);
		}

	}

	public void setBandLevel(short band, short level) {
		// The cache always takes the level, but the engine gets it only while enabled.
		mBandLevel[band] = level;
		if (mEqualizer != null && isEnabled())
			mEqualizer.setBandLevel(band, level);
	}

	/* Getter Methods */

	public boolean isEnabled() {
		if (mEqualizer != null)
			return mEqualizer.getEnabled();
		return false;
	}

	public int getNumberOfBands() {
		return mBands;
	}

	public short getBandLevel(short i) {
		// The cached level is used only when no engine exists.
		return mEqualizer != null ? mEqualizer.getBandLevel(i) : mBandLevel[i];
	}

	public int getCurrentPreset() {
		return mPresetIndex;
	}

	public String[] getallPreset() {
		// Requires a live engine, as does getNumberOfPresets.
		String[] equalizerPresetNames = new String[mEqualizer.getNumberOfPresets()];
		for (int i = 0; i < equalizerPresetNames.length; i++) {
			equalizerPresetNames[i] = mEqualizer.getPresetName((short) i);
		}
		return equalizerPresetNames;
	}

	public int getNumberOfPresets() {
		return mEqualizer.getNumberOfPresets();
	}
}
