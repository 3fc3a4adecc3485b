/*
 * Holds the outcome of a URL scan: an overall result code fixed at construction, plus an ordered
 * list of (url, code) pairs added one at a time. Query methods classify each code with
 * ResultCodes.typeOf, then filter or test the list by type. contentHash and needCollection are
 * mutable extras set by whoever fills in the result.
 */
package com.telsarix.msgclient

class UrlScanResult(private val resultCode: Int) {

    /**
     * Keeps insertion order and allows duplicate URLs, so getFirstResult returns the earliest pair
     * added.
     */
    private val resultList = mutableListOf<Pair<String, Int>>()
    private var contentHash: String? = null
    var needCollection: Boolean = false

    fun addResult(url: String, res: Int) {
        resultList.add(Pair(url, res))
    }

    fun getValidUrls(): List<Pair<String, Int>> {
        return resultList.filter {
            val type = ResultCodes.typeOf(it.second)
            type == ResultCodes.TYPE_DETECTED || type == ResultCodes.TYPE_BLOCKED
        }
    }

    fun getType1Urls(): List<Pair<String, Int>> {
        return resultList.filter { ResultCodes.typeOf(it.second) == ResultCodes.TYPE_DETECTED }
    }

    fun getType5Urls(): List<Pair<String, Int>> {
        return resultList.filter { ResultCodes.typeOf(it.second) == ResultCodes.TYPE_UNKNOWN }
    }

    fun hasDetectedOrBlocked(): Boolean {
        return resultList.any {
            val type = ResultCodes.typeOf(it.second)
            type == ResultCodes.TYPE_DETECTED || type == ResultCodes.TYPE_BLOCKED
        }
    }

    fun hasType1(): Boolean {
        return resultList.any { ResultCodes.typeOf(it.second) == ResultCodes.TYPE_DETECTED }
    }

    /**
     * On an empty list all() returns true, so a result with no URLs counts as all safe, while
     * hasType1 and hasDetectedOrBlocked return false.
     */
    fun allType2(): Boolean {
        return resultList.all { ResultCodes.typeOf(it.second) == ResultCodes.TYPE_SAFE }
    }

    fun getFirstResult(): Pair<String, Int>? {
        return resultList.firstOrNull()
    }

    /**
     * Returns the live backing list under a read-only type, so later addResult calls show through
     * to earlier callers.
     */
    fun getResultList(): List<Pair<String, Int>> {
        return resultList
    }

    fun getResultCode(): Int {
        return resultCode
    }

    fun setContentHash(value: String?) {
        this.contentHash = value
    }

    fun getContentHash(): String? {
        return contentHash
    }
}
