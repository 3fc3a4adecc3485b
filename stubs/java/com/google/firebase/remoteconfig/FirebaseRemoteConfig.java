package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stands in for Firebase Remote Config, which Maven Central does not serve. Its values are the
 * defaults the app sets, overlaid at fetchAndActivate() by the local values of the properties
 * file that the system property "firebase.remoteconfig.file" names (key=value, e.g.
 * v3es_android_apiserver_url=http://127.0.0.1:8090). Without that setting the fetch activates
 * nothing new and the defaults stay.
 */
public class FirebaseRemoteConfig {
    public static final String LOCAL_VALUES_PROPERTY = "firebase.remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.putAll(values);
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        String file = System.getProperty(LOCAL_VALUES_PROPERTY);
        if (file == null) return Tasks.forResult(false);
        Properties local = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            local.load(in);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        activated.clear();
        for (String key : local.stringPropertyNames()) activated.put(key, local.getProperty(key));
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        if (activated.containsKey(key)) return activated.get(key);
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
