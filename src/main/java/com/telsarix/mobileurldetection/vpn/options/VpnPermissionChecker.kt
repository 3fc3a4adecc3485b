/*
 * Checks and requests the two grants the VPN flow relies on: the system VPN consent and, on
 * Android 10 and above, drawing over other apps. Results reach callers through a (Boolean)
 * listener rather than a return value, because granting may need an activity the user acts on.
 * prepareVpn covers the overlay side and starts VpnOverlayService once it is allowed.
 * ensureVpnPrepared covers VPN consent through VpnPrepareActivity.
 */
package com.telsarix.mobileurldetection.vpn.options

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.provider.Settings
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.mobileurldetection.vpn.detector.VpnPrepareActivity
import app.logging.ErrorLogger

class VpnPermissionChecker {

    fun canDrawOverlays(context: Context): Boolean {
        // Below Android 10 the overlay grant is reported as held without querying Settings.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Settings.canDrawOverlays(context)
        } else {
            true
        }
    }

    fun isVpnPrepared(context: Context): Boolean {
        // VpnService.prepare returns null when the app already holds VPN consent, and otherwise
        // returns the Intent for the system consent dialog, so null means prepared.
        return VpnService.prepare(context) == null
    }

    fun prepareVpn(context: Context, prepareSucceedListener: (Boolean) -> Unit) {

        // on android 10 and above, check whether drawing over other apps is allowed
        // when allowed, start the service and report success to the listener
        // when not allowed, hand the listener to StartDrawOverlayServiceActivity and open it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val canOverlay = canDrawOverlays(context)
            if (canOverlay) {
                context.startService(Intent(context, VpnOverlayService::class.java))
                prepareSucceedListener(true)
            } else {
                // The listener is stored on the activity before launch so the activity can report
                // the user's choice later; it has to be set before startActivity.
                StartDrawOverlayServiceActivity.setPrepareSucceedListener(prepareSucceedListener)
                val intent = Intent(context, StartDrawOverlayServiceActivity::class.java)
                try {
                    context.startActivity(intent)
                } catch (exp: Exception) {
                    // Starting an activity from a non-activity context needs
                    // FLAG_ACTIVITY_NEW_TASK, so the retry adds it. If the retry also fails, the
                    // error is only logged and the listener is never called.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        context.startActivity(intent)
                    } catch (exp: Exception) {
                        ErrorLogger.error(
                            FilteringMode.NONE,
                            exp.message ?: "some thing error",
                            exp,
                        )
                    }
                }
            }
        } else {
            // below android 10, report success immediately
            prepareSucceedListener(true)
        }
    }

    fun ensureVpnPrepared(context: Context, prepareSucceedListener: (Boolean) -> Unit) {
        // When consent is missing, VpnPrepareActivity takes the listener and reports later;
        // otherwise true is reported at once on the calling thread.
        if (!VpnPrepareHelper.isVpnPrepared(context)) {
            VpnPrepareActivity.start(context, prepareSucceedListener)
        } else {
            prepareSucceedListener(true)
        }
    }
}
