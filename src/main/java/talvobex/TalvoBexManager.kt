/*
 * Holds shared filter state: a cached set of configured package names, an accessibility flag kept
 * in AccessibilityConfig, and callbacks the host registers. Block requests leave through
 * notifyUrlListener, which passes them to whatever setUrlListener last stored. loadConfigApps and
 * updateConfigApps share one cache.
 */
package talvobex

import android.content.Context
import app.config.AccessibilityConfig
import app.logging.AppLogger
import hostcache.UrlWhitelist
import urlfilter.BrowserBlocker
import urlfilter.Closable
import urlfilter.BlockRequest
import urlfilter.PackageFilterPrefs

class TalvoBexManager(
    internal val targetBrowser: PackageFilterPrefs,
    internal val whiteList: UrlWhitelist,
) {
    internal var running = false
    internal var onConnectedListener: (() -> Unit)? = null
    internal var urlCheckListener: ((context: Context, urlList: List<String>, packageName: String, browserBlocker: BrowserBlocker?, closable: Closable?) -> Unit)? = null

    private var urlListener: ((Context, BlockRequest) -> Unit)? = null
    /**
     * Stays null until the first load or update and is never cleared afterwards, so writes that
     * bypass updateConfigApps are not seen.
     */
    private var configApps: Set<String>? = null

    internal fun notifyUrlListener(context: Context, data: BlockRequest) {
        val listener = urlListener
        // Without a registered listener, the request is dropped after a warning rather than
        // queued.
        if (listener == null) {
            AppLogger.logWarning("urlListener is null. please call function DetectionHandler.getInstance().setDetectedUrlListener")
        } else {
            listener(context, data)
        }
    }

    // Loaded once from the stored configuration, then served from memory.
    fun loadConfigApps(context: Context): Set<String> {
        if (configApps == null) {
            configApps = AccessibilityConfig.accPackageNameSet.load(context)
        }
        return configApps!!
    }

    internal fun isAccEnabled(context: Context): Boolean = AccessibilityConfig.accEnable.isEnabled(context)

    fun updateConfigApps(context: Context, collection: Collection<String>) {
        // Copying into a new HashSet collapses duplicates, and later changes to the caller's
        // collection do not reach the cache.
        val savedSet = HashSet<String>()
        savedSet.addAll(collection)

        AccessibilityConfig.accPackageNameSet.save(context, savedSet)

        // The cache is replaced only after the save, so the next loadConfigApps returns the new
        // set without rereading storage.
        configApps = savedSet
    }

    internal fun setAccEnabled(context: Context, value: Boolean) {
        AccessibilityConfig.accEnable.setEnabled(context, value)
    }

    internal fun setUrlListener(listener: (Context, BlockRequest) -> Unit) {
        urlListener = listener
    }
}
