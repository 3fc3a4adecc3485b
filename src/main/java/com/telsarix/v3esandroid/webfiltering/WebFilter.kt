package com.telsarix.v3esandroid.webfiltering

import android.content.Context
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode

object WebFilter {
    /** Starts web filtering in its saved mode, when the server's policy has it on. */
    @JvmStatic
    fun start(context: Context) {
        if (!WebFilterSettings.isFilterUseYes(context)) return
        when (WebFilteringSettings.getFilteringMode(context)) {
            FilteringMode.NONE -> {}
            FilteringMode.ACCESSIBILITY -> WebFilteringSettings.enableAccessibilityFiltering(context)
            else -> WebFilteringSettings.enableVpnFiltering(context)
        }
    }

    /** Restarts VPN filtering, so that it takes up the current browser list. */
    @JvmStatic
    fun refreshFilter(context: Context) {
        WebFilteringController.stopFilteringWithCallback(context) {
            WebFilteringController.startFiltering(context)
        }
    }

    /** The screens are gone: stops the accessibility watchdog's prompts. */
    @JvmStatic
    fun release() {
        ServiceWatchdog.release()
    }
}
