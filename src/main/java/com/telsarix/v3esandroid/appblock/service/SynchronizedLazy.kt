/*
 * Builds the value once on the first get using double-checked locking, then drops the creator, so
 * later arguments are ignored.
 */
package com.telsarix.v3esandroid.appblock.service

open class SynchronizedLazy<T, A>(creator: (A) -> T) {
    @Volatile private var value: T? = null
    private var creator: ((A) -> T)? = creator

    fun get(t: A): T {
        return value ?: synchronized(this) {
            value ?: creator!!.invoke(t).also { value = it; creator = null }
        }
    }
}
