/*
 * Keeps a whitelist of hosts as SHA-256 hex keys in a private SharedPreferences file whose name
 * comes from a string resource; lookups only test whether a key is present. A lookup hashes each
 * pattern that UrlPatterns.buildPatterns derives from a host and caches the yes/no answer per raw
 * host in a 100-entry LruCache. Every change clears that cache and edits the preferences under
 * lockObject, then calls SessionCache.applyPolicies after the lock is released.
 */
package hostcache

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import app.detection.LruCache
import app.util.CertificateHasher
import app.util.UrlPatterns
import talvobex.session.SessionCache

class UrlWhitelist(
    @StringRes
    private val prefFileNameRes: Int,
) {
    /**
     * Loaded lazily by getPreferences; every caller holds lockObject, so it is set once, and the
     * Context of the first call opens the file.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Keyed by the raw host and holding both hits and misses; all three lookup methods share it,
     * so an answer cached by one is reused by the others.
     */
    private val whiteMap = LruCache<String, Boolean>(100)
    private val lockObject = Any()

    private fun getPreferences(context: Context): SharedPreferences {
        var localPrefs = preferences
        if (null == localPrefs) {
            localPrefs = context.getSharedPreferences(context.getString(prefFileNameRes), Context.MODE_PRIVATE)
            preferences = localPrefs
        }
        return localPrefs!!
    }

    fun addHost(context: Context, host: String) {
        // SharedPreferences.apply updates the in-memory values at once and writes to disk later,
        // so a lookup made after this call already sees the new key.
        synchronized(lockObject) {
            // Clear the cache, since cached misses for subdomains of this host may now match.
            // After that, the cached data will be loaded again.
            whiteMap.clear()

            val editor: SharedPreferences.Editor = getPreferences(context).edit()
            // The stored value is never read here; only the presence of the hashed host as a key
            // matters.
            editor.putString(CertificateHasher.sha256Hex(host), EMPTY_STRING)
            editor.apply()
        }
        SessionCache.applyPolicies(context)
    }

    fun addHosts(context: Context, collection: Collection<String>) {
        synchronized(lockObject) {
            // Clear the cache, since cached misses for subdomains of these hosts may now match.
            whiteMap.clear()

            val editor: SharedPreferences.Editor = getPreferences(context).edit()
            for (host in collection) {
                editor.putString(CertificateHasher.sha256Hex(host), EMPTY_STRING)
            }
            editor.apply()
        }
        SessionCache.applyPolicies(context)
    }

    fun removeAllHosts(context: Context) {
        synchronized(lockObject) {
            whiteMap.clear()

            val editor: SharedPreferences.Editor = getPreferences(context).edit()
            // Removes every key in this preference file, emptying the whitelist.
            editor.clear()
            editor.apply()
        }
        SessionCache.applyPolicies(context)
    }

    fun removeHost(context: Context, host: String) {
        synchronized(lockObject) {
            // Clear the cache to keep the contents of the cache and the contents of the set consistent.
            // After that, the cached data will be loaded again.
            whiteMap.clear()


            val editor: SharedPreferences.Editor = getPreferences(context).edit()
            // Only the exact hashed host is removed; the host can still match through another
            // stored key that one of its patterns hashes to.
            editor.remove(CertificateHasher.sha256Hex(host))
            editor.apply()
        }
        SessionCache.applyPolicies(context)
    }

    fun removeHosts(context: Context, collection: Collection<String>) {
        synchronized(lockObject) {
            // Clear the cache to keep the contents of the cache and the contents of the set consistent.
            // After that, the cached data will be loaded again.
            whiteMap.clear()


            val editor: SharedPreferences.Editor = getPreferences(context).edit()
            for (host in collection) {
                editor.remove(CertificateHasher.sha256Hex(host))
            }
            editor.apply()
        }
        SessionCache.applyPolicies(context)
    }

    fun isWhitelisted(context: Context, host: String): Boolean {
        synchronized(lockObject) {
            // On a cache miss, the first pattern whose hash is a stored key returns true. If none
            // matches, false is cached too, so a repeat lookup skips hashing until the next change
            // or eviction.
            return if (!whiteMap.containsKey(host)) {
                val patterns = UrlPatterns.buildPatterns(host)

                val prefs: SharedPreferences = getPreferences(context)
                for (pattern in patterns) {
                    if (prefs.contains(CertificateHasher.sha256Hex(pattern))) {
                        whiteMap.set(host, true)
                        return true
                    }
                }

                whiteMap[host] = false
                false
            } else {
                whiteMap[host] ?: false
            }
        }
    }

    /**
     * Returns the hosts that are not whitelisted, in input order. A duplicate is kept, with the
     * second copy answered from the cache, and empty input gives an empty list.
     */
    fun filterNonWhitelisted(context: Context, hosts: Collection<String>): List<String> {
        synchronized(lockObject) {
            val result = ArrayList<String>()


            for (host in hosts) {
                if (!whiteMap.containsKey(host)) {
                    val patterns = UrlPatterns.buildPatterns(host)

                    var exists = false

                    val prefs: SharedPreferences = getPreferences(context)
                    for (pattern in patterns) {
                        if (prefs.contains(CertificateHasher.sha256Hex(pattern))) {
                            whiteMap.set(host, true)
                            exists = true
                            break
                        }
                    }

                    if (!exists) {
                        whiteMap[host] = false
                        result.add(host)
                    }
                } else if (whiteMap[host] == false) {
                    result.add(host)
                }
            }


            return result
        }
    }

    fun filterNonWhitelistedCards(context: Context, cards: Collection<UrlCard>): List<UrlCard> {
        synchronized(lockObject) {
            val result = ArrayList<UrlCard>()


            for (card in cards) {
                if (!whiteMap.containsKey(card.host)) {
                    // The card's patterns are looked up as stored keys directly.
                    val patterns = card.hashedPatterns
                    var exists = false

                    val prefs: SharedPreferences = getPreferences(context)
                    for (pattern in patterns) {
                        // Unlike filterNonWhitelisted, the patterns are not hashed here, so they
                        // must already be in the SHA-256 hex form that addHost stores for any
                        // match to be found.
                        if (prefs.contains(pattern)) {
                            whiteMap.set(card.host, true)
                            exists = true
                            break
                        }
                    }

                    if (!exists) {
                        whiteMap[card.host] = false
                        result.add(card)
                    }
                } else if (whiteMap[card.host] == false) {
                    result.add(card)
                }
            }


            return result
        }
    }

    companion object {
        private const val EMPTY_STRING = ""
    }
}
