package com.telsarix.enginesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.telsarix.enginesdk.secureview.SecureViewEntry;

import java.util.Set;

/**
 * Stores the filter flag in a private preferences file and reports secure-view state.
 */
public class SecureViewFilterPrefs {
    public static final String moduleId = "t0";
    public static final String filterEnabledKey = "IF";

    private static volatile SharedPreferences prefs = null;
    private static final String prefsName = "SecureViewFilter";
    /**
     * Double-checked lazy initialization, relying on the volatile field. The first caller's
     * context is the one that opens the file.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            synchronized (SecureViewFilterPrefs.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    static void setFilterEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(filterEnabledKey, enabled).apply();
    }

    public static boolean isFilterEnabled(Context context) {
        // Defaults to false until the flag has been written.
        return getPrefs(context).getBoolean(filterEnabledKey, false);
    }

    public static boolean hasActiveSecureView() {
        MmsvManager manager = MmsvManager.getInstance();
        if (manager == null) return false;

        Set<SecureViewEntry> entries = manager.getSecureViewFilters();
        if (entries == null) return false;

        for (SecureViewEntry entry : entries) {
            if (entry.matchesDevice()) return true;
        }
        return false;
    }

    /**
     * A missing flag store counts as restricted; otherwise it is restricted when flag 16 or flag
     * 64 is allowed.
     */
    public static boolean isRestricted() {
        OperationFlagStore opFlag = OperationFlagStore.getInstance();
        if (opFlag == null) return true;
        return opFlag.isFlagAllowed(16) || opFlag.isFlagAllowed(64);
    }

    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
