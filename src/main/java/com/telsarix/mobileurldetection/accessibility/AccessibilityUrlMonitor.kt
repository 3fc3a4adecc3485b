/*
 * Wires a whitelist-aware engine manager to a URL-check listener that screens URLs taken from
 * accessibility events. The listener drops whitelisted URLs, then splits the rest through the
 * shared UrlCache object into cached results and uncached URLs. If any URL is uncached, the whole
 * filtered list goes to the engine, and each returned Packet is stored in the cache through
 * reportData. Cached results that are not safe go straight to the unsafe listener.
 */
package com.telsarix.mobileurldetection.accessibility

import android.content.Context
import app.util.NetworkUtils
import com.telsarix.mobileurldetection.ModuleResources
import com.telsarix.mobileurldetection.accessibility.options.AccessibilityChecker
import com.telsarix.mobileurldetection.accessibility.options.AccessibilityCheckerImpl
import com.telsarix.mobileurldetection.accessibility.options.DefaultServiceEventHandler
import com.telsarix.mobileurldetection.accessibility.options.ServiceEventHandler
import hostcache.UrlWhitelist
import talvobex.TalvoBexManager
import urlfilter.ActionCallbacks
import urlfilter.BrowserBlocker
import urlfilter.Closable
import urlfilter.BlockRequest
import urlfilter.PackageFilterPrefs
import urlfilter.Packet
import urlfilter.UnsafeListener
import urlfilter.UrlItem

/**
 * 접근성 서비스 기반 URL 검사 오케스트레이터
 *
 * 접근성 이벤트에서 추출한 URL을 캐시로 필터링한 뒤 엔진에 전달합니다.
 */
class AccessibilityUrlMonitor(
    targetBrowser: PackageFilterPrefs,
    private val unSafeListener: UnsafeListener
) {
    internal val whiteList: UrlWhitelist = UrlWhitelist(ModuleResources.Prefs.PREF_FILE_NAME_RES)
    internal val config: TalvoBexManager = TalvoBexManager(
        targetBrowser = targetBrowser,
        whiteList = whiteList
    )

    internal val permission: AccessibilityCheckerImpl = AccessibilityCheckerImpl()
    internal val serviceConnector: DefaultServiceEventHandler = DefaultServiceEventHandler(config)

    fun permissionOptions(): AccessibilityChecker = permission
    fun serviceOptions(): ServiceEventHandler = serviceConnector

    init {
        config.urlCheckListener = check@{ context: Context,
                                urlList: List<String>,
                                packageName: String,
                                blocker: BrowserBlocker?,
                                closer: Closable? ->
            val filteredUrls = whiteList.filterNonWhitelisted(context, urlList)
            // If every URL is whitelisted, nothing is sent to the engine or reported.
            if (filteredUrls.isEmpty()) return@check

            // For example, with filtered URLs [a, b] where only a has an unexpired entry, the
            // uncached list is [b] and the cached list holds a's result.
            val partition = UrlCache.partitionUrls(filteredUrls)

            // 캐시되지 않은 URL이 하나라도 있으면 필터링된 URL 전체를 엔진에 검사 요청
            if (partition.uncachedUrls.isNotEmpty()) {
                val appName = NetworkUtils.getAppLabel(context, packageName) ?: ""
                // Engine results come back through this callback and are cached, so a later pass
                // within the expiry time finds them.
                val callbacks = ActionCallbacks(blocker, closer) { _, data -> reportData(data) }

                // Cached URLs are sent to the engine again here too, so in the example both a and
                // b are sent.
                val items = filteredUrls.map { UrlItem(it) }
                val req = BlockRequest(items, packageName, appName, callbacks)
                config.notifyUrlListener(context, req)
            }

            // 캐시된 결과 중 안전하지 않은 항목은 리스너에 바로 전달
            val appName = NetworkUtils.getAppLabel(context, packageName) ?: ""
            val callbacks = ActionCallbacks(blocker, closer) { _, data -> reportData(data) }

            val results = partition.cachedResults
                .filter { !it.packet.isSafe }
                .map { it.packet }

            val items = results.map { UrlItem(it.url, it.detail) }
            val req = BlockRequest(items, packageName, appName, callbacks)
            unSafeListener.report(context, req, false)
        }
    }

    /**
     * UrlCache is a singleton, so this clears results for every monitor instance.
     */
    internal fun clearCache() = UrlCache.clear()
    internal fun reportData(data: Packet) = UrlCache.cacheResult(data)
}
