package com.telsarix.mobileurldetection

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.telsarix.mobileurldetection.vpn.VpnDetectionService
import com.telsarix.mobileurldetection.vpn.data.model.DetectionRequest
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.mobileurldetection.vpn.data.model.NotificationConfig
import com.telsarix.mobileurldetection.vpn.data.model.NotificationHelper
import com.telsarix.mobileurldetection.vpn.data.model.VpnConfig
import com.telsarix.mobileurldetection.vpn.detector.VpnPrepareActivity
import com.telsarix.mobileurldetection.vpn.detector.VpnProbe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

/**
 * Issue 11, job 1: VPN mode asks for consent, starts the app's VpnService in the foreground with
 * its notification once given, and Stop takes it down.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VpnStartStopTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun consentStartsTheVpnServiceAndStopEndsIt() {
        VpnProbe.address = "127.0.0.1"
        val module = TalvoBexModule.getInstance()
        val shown = ArrayList<String>()
        val config = VpnConfig.Builder()
            .setPackageFilter(listOf(context.packageName))
            .setNotificationHelper(object : NotificationHelper {
                override fun show(context: Context, channelId: String) {
                    shown += channelId
                }
            })
            .setNotificationConfig(NotificationConfig("real_time_service", 0))
            .setNotificationId(1105)
            .build()
        VpnDetectionService.getInstance().commandActionStart = "com.telsarix.vpn.action.Start"
        VpnDetectionService.getInstance().commandActionStop = "com.telsarix.vpn.action.Stop"

        module.disableAccessibility(context, null)
        while (shadowOf(context).nextStartedService != null) continue
        // No consent yet: the consent screen comes up; the VPN starts once the user agrees.
        val consent = Intent("com.android.vpndialogs.ConfirmDialog")
        ShadowVpnService.setPrepareResult(consent)
        var started = false
        module.startDetection(DetectionRequest.Builder(context).vpn().config(config).build()) { started = true }
        val prepare = shadowOf(context).nextStartedActivity
        assertEquals(VpnPrepareActivity::class.java.name, prepare.component!!.className)
        val activity = Robolectric.buildActivity(VpnPrepareActivity::class.java, prepare).setup().get()
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(consent, asked.intent)
        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null)
        assertTrue(started)
        assertEquals(FilteringMode.VPN_HTTP, module.getDetectionType(context))
        val start = shadowOf(context).nextStartedService
        assertEquals("com.telsarix.vpn.action.Start", start.action)
        assertEquals("com.telsarix.v3esandroid.webfiltering.WebFilteringVpnService", start.component!!.className)

        // The service runs the VPN in the foreground with the app's notification.
        val service = Robolectric.buildService(VpnService::class.java).create().get()
        val foreground = ArrayList<Int>()
        val calls = ArrayList<String>()
        VpnDetectionService.getInstance().attach(service, { id: Int, n: Notification? -> if (n != null) foreground += id },
            { remove: Boolean -> calls += "stopForeground $remove" }, { calls += "stopSelf" })
        VpnDetectionService.getInstance().onStartCommand(service, start, 0, 1)
        assertEquals(listOf(1105), foreground)
        assertEquals(listOf("real_time_service"), shown)

        // Stop: the module sends Stop; the service leaves the foreground and stops.
        module.disableAccessibility(context, null)
        assertEquals(FilteringMode.NONE, module.getDetectionType(context))
        val stop = shadowOf(context).nextStartedService
        assertEquals("com.telsarix.vpn.action.Stop", stop.action)
        VpnDetectionService.getInstance().onStartCommand(service, stop, 0, 2)
        assertEquals(listOf("stopForeground true", "stopSelf"), calls)
    }
}
