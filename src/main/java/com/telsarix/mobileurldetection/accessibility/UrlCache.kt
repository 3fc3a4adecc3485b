package com.telsarix.mobileurldetection.accessibility

import app.detection.LruCache
import com.telsarix.mobileurldetection.accessibility.data.CachedResult
import com.telsarix.mobileurldetection.accessibility.data.UrlPartition
import urlfilter.Packet

/**
 * URL 검사 결과를 캐시하는 저장소
 *
 * 동일 URL에 대한 반복 검사를 방지합니다.
 * 최대 100개 URL을 설정된 시간 동안 캐시합니다 (기본: 10분).
 */
object UrlCache {
    private val urlCache = LruCache<String, CachedResult>(100)
    private var cacheExpiryMillis = 10 * 60 * 1000L

    /**
     * 설정된 만료 시간 내의 유효한 캐시 결과를 반환합니다.
     *
     * @param url 조회할 URL
     * @return 유효한 캐시 결과 (만료/미존재 시 null)
     */
    internal fun findCached(url: String): CachedResult? {
        val entry = urlCache.get(url) ?: return null

        // An entry expires once its age reaches the expiry time; with the 10-minute default, a
        // result stored at time T is stale from T + 600000 ms.
        if (System.currentTimeMillis() >= entry.timestamp + cacheExpiryMillis) {
            // Expired entries are removed on lookup, so stale results do not hold LRU slots until
            // eviction.
            urlCache.remove(url)
            return null
        }

        return entry
    }

    /** URL 목록을 캐시된 결과와 미캐시 URL로 분리합니다. */
    internal fun partitionUrls(urlList: Collection<String>): UrlPartition {
        val uncached = mutableListOf<String>()
        val cached = mutableListOf<CachedResult>()

        urlList.forEach { url ->
            val result = findCached(url)
            if (result != null) {
                cached.add(result)
            } else {
                uncached.add(url)
            }
        }

        return UrlPartition(
            uncachedUrls = uncached,
            cachedResults = cached
        )
    }

    /**
     * The new expiry also applies to entries already stored, because age is checked at lookup.
     */
    internal fun setBufferTime(ms: Long) {
        cacheExpiryMillis = ms
    }

    internal fun setCacheLimit(limit: Int) {
        urlCache.limit = limit
    }

    /**
     * URL 검사 결과를 캐시에 저장합니다.
     *
     * @param data 저장할 Packet 객체
     */
    internal fun cacheResult(data: Packet) {
        val cached = CachedResult(
            packet = data,
            timestamp = System.currentTimeMillis()
        )
        // Keyed by the packet's URL, so a newer result for the same URL replaces the older one and
        // resets its timestamp.
        urlCache.put(data.url, cached)
    }

    /**
     * 모든 URL 캐시를 삭제합니다.
     */
    internal fun clear() {
        urlCache.clear()
    }
}
