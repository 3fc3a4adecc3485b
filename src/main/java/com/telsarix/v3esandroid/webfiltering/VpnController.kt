package com.telsarix.v3esandroid.webfiltering

import android.content.Context

/**
 * Starts VPN filtering from the VPN status broadcasts.
 */
object VpnController {
    /** The VPN was asked to start: start filtering unless it already runs. */
    fun onStartAction(context: Context) {
        if (!WebFilteringController.isVpnActive(context)) {
            startVpn(context)
        }
    }

    fun startVpn(context: Context) {
        WebFilteringController.startFiltering(context)
    }
}
