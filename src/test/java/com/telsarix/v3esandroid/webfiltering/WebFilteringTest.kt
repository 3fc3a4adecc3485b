package com.telsarix.v3esandroid.webfiltering

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.app.NotificationManager
import android.graphics.Rect
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.telsarix.v3esandroid.google.remoteconfig.RemoteConfigHelper
import stubs.apiserver.ApiReplacementServer
import java.io.File
import android.os.Looper
import android.provider.Settings
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.telsarix.mobileurldetection.TalvoBexModule
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.mobileurldetection.vpn.detector.VpnPrepareActivity
import com.telsarix.mobileurldetection.vpn.detector.VpnProbe
import com.telsarix.v3esandroid.common.dialog.CommonDialog
import com.telsarix.v3esandroid.webfiltering.ui.WebFilteringActivity
import com.telsarix.v3osandroid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class WebFilteringTest {
    private val context = RuntimeEnvironment.getApplication()
    private val chrome = "com.android.chrome"

    private fun turnOnAccessibilityService() {
        val service = ServiceInfo().apply {
            packageName = context.packageName
            name = WebAccessibilityService::class.java.name
        }
        val info = AccessibilityServiceInfo()
        info.resolveInfo = ResolveInfo().apply { serviceInfo = service }
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        shadowOf(manager).setEnabledAccessibilityServiceList(listOf(info))
    }

    private fun waitFor(tries: Int = 800, condition: () -> Boolean) {
        for (i in 0 until tries) {
            if (condition()) return
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun showUrl(service: WebAccessibilityService, url: String) {
        val bar = AccessibilityNodeInfo()
        bar.className = "android.widget.EditText"
        bar.text = url
        bar.setBoundsInScreen(Rect(0, 60, 1080, 150))
        val root = AccessibilityNodeInfo()
        root.className = "android.widget.FrameLayout"
        shadowOf(root).addChild(bar)
        shadowOf(service).setRootInActiveWindow(root)
        val event = AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        event.packageName = chrome
        service.onAccessibilityEvent(event)
    }

    /**
     * WebAccessibilityService reads the URL bar; a URL the server calls unsafe
     * sends the browser to the block page with a notification, a safe one passes, and a
     * whitelisted host is not checked.
     */
    @Test
    fun unsafeUrlIsBlockedSafeOnePassesWhitelistLetsHostThrough() {
        val server = ApiReplacementServer.start()
        try {
            val values = File.createTempFile("remote-config", ".properties")
            values.deleteOnExit()
            values.writeText("v3es_android_apiserver_url=" + server.url() + "\n")
            System.setProperty(FirebaseRemoteConfig.LOCAL_VALUES_PROPERTY, values.path)
            RemoteConfigHelper.fetchRemoteConfig(context, true, null)
            turnOnAccessibilityService()
            WebFilteringSettings.enableAccessibilityFiltering(context)
            val service = Robolectric.buildService(WebAccessibilityService::class.java).create().get()
            val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

            showUrl(service, "http://malware.test/download")
            waitFor { notifications.allNotifications.isNotEmpty() }
            assertEquals("http://malware.test/download", notifications.allNotifications.single().extras.getString("android.text"))
            val sentAway = shadowOf(context).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, sentAway.action)
            assertEquals(server.url() + "/blocked", sentAway.dataString)
            assertEquals(chrome, sentAway.`package`)

            showUrl(service, "http://safe.test/")
            TalvoBexModule.getInstance().accessibilityModule.whiteList.addHost(context, "phish.test")
            showUrl(service, "http://phish.test/login")
            waitFor(200) { false }
            assertEquals(1, notifications.allNotifications.size)
            assertNull(shadowOf(context).nextStartedActivity)
        } finally {
            server.stop()
            System.clearProperty(FirebaseRemoteConfig.LOCAL_VALUES_PROPERTY)
        }
    }

    /**
     * The web filter screen lists the installed browsers with their
     * switches; turning filtering on in accessibility mode first asks for the accessibility
     * service, and filtering starts once it is on; turning it off stops it.
     */
    @Test
    fun accessibilityFilteringIsTurnedOnAndOffFromItsScreen() {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = chrome
            applicationInfo = ApplicationInfo().apply { packageName = chrome; nonLocalizedLabel = "Chrome" }
        })
        val activity = Robolectric.buildActivity(WebFilteringActivity::class.java, Intent().putExtra("EXTRA_TYPE", 1)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)!!
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals("Chrome", row.findViewById<android.widget.TextView>(R.id.app_name)!!.text.toString())
        val browsers = TalvoBexModule.getInstance().browserState
        assertTrue(browsers.isPackageEnabled(context, chrome))
        row.performClick()
        assertFalse(browsers.isPackageEnabled(context, chrome))
        row.performClick()
        assertTrue(browsers.isPackageEnabled(context, chrome))

        // On, in accessibility mode: the service is off, so the user is sent to turn it on.
        shadowOf(activity).clickMenuItem(1)
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        dialog.findViewById<Button>(R.id.dialog_btn_left)!!.performClick()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.action)
        assertEquals(FilteringMode.NONE, TalvoBexModule.getInstance().getDetectionType(context))
        turnOnAccessibilityService()
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(FilteringMode.ACCESSIBILITY, WebFilteringSettings.getFilteringMode(context))
        assertTrue(TalvoBexModule.getInstance().accessibilityModule.config.isAccEnabled(context))

        shadowOf(activity).clickMenuItem(1)
        assertEquals(FilteringMode.NONE, WebFilteringSettings.getFilteringMode(context))
        assertFalse(TalvoBexModule.getInstance().accessibilityModule.config.isAccEnabled(context))
    }

    /**
     * VPN filtering asks for consent, then starts WebFilteringVpnService in the
     * foreground; Stop takes it down and it does not start filtering again.
     */
    @Test
    fun vpnServiceStartsWithItsNotificationAndStopsForGood() {
        VpnProbe.address = "127.0.0.1"
        WebFilterSettings.setFilterType(context, 0)
        TalvoBexModule.getInstance().disableAccessibility(context, null)
        while (shadowOf(context).nextStartedService != null) continue
        val service = Robolectric.buildService(WebFilteringVpnService::class.java).create().get()

        // No consent yet: the consent screen comes up; the VPN starts once the user agrees.
        val consent = Intent("com.android.vpndialogs.ConfirmDialog")
        ShadowVpnService.setPrepareResult(consent)
        var started = false
        WebFilteringController.startFilteringWithCallback(context) { started = true }
        val prepare = shadowOf(context).nextStartedActivity
        val activity = Robolectric.buildActivity(VpnPrepareActivity::class.java, prepare).setup().get()
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(consent, asked.intent)
        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null)
        assertTrue(started)
        val start = shadowOf(context).nextStartedService
        assertEquals("com.telsarix.vpn.action.Start", start.action)
        service.onStartCommand(start, 0, 1)
        assertEquals(1105, shadowOf(service).lastForegroundNotificationId)
        assertTrue(WebFilteringController.isVpnActive(context))
        while (shadowOf(context).nextStartedService != null) continue

        WebFilteringController.stopFiltering(context)
        val stop = shadowOf(context).nextStartedService
        assertEquals("com.telsarix.vpn.action.Stop", stop.action)
        service.onStartCommand(stop, 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(WebFilteringController.isVpnActive(context))
        assertNull(shadowOf(context).nextStartedService)
    }
}
