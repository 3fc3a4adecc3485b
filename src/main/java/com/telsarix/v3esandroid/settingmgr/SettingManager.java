package com.telsarix.v3esandroid.settingmgr;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's settings store. Values live in the default SharedPreferences, the same file the
 * settings screen (R.xml.prefersetting) writes its checkboxes to, so a toggle made there is read
 * here under the same key. Key names are listed in PreferenceKeys. The set* methods are the same
 * writes as the put* ones, under the other name some callers use.
 */
public class SettingManager {
	private final SharedPreferences prefs;

	public SettingManager(Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null
				? context.getApplicationContext() : context);
	}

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

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	/** A null value removes the key, so a later getString returns the default. */
	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void setBoolean(String key, boolean value) {
		putBoolean(key, value);
	}

	public void setInt(String key, int value) {
		putInt(key, value);
	}

	public void setString(String key, String value) {
		putString(key, value);
	}

	public void remove(String key) {
		prefs.edit().remove(key).apply();
	}
}
