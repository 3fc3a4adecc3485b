package com.telsarix.mobileurldetection.vpn.detector

import android.content.Context
import android.content.Intent
import android.net.VpnService
import app.detection.DetectionSession
import app.detection.LruCache
import app.util.NetworkUtils
import com.telsarix.mobileurldetection.vpn.VpnDetectionService
import com.telsarix.mobileurldetection.vpn.data.model.CertificateConfig
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.mobileurldetection.vpn.data.model.VpnConfig
import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayFactory
import com.telsarix.mobileurldetection.vpn.options.VpnPermissionChecker
import hostcache.UrlWhitelist
import talvobex.session.SessionCache
import urlfilter.BlockRequest
import urlfilter.PackageFilterPrefs
import urlfilter.Packet
import urlfilter.UnsafeListener
import urlfilter.UrlItem

/**
 * Runs the VPN mode: starts and stops the app's VpnService, keeps the settings it runs with and the
 * verdicts for hosts, and reports hosts to check and hosts blocked.
 */
class DetectorController(
    private val targetBrowser: PackageFilterPrefs,
    private val whiteList: UrlWhitelist,
    private val unSafeListener: UnsafeListener,
    private val vpnPermission: VpnPermissionChecker
) {
    @Volatile
    var currentMode: FilteringMode = FilteringMode.NONE
        internal set

    internal val listener = VpnDetectorController(this)
    internal val settings = VpnSettings()
    internal val gatewayFactory = GatewayFactory(this)

    private var appContext: Context? = null
    private val verdicts = LruCache<String, Packet>(100, true)

    /** The app's VpnService (the one declaring android.net.VpnService), with action. */
    private fun serviceIntent(context: Context, action: String): Intent? {
        val query = Intent(VpnService.SERVICE_INTERFACE).setPackage(context.packageName)
        val service = context.packageManager.queryIntentServices(query, 0).firstOrNull()?.serviceInfo ?: return null
        return Intent(action).setClassName(context.packageName, service.name)
    }

    fun start(
        context: Context,
        certConfig: CertificateConfig?,
        requestedMode: FilteringMode,
        activeMode: FilteringMode,
        host: Set<String>,
        vpnConfig: VpnConfig?,
        dnsServers: List<String>,
        packages: List<String>
    ) {
        appContext = context.applicationContext
        settings.certConfig = certConfig
        settings.mode = requestedMode
        settings.hostSet = VpnSettings.HostSet(host)
        settings.vpnConfig = vpnConfig
        settings.dnsServers = dnsServers
        settings.packages = packages
        currentMode = activeMode
        serviceIntent(context, VpnDetectionService.getInstance().commandActionStart)?.let {
            context.startForegroundService(it)
        }
        listener.startedEventListener?.invoke()
    }

    fun stopCurrentVpn(context: Context, complete: () -> Unit) {
        serviceIntent(context, VpnDetectionService.getInstance().commandActionStop)?.let {
            context.startService(it)
        }
        currentMode = FilteringMode.NONE
        reset()
        listener.stoppedEventListener?.invoke()
        complete()
    }

    /** Re-applies the whitelist and host set to the open connections. */
    fun refresh() {
        appContext?.let { SessionCache.applyPolicies(it) }
    }

    /** Drops the connections' state, for a new VPN thread. */
    fun reset() {
        SessionCache.clear()
    }

    /** Keeps a verdict for its host, for connections opened later. */
    internal fun putVerdict(data: Packet) {
        verdicts.put(NetworkUtils.extractHost(data.host), data)
    }

    internal fun verdictOf(host: String): Packet? = verdicts[host]

    private fun requestOf(session: DetectionSession, items: List<UrlItem>): BlockRequest {
        val context = appContext
        val appName = if (context == null) "" else NetworkUtils.getAppLabel(context, session.packageName) ?: ""
        return BlockRequest(items, session.packageName, appName, null)
    }

    /** Sends a connection's host, or the URL of its HTTP request, to be checked. */
    internal fun reportUrl(session: DetectionSession, url: String) {
        val context = appContext ?: return
        listener.urlListener?.invoke(context, requestOf(session, listOf(UrlItem(url))))
    }

    /** Tells the app a connection to an unsafe host was blocked. */
    internal fun reportBlocked(session: DetectionSession) {
        val context = appContext ?: return
        val host = session.host ?: return
        unSafeListener.report(context, requestOf(session, listOf(UrlItem(host, verdicts[host]?.detail))), true)
    }
}
