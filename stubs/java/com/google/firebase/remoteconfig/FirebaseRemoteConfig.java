package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * Stands in for Firebase Remote Config, which Maven Central does not serve. Its values are the
 * defaults the app sets, overlaid by the values of the properties file that the system property
 * "firebase.remoteconfig.file" names (key=value, e.g.
 * v3es_android_apiserver_url=http://127.0.0.1:8090): they are the values this device last fetched
 * and activated, so they hold from the first start; fetchAndActivate() reads the file again.
 * Without that setting nothing is activated and the defaults stay.
 */
public class FirebaseRemoteConfig {
    public static final String LOCAL_VALUES_PROPERTY = "firebase.remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
    private String activatedFile;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.putAll(values);
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        if (System.getProperty(LOCAL_VALUES_PROPERTY) == null) return Tasks.forResult(false);
        try {
            activate();
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        if (!Objects.equals(activatedFile, System.getProperty(LOCAL_VALUES_PROPERTY))) {
            try {
                activate();
            } catch (IOException e) {
                // nothing activated: the defaults hold
            }
        }
        if (activated.containsKey(key)) return activated.get(key);
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** Takes the values of the file the setting names as the activated ones (none without it). */
    private void activate() throws IOException {
        String file = System.getProperty(LOCAL_VALUES_PROPERTY);
        activatedFile = file;
        activated.clear();
        if (file == null) return;
        Properties local = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            local.load(in);
        }
        for (String key : local.stringPropertyNames()) activated.put(key, local.getProperty(key));
    }

    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
