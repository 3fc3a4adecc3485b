package com.telsarix.v3esandroid.guardguide;

import android.content.Context;

import com.telsarix.v3esandroid.settingmgr.SettingManager;

/**
 * The device-guard options (which weak points the app watches): preference_unknown_src_on,
 * preference_rooted, preference_system_lock, preference_dev_mode_on; each is on unless turned off.
 */
public class GuardGuidePrefs {
	private final SettingManager settings;

	public GuardGuidePrefs(Context context) {
		settings = new SettingManager(context);
	}

	public void saveOption(String key, boolean on) {
		settings.setBoolean(key, on);
	}

	public boolean isOptionOn(String key) {
		return settings.getBoolean(key, true);
	}
}
