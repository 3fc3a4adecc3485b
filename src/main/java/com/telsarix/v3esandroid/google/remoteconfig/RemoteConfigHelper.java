package com.telsarix.v3esandroid.google.remoteconfig;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

import java.util.HashMap;
import java.util.Map;

import app.endpoint.EsEndpointConfig;

/**
 * Remote config values of the app (API server, patch notice, VPN DNS, SDK licence version). A
 * fetch stores them in the settings; until then the remote config's own values (its defaults)
 * apply.
 */
public class RemoteConfigHelper {
    private static final EsEndpointConfig ENDPOINT = new EsEndpointConfig();
    private static final long DEFAULT_LICENSE_VERSION = 1L;

    private static FirebaseRemoteConfig getConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put(ENDPOINT.getRCONFIG_KEY_APISERVER_URL(), ENDPOINT.getDEFAULT_APISERVER_URL());
        defaults.put(ENDPOINT.getRCONFIG_KEY_PATCH_NOTICE_STATE(), "0");
        defaults.put(ENDPOINT.getRCONFIG_KEY_PATCH_NOTICE_URL(), "N/A");
        defaults.put(ENDPOINT.getRCONFIG_KEY_PATCH_NOTICE_VERSION(), "0");
        defaults.put(ENDPOINT.getRCONFIG_KEY_VPN_DNS_ADDRESS(), "");
        defaults.put(PreferenceKeys.V3ES_SDK_LICENSE_VERSION, DEFAULT_LICENSE_VERSION);
        config.setDefaultsAsync(defaults);
        return config;
    }

    /**
     * Fetches and activates the values, stores them, and tells the callback whether that worked.
     * With forceFetch false, a config already stored is reported at once without fetching.
     */
    public static void fetchRemoteConfig(Context context, boolean forceFetch, RemoteConfigCallback callback) {
        SettingManager settings = new SettingManager(context);
        if (!forceFetch && settings.getBoolean(PreferenceKeys.RECONFIG_INIT_STATE, false)) {
            if (callback != null) callback.notifyResult(true);
            return;
        }
        FirebaseRemoteConfig config = getConfig();
        config.fetchAndActivate().addOnCompleteListener(task -> {
            boolean ok = task.isSuccessful();
            if (ok) {
                settings.putString(PreferenceKeys.V3ES_API_SERVER_URL, config.getString(ENDPOINT.getRCONFIG_KEY_APISERVER_URL()));
                settings.putString(PreferenceKeys.V3ES_PATCH_NOTICE_STATE, config.getString(ENDPOINT.getRCONFIG_KEY_PATCH_NOTICE_STATE()));
                settings.putString(PreferenceKeys.V3ES_PATCH_NOTICE_URL, config.getString(ENDPOINT.getRCONFIG_KEY_PATCH_NOTICE_URL()));
                settings.putString(PreferenceKeys.V3ES_PATCH_NOTICE_VERSION, config.getString(ENDPOINT.getRCONFIG_KEY_PATCH_NOTICE_VERSION()));
                settings.putString(ENDPOINT.getRCONFIG_KEY_VPN_DNS_ADDRESS(), config.getString(ENDPOINT.getRCONFIG_KEY_VPN_DNS_ADDRESS()));
                settings.putBoolean(PreferenceKeys.RECONFIG_INIT_STATE, true);
            }
            if (callback != null) callback.notifyResult(ok);
        });
    }

    public static String loadApiServerUrl(Context context) {
        return load(context, PreferenceKeys.V3ES_API_SERVER_URL, ENDPOINT.getRCONFIG_KEY_APISERVER_URL());
    }

    public static String loadDnsAddress(Context context) {
        return load(context, ENDPOINT.getRCONFIG_KEY_VPN_DNS_ADDRESS(), ENDPOINT.getRCONFIG_KEY_VPN_DNS_ADDRESS());
    }

    private static String load(Context context, String prefKey, String configKey) {
        String value = new SettingManager(context).getString(prefKey, null);
        return value != null ? value : getConfig().getString(configKey);
    }

    /**
     * The SDK licence version the remote config currently gives.
     */
    public static long getLicenseVersion() {
        return getConfig().getLong(PreferenceKeys.V3ES_SDK_LICENSE_VERSION);
    }

    /**
     * The SDK licence version the app last applied.
     */
    public static long loadLicenseVersion(Context context) {
        return new SettingManager(context).getLong(PreferenceKeys.V3ES_SDK_LICENSE_VERSION, DEFAULT_LICENSE_VERSION);
    }

    public static void saveLicenseVersion(Context context, long version) {
        new SettingManager(context).putLong(PreferenceKeys.V3ES_SDK_LICENSE_VERSION, version);
    }
}
