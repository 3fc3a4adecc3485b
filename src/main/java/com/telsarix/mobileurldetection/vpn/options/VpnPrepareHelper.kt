/*
 * Stateless singleton that reports whether system VPN consent is already granted. If consent is
 * missing, it launches VpnPrepareActivity with the listener; if consent is granted, the listener
 * gets true at once on the calling thread.
 */
package com.telsarix.mobileurldetection.vpn.options

import android.content.Context
import android.net.VpnService
import com.telsarix.mobileurldetection.vpn.detector.VpnPrepareActivity

object VpnPrepareHelper {
    fun isVpnPrepared(context: Context): Boolean {
        return VpnService.prepare(context) == null
    }

    fun ensureVpnPrepared(context: Context, prepareSucceedListener: (Boolean) -> Unit) {
        if (!isVpnPrepared(context)) {
            VpnPrepareActivity.start(context, prepareSucceedListener)
        } else {
            prepareSucceedListener(true)
        }
    }
}
