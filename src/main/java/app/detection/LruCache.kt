/*
 * Maps keys to values with a cap on entries, evicting the key whose last put is oldest once the
 * cap is passed. A LinkedHashMap holds the values while a parallel list holds the keys in put
 * order, oldest first. putEntry, removeEntry and clear change both together, so the two always
 * hold the same keys. Reads never reorder keys, so eviction order follows writes only. When
 * threadSafe is true, every public call runs under one private lock; otherwise no locking happens.
 */
package app.detection

class LruCache<T, M>(limit: Int = 100, var threadSafe: Boolean = false) {
    /**
     * Checked on each put. Lowering the limit evicts nothing until the next put, and that put then
     * removes only one key: with 100 keys and a limit of 50, a new put leaves 100 keys.
     */
    var limit: Int
    /**
     * Keys ordered by last put, with index 0 the oldest. remove and removeAt(0) cost time linear
     * in the size.
     */
    private val list: MutableList<T>
    private val lockObject = Any()
    private val map: MutableMap<T, M>

    /**
     * Keys that are not present are ignored by both collections.
     */
    private fun removeEntry(key: T) {
        map.remove(key)
        list.remove(key)
    }

    /**
     * Putting an existing key moves it to the newest place. With limit 100, the 101st key evicts
     * the first.
     */
    private fun putEntry(key: T, value: M) {
        // Drops the old list slot so the key appears only once, at the end.
        if (map.containsKey(key)) list.remove(key)
        map[key] = value
        list.add(key)
        // Over the limit: evict the oldest key
        if (this.limit < list.size) {
            val oldest = list.first()
            list.removeAt(0)
            map.remove(oldest)
        }
    }

    init {
        map = LinkedHashMap<T, M>()
        list = ArrayList<T>()
        this.limit = limit
    }

    fun clear() {
        if (this.threadSafe) {
            synchronized(this.lockObject) {
                this.map.clear()
                this.list.clear()
                return@synchronized
            }
            return
        }
        this.map.clear()
        this.list.clear()
    }

    fun containsKey(key: T): Boolean {
        if (this.threadSafe) {
            return synchronized(
                this.lockObject,
                { this@LruCache.map.containsKey(key) })
        }
        return this.map.containsKey(key)
    }

    /**
     * Scans every value, so the cost grows linearly with the size.
     */
    fun containsValue(value: M): Boolean {
        if (this.threadSafe) {
            return synchronized(this.lockObject, { this@LruCache.map.containsValue(value) })
        }
        return this.map.containsValue(value)
    }

    /**
     * Reading a key does not move it, so a key that is read often is still evicted according to
     * its last put.
     */
    operator fun get(key: T): M? {
        if (this.threadSafe) {
            return synchronized(this.lockObject, { this@LruCache.map[key] })
        }
        return this.map[key]
    }

    /**
     * When locking is on, the whole batch runs as one critical section.
     */
    fun removeAll(list: Collection<T>) {
        if (this.threadSafe) {
            synchronized(this.lockObject) {
                for (o in list) {
                    removeEntry(o)
                }
            }
        } else {
            for (o in list) {
                removeEntry(o)
            }
            return
        }
    }

    fun put(key: T, value: M) {
        if (this.threadSafe) {
            synchronized(this.lockObject) { putEntry(key, value) }
            return
        }
        putEntry(key, value)
    }

    /**
     * Entries are applied in the map's iteration order. Starting empty, a batch of 150 with a
     * limit of 100 keeps only its last 100 entries.
     */
    fun putAll(map: Map<T, M>) {
        if (this.threadSafe) {
            synchronized(this.lockObject) {
                for (entry in map.entries) {
                    putEntry(entry.key, entry.value)
                }
            }
        } else {
            for (entry in map.entries) {
                putEntry(entry.key, entry.value)
            }
            return
        }
    }

    fun remove(key: T) {
        if (this.threadSafe) {
            synchronized(this.lockObject) { removeEntry(key) }
            return
        }
        removeEntry(key)
    }

    /**
     * Lets callers write cache[key] = value, with the same reordering and eviction as put.
     */
    operator fun set(key: T, value: M) {
        put(key, value)
    }

    /**
     * Counts the key list, whose size always matches the map's.
     */
    fun size(): Int {
        if (this.threadSafe) {
            return synchronized(this.lockObject, { this@LruCache.list.size })
        }
        return this.list.size
    }
}
