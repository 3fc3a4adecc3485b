/*
 * Keeps the scheduler's state (license, period, persisted flag and service class name) in the
 * private SharedPreferences file "SchedulerSavedState", with one static getter and setter per key.
 * Each setter makes its own edit and writes it with apply, so the values are saved one at a time
 * and not as one unit.
 */
package com.telsarix.enginesdk.back;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

class SchedulerStorage {

    private static final String PREFS_NAME = "SchedulerSavedState";

    /**
     * Taken from the first context passed to getPrefs; contexts passed later are not used to open
     * the file again.
     */
    private static volatile SharedPreferences prefs = null;

    @SuppressLint("ApplySharedPref")
    static void saveLicense(Context context, String license) {
        getPrefs(context).edit().putString("license", license).apply();
    }

    @Nullable
    static String getSavedLicense(Context context) {
        return getPrefs(context).getString("license", null);
    }

    @SuppressLint("ApplySharedPref")
    static void savePeriod(Context context, long period){
        getPrefs(context).edit().putLong("period", period).apply();
    }

    static long getSavedPeriod(Context context) {
        return getPrefs(context).getLong("period", 0);
    }

    @SuppressLint("ApplySharedPref")
    static void savePersisted(Context context, boolean persisted) {
        getPrefs(context).edit().putBoolean("persisted", persisted).apply();
    }

    static boolean isPersisted(Context context) {
        return getPrefs(context).getBoolean("persisted", false);
    }

    @SuppressLint("ApplySharedPref")
    static void saveClass(Context context, String className) {
        getPrefs(context).edit().putString("class", className).apply();
    }

    @Nullable
    static String getSavedClass(Context context) {
        return getPrefs(context).getString("class", null);
    }

    @SuppressLint("ApplySharedPref")
    static void clear(Context context) {
        getPrefs(context).edit().clear().apply();
    }

    // Lazy Initalization
    private static SharedPreferences getPrefs(Context context) {
        // Double-checked locking: once prefs is set, the check outside the lock skips
        // synchronization, and the volatile field makes the stored reference visible to other
        // threads.
        if( prefs == null ) {
            synchronized (SchedulerStorage.class) {
                if (prefs == null) prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
        }
        return prefs;
    }
}
