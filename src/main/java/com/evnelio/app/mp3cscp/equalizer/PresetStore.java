/*
 * Keeps the ordered list of equalizer presets in memory and stores it in presets.txt inside the
 * presets directory, one comma-separated line per preset. loadPresets replaces the list with the
 * file's contents, and savePresets overwrites the file from the list. removePreset saves and then
 * reloads, so positions are renumbered. Each method that can fail logs the exception instead of
 * throwing it.
 */
package com.evnelio.app.mp3cscp.equalizer;

import android.content.Context;
import android.text.TextUtils;

import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Scanner;

public class PresetStore extends Observable {
    public String presetsDir;

    /**
     * Holds EqualizerPreset objects. A preset's list position is what getPreset, setPreset and
     * removePreset use to find it.
     */
    private ArrayList presets;
    private Scanner scanner;
    private PrintWriter writer;

    PresetStore(Context context) {
        try {
            presetsDir = PreferenceUtils.getPresetsDir(context).getAbsolutePath();
            presets = new ArrayList();
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    void addPreset(String name, short[] bandLevels, boolean isEditable, boolean isRemovable) {
        try {
            int numOfPresets = presets.size();
            // The new preset's index equals its list position, because it is appended at the
            // current size.
            EqualizerPreset preset = new EqualizerPreset((short) numOfPresets, name);
            preset.setBandLevels(bandLevels);
            preset.setEditable(isEditable);
            preset.setRemovable(isRemovable);
            presets.add(preset);
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    void removePreset(int pos) {
        try {
            EqualizerPreset preset = (EqualizerPreset) presets.get(pos);
            // A preset that is not removable is silently kept, and nothing is saved.
            if (!preset.isRemovable()) {
                return;
            }
            presets.remove(pos);
            savePresets();
            // Reloading renumbers the indexes: savePresets writes list positions, so a preset that
            // was at 3 before removing position 1 comes back with index 2.
            loadPresets();
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    public int indexOfPreset(String presetName) {
        // When no name matches, 0 is returned, the same result as a match at the first position.
        int pos = 0;
        for (int index = 0; index < presets.size(); index++) {
            EqualizerPreset preset = (EqualizerPreset) presets.get(index);
            if (preset.getName().equals(presetName)) {
                pos = index;
                break;
            }
        }
        return pos;
    }

    EqualizerPreset getPreset(int index) {
        return (EqualizerPreset) presets.get(index);
    }

    public String[] getPresetNames() {
        int size = presets.size();
        String[] names = new String[size];
        for (int index = 0; index < size; index++) {
            EqualizerPreset preset = (EqualizerPreset) presets.get(index);
            names[index] = preset.getName();
        }
        return names;
    }

    ArrayList getPresets() {
        return presets;
    }

    void loadPresets() {
        try {
            // The list is cleared before the file check, so a missing file leaves it empty, and
            // EqualizerController takes that as the sign to seed defaults.
            presets.clear();
            try {
                File presetsFile = new File(presetsDir + File.separator + "presets.txt");
                if (!presetsFile.exists()) {
                    return;
                }
                FileInputStream inputStream = new FileInputStream(presetsFile);
                scanner = new Scanner(inputStream);
            } catch (IOException e) {
                DebugLog.logException(e);
            }
            scanner.useDelimiter("\n");
            while (scanner.hasNext()) {
                String preset = scanner.next();
                String[] str = preset.split(",");
                int pos = Short.parseShort(str[0]);
                short[] bandLevels = new short[5];
                // The name is everything between the five levels and the two flags, joined back
                // with commas. For example, "2,0,0,0,0,0,Rock, Loud,false,true" splits into 10
                // parts, and parts 6 to 7 rejoin as "Rock, Loud".
                String name = TextUtils.join(",", Arrays.copyOfRange(str, 6, str.length - 2));
                EqualizerPreset pr = new EqualizerPreset((short) pos, name);
                for (int i = 1; i < 6; i++) {
                    bandLevels[i - 1] = Short.parseShort(str[i]);
                }
                pr.setBandLevels(bandLevels);
                pr.setEditable(Boolean.parseBoolean(str[str.length - 2]));
                pr.setRemovable(Boolean.parseBoolean(str[str.length - 1]));
                // Inserting at pos needs pos to be no greater than the current size, which holds
                // when lines run 0, 1, 2 as savePresets writes them. A bad line throws and is
                // caught below, keeping the presets read before it.
                presets.add(pos, pr);
            }
            scanner.close();
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    void setPreset(int pos, EqualizerPreset preset) {
        presets.set(pos, preset);
    }

    void savePresets() {
        try {
            File dir = new File(presetsDir);
            File presetsFile = new File(dir, "presets.txt");
            StringBuilder content = new StringBuilder();
            try {
                // Opening the stream empties any existing file, so the whole list is rewritten
                // each time.
                FileOutputStream outputStream = new FileOutputStream(presetsFile);
                writer = new PrintWriter(outputStream);
            } catch (IOException e) {
                DebugLog.logException(e);
                return;
            }
            for (int index = 0; index < presets.size(); index++) {
                EqualizerPreset x = (EqualizerPreset) presets.get((short) index);
                // The list position, not the preset's own index, which a removal leaves behind.
                content.append(index);
                content.append(",");
                short[] bandLevels = x.getBandLevels();
                int numBands = 5;
                for (int y = 0; y < numBands; y++) {
                    content.append(bandLevels[y]);
                    content.append(",");
                }
                // The name is written as it is. Commas in it survive because loadPresets rejoins
                // the middle fields.
                content.append(x.getName());
                content.append(",");
                content.append(x.isEditable());
                content.append(",");
                content.append(x.isRemovable());
                // One finished line looks like "1,300,0,0,0,300,Rock,false,false": position, five
                // levels, name, editable, removable.
                content.append("\n");
            }
            writer.print(content.toString());
            writer.close();
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }
}
