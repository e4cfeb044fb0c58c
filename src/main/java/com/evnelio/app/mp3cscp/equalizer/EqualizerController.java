/*
 * Drives an Android Equalizer effect on one audio session using presets kept by PresetStore. The
 * constructor creates the effect, loads saved presets, and seeds defaults when none are stored: an
 * editable "manual" preset and one preset for each preset the device offers. applyPreset copies a
 * stored preset's levels onto the effect, but only while the effect exists and is enabled. enable
 * turns the effect on and reapplies the preset position saved in preferences. A local bandLevels
 * array keeps levels when no effect is attached.
 */
package com.evnelio.app.mp3cscp.equalizer;

import android.content.Context;
import android.media.audiofx.Equalizer;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

public class EqualizerController {
    public static final String[] BAND_KEYS = {"eq_60hz", "eq_230hz", "eq_910hz", "eq_3600hz", "eq_1400hz"};
    private final Context context;
    private final PresetStore presetStore;
    private short numBands;
    /**
     * -1 means no preset is selected, and applyPreset skips any hardware writes for it.
     */
    private int currentPreset = -1;
    public int audioSession;
    private Equalizer equalizer;
    /**
     * These are the fallback levels that getBandLevel returns once the effect is null, for example
     * after release.
     */
    private short[] bandLevels = new short[5];

    public EqualizerController(Context context, int audioSession) {
        this.context = context;
        this.audioSession = audioSession;
        createEqualizer();
        presetStore = new PresetStore(context);
        // Presets are loaded before the empty check, so the defaults are written to the file only
        // when nothing was stored yet.
        presetStore.loadPresets();
        if (presetStore.getPresets().isEmpty()) {
            loadDefaultPresets();
        }
        numBands = equalizer.getNumberOfBands();
    }

    private void loadDefaultPresets() {
        // The manual preset takes list position 0. It is all zeros, editable and not removable,
        // and it is the position that enable falls back to.
        presetStore.addPreset(context.getString(R.string.manual), new short[5], true, false);
        short numPresets = equalizer.getNumberOfPresets();
        for (short index = 0; index < numPresets; index++) {
            // Each device preset is switched onto the live effect just to read its levels, so the
            // effect is left on the last device preset when the loop ends.
            equalizer.usePreset(index);
            short[] bandLevels = new short[5];
            // Exactly five bands are read, the size every preset array holds.
            for (short i = 0; i < 5; i++) {
                bandLevels[i] = equalizer.getBandLevel(i);
            }
            presetStore.addPreset(equalizer.getPresetName(index), bandLevels, false, false);
        }
        presetStore.savePresets();
    }

    public static boolean isEqualizerSupported() {
        try {
            Class.forName("android.media.audiofx.Equalizer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void disableAll() {
        if (equalizer != null) {
            // Every band is zeroed before the effect is disabled, so a later enable starts flat
            // until a preset is applied.
            for (short index = 0; index < getNumBands(); index++) {
                equalizer.setBandLevel(index, (short) 0);
            }
            equalizer.setEnabled(false);
        }
    }

    public void enable() {
        equalizer.setEnabled(true);
        // With no saved position, 0 selects the manual preset.
        currentPreset = PreferenceUtils.getInt(context, context.getString(R.string.eq_cur_preset_pos),
                0);
        applyPreset((short) currentPreset);
    }

    public String[] getPresetNames() {
        return presetStore.getPresetNames();
    }

    public short getBandLevel(short band) {
        if (equalizer != null)
            return equalizer.getBandLevel(band);
        return bandLevels[band];
    }

    public int getCurrentPreset() {
        return currentPreset;
    }

    public int getNumBands() {
        return numBands;
    }

    public boolean isEnabled() {
        if (equalizer != null)
            return equalizer.getEnabled();
        return false;
    }

    public void release() {
        if (equalizer != null)
            equalizer.release();
        // Clearing the reference sends later calls down their null branches. createEqualizer can
        // then attach a new effect to the same audioSession.
        equalizer = null;
    }

    public void reloadPresets() {
        presetStore.loadPresets();
    }

    public void setBandLevel(short band, short level) {
        // The level is kept locally even while the effect is disabled, but it reaches the hardware
        // only while the effect is enabled.
        bandLevels[band] = level;
        if (equalizer != null)
            if (isEnabled())
                equalizer.setBandLevel(band, level);
    }

    public void createEqualizer() {
        try {
            // Priority 0. If construction throws, the exception is logged and the field keeps its
            // previous value.
            equalizer = new Equalizer(0, audioSession);
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    public void applyPreset(short presetIndex) {
        // The index is recorded even when it is not applied, so getCurrentPreset reports the
        // chosen position.
        currentPreset = presetIndex;
        if (equalizer != null && equalizer.getEnabled() && currentPreset != -1) {
            EqualizerPreset preset = presetStore.getPreset(presetIndex);
            // This shares the preset's own array rather than copying it. Later setBandLevel calls
            // therefore change the stored preset in memory too, though not in the file until the
            // presets are saved.
            bandLevels = preset.getBandLevels();
            for (short i = 0; i < bandLevels.length; i++) {
                equalizer.setBandLevel(i, bandLevels[i]);
            }
        }
    }
}
