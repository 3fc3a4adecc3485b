/*
 * Receives VPN status broadcasts and routes each action to the web-filter code. A start action
 * goes straight to VpnController, and a restart refreshes the web filter. A stop or a crash turns
 * filtering back on only when the filter is switched on and set to its default type.
 */
package com.telsarix.v3esandroid.webfiltering

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.telsarix.v3esandroid.main.DebugLog

class VpnStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        DebugLog.logDebug("RECEIVED>>>>>>> ${intent?.action}")
        // Every handler needs a Context, so a null one ends handling after the action is logged.
        if(context == null)
        {
            return
        }
        // A null or unknown action matches no branch and has no effect.
        when(intent?.action) {
            "com.telsarix.vpn.action.Start" -> {
                VpnController.onStartAction(context)
            }
            "STATUS_STOPPED" -> {
                // When the VPN stops, it is started again directly only if both settings hold;
                // otherwise it stays off.
                val useYes = WebFilterSettings.isFilterUseYes(context)
                val typeDefault = WebFilterSettings.isFilterTypeDefault(context)
                DebugLog.logInfo("STOPPED>>>>>>> $useYes, $typeDefault")
                if(useYes && typeDefault) {
                    VpnController.startVpn(context)
                }
            }
            "com.telsarix.vpn.action.Restart" -> {
                WebFilter.refreshFilter(context)
            }
            "com.telsarix.vpn.action.Crashed" -> {
                // A crash is handled under the same two conditions, but through
                // WebFilteringSettings.enableVpnFiltering instead of startVpn.
                val useYes = WebFilterSettings.isFilterUseYes(context)
                val typeDefault = WebFilterSettings.isFilterTypeDefault(context)
                if(useYes && typeDefault) {
                    WebFilteringSettings.enableVpnFiltering(context)
                }
            }
        }
    }
}
