package com.telsarix.v3esandroid.webfiltering

import android.content.Context

/**
 * VPN-mode helpers of the web filter.
 */
object WebFilterVpnHelper {
    /** The apps the VPN leaves out: this app, whose own server calls must not loop through it. */
    fun createFilter(context: Context): List<String> = listOf(context.packageName)

    /** Records that web filtering is on. */
    fun recordStart(context: Context) {
        context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE).edit()
            .putBoolean("web_filtering_on_off", true)
            .apply()
    }
}
