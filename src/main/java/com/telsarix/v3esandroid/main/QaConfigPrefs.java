/*
 * Keeps three values in the private "qa_config_pref" SharedPreferences file: a server type, a
 * capture flag and an init-setting flag. Server types 200, 300 and 400 map to URLs read from
 * ServerConfig once, when the class loads. Each getter returns a stored default when nothing has
 * been saved, and each setter writes synchronously.
 */
package com.telsarix.v3esandroid.main;

import android.content.Context;
import android.content.SharedPreferences;

import server.ServerConfig;

/**
 * 검증팀 테스트용 Preferences 클래스
 */
public class QaConfigPrefs {
	private static final String PREFS_NAME = "qa_config_pref";
	private static final String KEY_SERVER_TYPE = "server_type";
	public static final String SERVER_URL_200;
	public static final String SERVER_URL_300;
	public static final String SERVER_URL_400;
	public static final int SERVER_TYPE_100 = 100;
	public static final int SERVER_TYPE_200 = 200;
	public static final int SERVER_TYPE_300 = 300;
	public static final int SERVER_TYPE_400 = 400;
	private static final String KEY_CAPTURE_ENABLED = "capture_enabled";
	private static final String KEY_INIT_SETTING = "init_setting";

	static {
		// This runs once at class load, so the three URLs stay fixed for the life of the process.
		ServerConfig.Companion serverList = ServerConfig.Companion;
		SERVER_URL_200 = serverList.getServerUrl200();
		SERVER_URL_300 = serverList.getServerUrl300();
		SERVER_URL_400 = serverList.getServerUrl400();
	}

	/**
	 * Type 100, which is the stored default, and any unknown type both return null, so callers
	 * must handle a null URL.
	 */
	public static String getServerUrl(int serverType) {
		if (serverType == SERVER_TYPE_200) {
			return SERVER_URL_200;
		} else if (serverType == SERVER_TYPE_300) {
			return SERVER_URL_300;
		} else if (serverType == SERVER_TYPE_400) {
			return SERVER_URL_400;
		}
		return null;
	}

	public static boolean isCaptureEnabled(Context context) {
		return getPrefs(context).getBoolean(KEY_CAPTURE_ENABLED, false);
	}

	public static boolean isInitSetting(Context context) {
		return getPrefs(context).getBoolean(KEY_INIT_SETTING, false);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getServerType(Context context) {
		// Returns 100 when no server type has been saved yet.
		return getPrefs(context).getInt(KEY_SERVER_TYPE, SERVER_TYPE_100 /*default*/);
	}

	public static void setCaptureEnabled(Context context, boolean enabled) {
		// commit() writes synchronously on the calling thread, unlike apply(), so the value is
		// stored before the method returns.
		getPrefs(context).edit().putBoolean(KEY_CAPTURE_ENABLED, enabled).commit();
	}

	public static void setInitSetting(Context context, boolean isInit) {
		getPrefs(context).edit().putBoolean(KEY_INIT_SETTING, isInit).commit();
	}

	public static void setServerType(Context context, int type) {
		getPrefs(context).edit().putInt(KEY_SERVER_TYPE, type).commit();
	}
}
