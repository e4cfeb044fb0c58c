/*
 * Reads and writes single boolean, string, int and float values in the app's default shared
 * preferences. Each static method fetches the preferences itself, so no state is kept between
 * calls. Setters open an editor, put or remove one key and commit synchronously. Getters return
 * the stored value, or the caller's default when the key is absent or, except for ints, when the
 * lookup throws.
 */
package com.evnelio.app.mp3cscp.helperclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class UserSavedData {
	/**
	 * Static and non-final, so any class can read or reassign it.
	 */
	public static String PUBLIC_KEY_PART_6 = "aV6cDOtrp/L2gTWAInwquQvrBPemU6Ni00V/+YvsFKorm4FSCmad3xwjTnn3vH5hZ3tY/LFkQHmsE/RrY8n4DjQYIO2h8wnQIDAQAB";
	
	/**
	 * Exceptions from fetching the preferences or committing are swallowed, so a failed write is
	 * silent to the caller; commit sits in finally so it is still attempted when the put throws.
	 */
	public static void setBooleanPrefs(Context mContext, String name,boolean value) {
		try {
			SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
			Editor e = getPrefs.edit();
			try{
			e.putBoolean(name, value);
			}catch(Exception e1){}
			finally{e.commit();}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Follows the same write pattern as the setters; removing a key that is not stored just
	 * commits an unchanged file.
	 */
	public static void removeKey(Context mContext, String name) {
		try {
			SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
			Editor e = getPrefs.edit();
			try{
			e.remove(name);
			}catch(Exception e1){}
			finally{e.commit();}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Uses the given context directly rather than its application context; both resolve to the
	 * same default preferences file.
	 */
	public static void setStringPrefs(Context c,String name, String value) {
		try {
			Editor e = PreferenceManager.getDefaultSharedPreferences(c)
					.edit();
			try{
			e.putString(name, value);
			}catch(Exception e1){}
			finally{e.commit();}
		} catch (Exception e) {

		}
	}


	public static void setIntPrefs(Context mContext, String name, int value) {
		try {
			Editor e = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).edit();
			try{
			e.putInt(name, value);
			}catch(Exception e1){}
			finally{e.commit();}
		} catch (Exception e) {

		}
	}
	
	public static void setFloatPrefs(Context mContext, String name, float value) {
		
		try {
			Editor e = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).edit();
			try{
			e.putFloat(name, value);
			}catch(Exception e1){}
			finally{e.commit();}
		} catch (Exception e) {

		}
		
	}
	
	/**
	 * A key stored with another type makes getBoolean throw ClassCastException, which is caught,
	 * so the default is returned instead.
	 */
	public static boolean getBooleanPrefs(Context c, String name,boolean defaultValue) {
		boolean value=defaultValue;
		try {
			SharedPreferences getPrefs = PreferenceManager
					.getDefaultSharedPreferences(c);
			value=getPrefs.getBoolean(name, defaultValue);
		} catch (Exception e) {

		}
		return value;
	}
	
	public static String getStringPrefs(Context mContext, String name,String defaultValue) {
		String value=defaultValue;
		try {
			SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
			value=getPrefs.getString(name, defaultValue);
		} catch (Exception e) {

		}
		return value;
	}
	
	/**
	 * Unlike the other getters there is no try, so a null context or a key stored with another
	 * type throws to the caller; the initial 0 is never returned.
	 */
	public static int getIntPrefs(Context mContext, String name,int defaultValue) {
		int value=0;
			
			SharedPreferences getPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			value=getPrefs.getInt(name, defaultValue);
		return value;
	}
	
	public static float getFlotPrefs(Context mContext, String name,float defaultValue) {
		float value=defaultValue;
		try {
			SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
			value=getPrefs.getFloat(name, defaultValue);
		} catch (Exception e) {

		}
		return value;
	}

}
