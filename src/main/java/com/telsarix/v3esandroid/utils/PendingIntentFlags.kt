/*
 * Adds FLAG_IMMUTABLE to the given PendingIntent flags, keeping any other bits.
 */
package com.telsarix.v3esandroid.utils

import android.app.PendingIntent

object PendingIntentFlags {
    @JvmStatic
    @JvmOverloads
    fun withImmutableFlag(flags: Int = 0): Int {
        return flags or PendingIntent.FLAG_IMMUTABLE
    }

}
