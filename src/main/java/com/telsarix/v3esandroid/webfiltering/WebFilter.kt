package com.telsarix.v3esandroid.webfiltering

import android.content.Context

object WebFilter {
    /** Restarts VPN filtering, so that it takes up the current browser list. */
    @JvmStatic
    fun refreshFilter(context: Context) {
        WebFilteringController.stopFilteringWithCallback(context) {
            WebFilteringController.startFiltering(context)
        }
    }
}
