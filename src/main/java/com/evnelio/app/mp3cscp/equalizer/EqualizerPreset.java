/*
 * Holds one equalizer preset: five band levels, a name, a position index and editable and
 * removable flags. setBandLevels copies values into the preset's own array, while getBandLevels
 * returns that array itself, so callers can change it.
 */
package com.evnelio.app.mp3cscp.equalizer;

public class EqualizerPreset {
    private final short[] bandLevels;
    private final String name;
    private final short index;
    private boolean removable, editable;

    EqualizerPreset(short index, String name) {
        this.index = index;
        this.name = name;
        bandLevels = new short[5];
    }

    short[] getBandLevels() {
        return bandLevels;
    }

    public String getName() {
        return name;
    }

    public short getIndex() {
        return index;
    }

    public boolean isRemovable() {
        return removable;
    }

    public boolean isEditable() {
        return editable;
    }

    void setBandLevel(int pos, short level) {
        bandLevels[pos] = level;
    }

    void setBandLevels(short[] levels) {
        // Exactly five values are copied. An input array shorter than five makes System.arraycopy
        // throw.
        System.arraycopy(levels, 0, bandLevels, 0, bandLevels.length);
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
