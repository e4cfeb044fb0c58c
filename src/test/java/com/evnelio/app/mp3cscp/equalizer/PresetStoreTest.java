/*
 * Checks that equalizer presets written by one PresetStore are read back whole by a new
 * PresetStore on the same context. Each test saves through one instance, reloads through a second,
 * and compares names, band levels and the removable flag.
 */
package com.evnelio.app.mp3cscp.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresetStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deletingAPresetKeepsThePresetsAfterIt() {
        PresetStore store = new PresetStore(context);
        store.addPreset("Manual", new short[5], true, false);
        store.addPreset("Mine", new short[]{100, 0, 0, 0, 100}, true, true);
        store.addPreset("Loud", new short[]{300, 200, 0, 200, 300}, true, true);
        store.savePresets();
        // No savePresets follows this call, so the reload shows that removing a preset also
        // updates what is stored. Index 1 is "Mine"; afterwards "Loud" must move up to index 1
        // with its five levels intact.
        store.removePreset(1);

        PresetStore reloaded = new PresetStore(context);
        reloaded.loadPresets();
        assertArrayEquals(new String[]{"Manual", "Loud"}, reloaded.getPresetNames());
        assertArrayEquals(new short[]{300, 200, 0, 200, 300}, reloaded.getPreset(1).getBandLevels());
    }

    @Test
    public void aNameWithACommaIsReadBackWhole() {
        PresetStore store = new PresetStore(context);
        // A comma inside the name checks that the stored form is not split on commas when read
        // back.
        store.addPreset("Rock, live", new short[5], true, true);
        store.savePresets();

        PresetStore reloaded = new PresetStore(context);
        reloaded.loadPresets();
        assertArrayEquals(new String[]{"Rock, live"}, reloaded.getPresetNames());
        assertTrue(reloaded.getPreset(0).isRemovable());
    }
}
