/*
 * Starts and stops URL detection through the TalvoBexModule singleton, either in VPN mode or in
 * accessibility mode. VPN mode is limited to browser packages that the module reports as enabled.
 * Both start paths first register a detection listener and an unsafe listener. Through these,
 * newly detected URLs are looked up with ServerDataRequest, and every result is passed to
 * ServerDataReporter. In VPN mode, looked-up URLs are also handed back to the module through
 * putSafeUrl. isVpnActive reads the module's current detection type, and stopping goes through
 * disableAccessibility.
 */
package com.telsarix.v3esandroid.webfiltering

import android.content.Context
import android.webkit.URLUtil
import com.telsarix.mobileurldetection.TalvoBexModule
import com.telsarix.mobileurldetection.vpn.VpnDetectionService
import com.telsarix.mobileurldetection.vpn.data.model.DetectionRequest
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.mobileurldetection.vpn.data.model.LogLevel
import com.telsarix.mobileurldetection.vpn.data.model.NotificationConfig
import com.telsarix.mobileurldetection.vpn.data.model.NotificationHelper
import com.telsarix.mobileurldetection.vpn.data.model.VpnConfig
import com.telsarix.v3esandroid.google.remoteconfig.RemoteConfigHelper
import com.telsarix.v3esandroid.notimgr.NotificationStatusHelper
import app.prefs.PrefStrings.splitNonEmpty
import urlfilter.Packet
import v2.WebFilterBrowser

object WebFilteringController {

    private fun registerCallbacks() {
        // Looks up each detected URL on the server and reports the result
        TalvoBexModule.getInstance().setDetectionListener { context, request, isVpnMode ->
            val requestData = request.items
            // Each item gets its own server request. The lookup uses the scheme-prefixed URL, but
            // the report and the packet keep the URL as detected.
            requestData.forEach { data ->
                ServerDataRequest(context, addHttpIfMissing(data.url)) { redirectUrl, category ->
                    val result = WebFilteringServerData(redirectUrl, category)
                    ServerDataReporter.send(context, data.url, request.packageName, request.callbacks, result)
                    val packet = Packet(data.url, false, WebFilteringServerData(result.redirectUrl, result.category))
                    // Only VPN mode hands the packet to putSafeUrl; in accessibility mode the
                    // result is only reported.
                    if (isVpnMode) {
                        TalvoBexModule.getInstance().putSafeUrl(context, packet)
                    }
                }
            }
        }

        // Reports URLs that already carry server data
        TalvoBexModule.getInstance().setUnsafeListener { context, request, _ ->
            val requestData = request.items
            // Each item's tag must hold a WebFilteringServerData, or the cast throws.
            requestData.forEach { data ->
                ServerDataReporter.send(
                    context,
                    data.url,
                    request.packageName,
                    request.callbacks,
                    data.tag as WebFilteringServerData
                )
            }
        }
    }

    private fun startVpnService(context: Context, whitelist: List<String>, completeListener: (() -> Unit)?) {
        // Retrieve DNS servers from remote config
        val dnsString = RemoteConfigHelper.loadDnsAddress(context)
        // The remote-config string becomes the DNS server list passed to the detection request
        // below.
        val dnsList = splitNonEmpty(dnsString)
        
        // Initialize VpnDetectionService with commands
        val vpnService = VpnDetectionService.getInstance()
        // These action strings are set on the service singleton before startDetection runs.
        vpnService.commandActionStart = "com.telsarix.vpn.action.Start"
        vpnService.commandActionStop = "com.telsarix.vpn.action.Stop"
        
        // Create notification config
        val notificationConfig = NotificationConfig(
            channelId = "real_time_service",
            logLevel = LogLevel.LOW.value
        )
        
        // Create VPN config with required components
        val vpnConfig = VpnConfig.Builder()
            .setPackageFilter(WebFilterVpnHelper.createFilter(context))
            .setNotificationHelper(object : NotificationHelper {
                // The channelId argument is not used; NotificationStatusHelper shows its own
                // notification.
                override fun show(context: android.content.Context, channelId: String) {
                    val notificationHelper = NotificationStatusHelper(context)
                    notificationHelper.show()
                }
            })
            .setNotificationConfig(notificationConfig)
            .setNotificationId(1105)
            .build()
        
        // Build detection request and start detection
        val detectionRequest = DetectionRequest.Builder(context)
            .vpn()
            .config(vpnConfig)
            .whitelist(whitelist.toMutableList())
            .dnsServers(dnsList)
            .build()
        
        // A null listener is replaced with a no-op, because startDetection takes a non-null
        // callback.
        TalvoBexModule.getInstance().startDetection(detectionRequest, completeListener ?: {})
    }

    @JvmStatic
    fun isVpnActive(context: Context): Boolean {
        val type = TalvoBexModule.getInstance().getDetectionType(context)
        // Any mode other than NONE and ACCESSIBILITY counts as VPN active.
        return type != FilteringMode.NONE && type != FilteringMode.ACCESSIBILITY
    }

    private fun addHttpIfMissing(urlStr: String): String {
        val url = urlStr.replace("\u200E", "")
        if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
            return url
        }
        return "http://$url"
    }

    @JvmStatic
    fun startFilteringWithCallback(context: Context, completeListener: (() -> Unit)? = null) {
        // The browser state is read again for each browser. Only packages it reports as enabled
        // end up in the VPN whitelist.
        val enabledBrowsers = WebFilterBrowser.values().filter {
            val state = TalvoBexModule.getInstance().browserState
            state.isPackageEnabled(context, it.packageName)
        }
        val whitelist = enabledBrowsers.map { it.packageName }
        
        // Listeners are registered before detection starts, so URLs seen from the start reach
        // them.
        registerCallbacks()
        startVpnService(context, whitelist, completeListener)
        
        // This runs as soon as startVpnService returns, without waiting for completeListener.
        WebFilterVpnHelper.recordStart(context)
    }

    @JvmStatic
    fun startFiltering(context: Context) = startFilteringWithCallback(context)

    @JvmStatic
    fun stopFilteringWithCallback(context: Context, completeListener: (() -> Unit)? = null) {
        // A null listener becomes a no-op here as well.
        TalvoBexModule.getInstance().disableAccessibility(context, completeListener ?: {})
    }

    @JvmStatic
    fun stopFiltering(context: Context) = stopFilteringWithCallback(context)

    fun startAccessibility(context: Context, completeListener: (() -> Unit)? = null) {
        // Accessibility mode registers the same listeners but uses no whitelist, DNS list or VPN
        // config.
        registerCallbacks()
        
        val request = DetectionRequest.Builder(context)
            .accessibility()
            .accessibilityService(WebAccessibilityService::class.java)
            .build()
        
        TalvoBexModule.getInstance().startDetection(request, completeListener ?: {})
    }
}
