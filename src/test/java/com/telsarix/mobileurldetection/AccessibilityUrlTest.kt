package com.telsarix.mobileurldetection

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.graphics.Rect
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.telsarix.mobileurldetection.vpn.data.model.DetectionRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import urlfilter.BlockRequest
import urlfilter.Packet

/**
 * The accessibility mode's verdict cache: a URL already found unsafe is not checked again but
 * reported unsafe at once, with the blocker that sends the browser away.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AccessibilityUrlTest {
    class UrlBarService : AccessibilityService() {
        var root: AccessibilityNodeInfo? = null
        override fun getRootInActiveWindow(): AccessibilityNodeInfo? = root
        override fun onAccessibilityEvent(event: AccessibilityEvent?) {}
        override fun onInterrupt() {}
    }

    private val context = RuntimeEnvironment.getApplication()

    private fun showUrl(service: UrlBarService, url: String, browser: String = "com.android.chrome") {
        val bar = AccessibilityNodeInfo()
        bar.className = "android.widget.EditText"
        bar.text = url
        bar.setBoundsInScreen(Rect(0, 60, 1080, 150))
        val root = AccessibilityNodeInfo()
        root.className = "android.widget.FrameLayout"
        root.setBoundsInScreen(Rect(0, 0, 1080, 1920))
        shadowOf(root).addChild(bar)
        service.root = root
        val event = AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        event.packageName = browser
        event.className = "org.chromium.chrome.browser.ChromeTabbedActivity"
        TalvoBexModule.getInstance().accessibilityModule.serviceOptions().onEvent(service, event)
    }

    @Test
    fun urlBarIsCheckedUnsafeIsBlockedWhitelistPasses() {
        val module = TalvoBexModule.getInstance()
        val checked = ArrayList<BlockRequest>()
        val unsafe = ArrayList<BlockRequest>()
        module.setDetectionListener { _, request, isVpn -> if (!isVpn) checked.add(request) }
        module.setUnsafeListener { _, request, _ -> if (request.items.isNotEmpty()) unsafe.add(request) }
        var started = false
        module.startDetection(DetectionRequest.Builder(context).accessibility().build()) { started = true }
        assertTrue(started)
        val service = Robolectric.buildService(UrlBarService::class.java).create().get()

        showUrl(service, "https://bad.example/page")
        assertEquals(listOf("https://bad.example/page"), checked.single().items.map { it.url })
        assertEquals("com.android.chrome", checked.single().packageName)

        // The server's verdict comes back through the request's callbacks; the URL is then
        // reported unsafe without a new check, and its blocker sends the browser away.
        checked.single().callbacks!!.result(context, Packet("https://bad.example/page", false, "malware"))
        showUrl(service, "https://bad.example/page")
        assertEquals(1, checked.size)
        val blocked = unsafe.single()
        assertEquals("malware", blocked.items.single().tag)
        blocked.callbacks!!.blocker!!(context, "https://block.example/warning")
        val sentAway = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sentAway.action)
        assertEquals("https://block.example/warning", sentAway.dataString)
        assertEquals("com.android.chrome", sentAway.`package`)

        module.accessibilityModule.whiteList.addHost(context, "*.good.example")
        showUrl(service, "https://www.good.example/")
        assertEquals(1, checked.size)
    }

    /** Each browser's switch in the web filter screen decides whether its own address bar is checked. */
    @Test
    fun eachBrowserIsCheckedByItsOwnSwitch() {
        val module = TalvoBexModule.getInstance()
        val samsung = "com.sec.android.app.sbrowser"
        val checked = ArrayList<BlockRequest>()
        module.setDetectionListener { _, request, isVpn -> if (!isVpn) checked.add(request) }
        module.startDetection(DetectionRequest.Builder(context).accessibility().build()) {}
        val service = Robolectric.buildService(UrlBarService::class.java).create().get()
        try {
            module.browserState.setPackageEnabled(context, samsung, false)
            showUrl(service, "https://off.example/", samsung)
            assertEquals(0, checked.size)

            module.browserState.setPackageEnabled(context, samsung, true)
            module.browserState.setPackageEnabled(context, "com.android.chrome", false)
            showUrl(service, "https://on.example/", samsung)
            assertEquals(listOf("https://on.example/"), checked.single().items.map { it.url })
            assertEquals(samsung, checked.single().packageName)
        } finally {
            module.browserState.setPackageEnabled(context, samsung, true)
            module.browserState.setPackageEnabled(context, "com.android.chrome", true)
        }
    }
}
