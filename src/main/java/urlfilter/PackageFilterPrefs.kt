/*
 * Keeps a per-package on/off flag in a private shared-preferences file. The file name, key prefix
 * and default come from string resources, each loaded on first use and then kept in a field. Reads
 * go to preferences once per package and are then served from a concurrent in-memory map. Writes
 * update that map before saving to preferences. Once a package is cached, later changes made to
 * the file outside this instance are not seen.
 */
package urlfilter

import android.content.Context
import android.content.SharedPreferences
import com.telsarix.mobileurldetection.R
import java.util.concurrent.ConcurrentHashMap

class PackageFilterPrefs {
    private var prefFileName: String = ""
    private var defaultEnabled: Boolean? = null
    private var keyPrefix: String = ""

    private val enabledCache: MutableMap<String, Boolean> = ConcurrentHashMap()

    private fun getPrefs(context: Context): SharedPreferences {
        if (prefFileName == "") {
            prefFileName = loadPrefFileName(context)
        }
        return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
    }

    private fun getDefaultEnabled(context: Context): Boolean {
        if (defaultEnabled == null) {
            defaultEnabled = loadDefaultEnabled(context)
        }
        return defaultEnabled ?: loadDefaultEnabled(context)
    }

    private fun getKeyPrefix(context: Context): String {
        if (keyPrefix == "") {
            keyPrefix = loadKeyPrefix(context)
        }
        return keyPrefix
    }

    fun isPackageEnabled(context: Context, packageName: String): Boolean {
        // Read through to the preferences once, then serve from the cache
        if (enabledCache[packageName] == null) {
            // The key is the prefix followed directly by the package name. Packages with no stored
            // value fall back to the resource default.
            enabledCache[packageName] = getPrefs(context)
                .getBoolean(getKeyPrefix(context) + packageName, getDefaultEnabled(context))
        }
        return enabledCache[packageName] ?: getDefaultEnabled(context)
    }

    /**
     * Uses the package name as the key, so this shares its cache entry with isPackageEnabled.
     */
    fun isAppTypeEnabled(context: Context, appType: BrowserPackage) =
        isPackageEnabled(context, appType.packageName)

    fun setPackageEnabled(context: Context, packageName: String, enabled: Boolean) {
        // The cache is updated first, so reads see the new value even before the asynchronous
        // apply() finishes writing.
        enabledCache[packageName] = enabled
        getPrefs(context).edit()
            .putBoolean(getKeyPrefix(context) + packageName, enabled)
            .apply()
    }

    fun setAppTypeEnabled(context: Context, appType: BrowserPackage, enabled: Boolean) {
        setPackageEnabled(context, appType.packageName, enabled)
    }

    companion object {
        /**
         * Only the exact text "true" enables the default. "True" or "1" yields false.
         */
        private fun loadDefaultEnabled(context: Context) =
            context.getString(R.string.DEFAULT_ENABLED) == "true"

        private fun loadPrefFileName(context: Context): String =
            context.getString(R.string.SHARED_PREF_SETTINGS)

        private fun loadKeyPrefix(context: Context): String =
            context.getString(R.string.WEB_FILTERING_APP_PREFIX)
    }
}
