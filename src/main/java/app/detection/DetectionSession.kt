/*
 * Holds state for one flow, described by its protocol, local and remote ports and remote IP, plus
 * a bounded cache of DomainSafeData entries keyed by full URL string. Setters for uid, policy,
 * host and packageName record each change in an in-memory log, which printLog later dumps as one
 * block. The log list and the URL cache have no locking of their own.
 */
package app.detection

import android.util.Log
import app.logging.Logger
import java.util.UUID
import packet.Protocol

class DetectionSession(val protocol: Protocol, val localPort: Short, val remotePort: Short, val remoteIp: Int) {
    /**
     * Created on first access without synchronization, because NONE mode skips locking.
     */
    val domainSafeData by lazy(LazyThreadSafetyMode.NONE) { DomainSafeData() }
    /**
     * Uses the LruCache defaults: at most 100 URLs, no locking, and the URL with the oldest put is
     * evicted first.
     */
    private val fullUrlSafeData by lazy(LazyThreadSafetyMode.NONE) { LruCache<String, DomainSafeData>() }
    var id = UUID.randomUUID().toString()
    var uid: Int = 0
        set(value) {
            log("set uid : $value")
            field = value
        }
    var time = System.currentTimeMillis()
    var policy = VpnPolicy.INDETERMINATE
        set(value) {
            log("set policy : $value")
            field = value
        }
    var host: String? = null
        set(value) {
            log("set host : $value")
            field = value
        }
    var packageName: String = ""
        set(value) {
            log("set packageName : $value")
            field = value
        }
    var lastRefreshTime: Long = 0L
    var packetIndex: Int = 0
    var sendDataSize: Int = 0
    var receiveDataSize: Int = 0
    private val logs = ArrayList<String>()

    init {
        log("created")
    }

    /**
     * Counts the stored URLs, which stays at or below the cache limit of 100.
     */
    fun getFullUrlSafeCount() = fullUrlSafeData.size()

    fun log(str: String) {
        if (Logger.isLogEnabled) logs.add(str)
    }

    fun clearFullUrlSafeData() {
        fullUrlSafeData.clear()
    }

    fun containsFullUrl(t: String): Boolean {
        return fullUrlSafeData.containsKey(t)
    }

    /**
     * Compares by DomainSafeData equality across all cached values, which is a linear scan.
     */
    fun containsFullUrlSafeData(m: DomainSafeData): Boolean {
        return fullUrlSafeData.containsValue(m)
    }

    fun getFullUrlSafeEntry(t: String): DomainSafeData? {
        return fullUrlSafeData[t]
    }

    fun printLog() {
        if (Logger.isLogEnabled) {
            // The shared companion lock makes concurrent printLog calls from different sessions
            // build and emit their blocks one at a time, so the blocks never interleave.
            synchronized(LOCK_PRINT) {
                val builder = StringBuilder()
                builder.append("\n::::::::::: START SESSION LOG :::::::::::::::::::::::::::::::")
                logs.forEach {
                    builder.append("\n").append(it)
                }
                builder.append("\n::::::::::: END SESSION LOG :::::::::::::::::::::::::::::::::")
                builder.append("\n")
                Log.e("TAG", builder.toString())
            }
        }
    }

    /**
     * A URL that is already present is replaced and moved to the newest slot. A 101st distinct URL
     * evicts the oldest one.
     */
    fun putFullUrlSafeData(t: String, m: DomainSafeData) {
        logs.add("put full url safe [${m.domain}] : $t")
        fullUrlSafeData.put(t, m)
    }

    fun removeFullUrlSafeData(t: String) {
        fullUrlSafeData.remove(t)
    }

    companion object {
        private val LOCK_PRINT = Any()
    }
}
