/*
 * Static helpers over the app's default SharedPreferences. Every getter and setter reaches the
 * same preferences through prefs(). Reads return the caller's default when the key is absent, and
 * each write edits one key and saves it with apply(). Flags are stored as booleans, and the
 * presets folder is a fixed path under internal storage.
 */
package com.evnelio.app.mp3cscp.helperclass;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.io.File;

/**
 * Reads and writes the app's default shared preferences, the file the settings screens use.
 */
public abstract class PreferenceUtils {

    /**
     * Looked up again on every call rather than cached, so no Context is kept in a static field.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing value reads as true.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, true);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // As with SharedPreferences itself, a key stored with another type makes the typed read
        // throw ClassCastException instead of returning the default.
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * Same result as getString.
     */
    public static String getStringValue(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after this put already sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * Flags are booleans that read false until marked.
     */
    public static void markFlag(Context context, String key) {
        putBoolean(context, key, true);
    }

    public static boolean hasFlag(Context context, String key) {
        // Unlike the two-argument getBoolean, a missing key reads false here, so a flag is unset
        // until markFlag stores true.
        return getBoolean(context, key, false);
    }

    public static boolean isFlagSet(Context context, String key) {
        return hasFlag(context, key);
    }

    /**
     * Folder of the saved equalizer presets, created when missing.
     */
    public static File getPresetsDir(Context context) {
        // The folder sits inside the app's private files directory and is created on the first
        // call that finds it absent.
        File dir = new File(context.getFilesDir(), "presets");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
