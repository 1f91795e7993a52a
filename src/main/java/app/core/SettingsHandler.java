/*
 * Wraps the private SharedPreferences file "CallAR" in a process-wide singleton built from the
 * application context. Reads go straight to the preferences. Every save puts its value into one
 * shared editor and writes only when called with immediate true, which applies all values pending
 * in that editor together and asynchronously. Values saved with immediate false stay invisible to
 * the getters until a later immediate save applies them.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import logging.Logger;

public class SettingsHandler {

	private static SettingsHandler instance;

	private SharedPreferences.Editor editor = null;
	private SharedPreferences prefs = null;

	private SettingsHandler(Context context) {
		Logger.debug("SettingsHandler", "SettingsHandler CTOR " + this);
		prefs = CallsAutoresponderApplication.Companion.getAppContext(context).getSharedPreferences("CallAR", Context.MODE_PRIVATE);
        editor = prefs.edit();
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; any context passed
	 * after the first call is ignored.
	 */
	public synchronized static SettingsHandler getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsHandler(context);
		}
		return instance;
	}

	/**
	 * Each getter returns defValue when the key is missing; a key stored under another type makes
	 * the preferences throw ClassCastException.
	 */
	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	/**
	 * Several puts with immediate false followed by one with immediate true are written together
	 * in a single apply.
	 */
	public void saveInt(String key, int value, boolean immediate) {
		if (Logger.DEBUG) {
			Logger.debug("SettingsHandler", "saveInSettings int key=" + key + " val=" + value);
		}
		editor.putInt(key, value);
		if (immediate) {
			editor.apply();
		}
	}	
	
	public void saveLong(String key, long value, boolean immediate) {
		if (Logger.DEBUG) {
			Logger.debug("SettingsHandler", "saveInSettings long key=" + key + " val=" + value);
		}
		editor.putLong(key, value);
		if (immediate) {
			editor.apply();
		}
	}

	public void saveString(String key, String value, boolean immediate) {
		if (Logger.DEBUG) {
			Logger.debug("SettingsHandler", "saveInSettings String key=" + key + " val=" + value);
		}
		editor.putString(key, value);
		if (immediate) {
			editor.apply();
		}
	}

	public void saveBoolean(String key, boolean value, boolean immediate) {
		if (Logger.DEBUG) {
			Logger.debug("SettingsHandler", "saveInSettings boolean key=" + key + " val=" + value);
		}
		editor.putBoolean(key, value);
		if (immediate) {
			editor.apply();
		}
	}
}
