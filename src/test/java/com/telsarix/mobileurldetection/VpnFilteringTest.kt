package com.telsarix.mobileurldetection

import android.net.VpnService
import android.os.Looper
import app.detection.VpnPolicy
import com.telsarix.mobileurldetection.vpn.data.model.DetectionRequest
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.mobileurldetection.vpn.detector.VpnThread
import com.telsarix.v3esandroid.webfiltering.WebFilterSettings
import com.telsarix.v3esandroid.webfiltering.WebFilteringSettings
import com.telsarix.v3esandroid.webfiltering.WebFilteringVpnService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import talvobex.session.SessionCache
import urlfilter.Packet
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.SequenceInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.Collections

/**
 * Packets come in whole, as the VPN interface gives them to
 * VpnThread.readPackets; a connection's host is taken from the SNI of a TLS ClientHello or from an
 * HTTP Host header, sent for checking, and the connection is let through or blocked by the
 * whitelist and the verdict.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VpnFilteringTest {
    private val context = RuntimeEnvironment.getApplication()
    private val remote = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).apply { soTimeout = 500 }
    private var nextPort: Short = 30001

    @After
    fun close() {
        remote.close()
    }

    private fun clientHello(host: String): ByteArray {
        val name = host.toByteArray()
        val sni = ByteBuffer.allocate(9 + name.size)
            .putShort(0).putShort((5 + name.size).toShort()).putShort((3 + name.size).toShort())
            .put(0).putShort(name.size.toShort()).put(name).array()
        val body = ByteBuffer.allocate(2 + 32 + 1 + 4 + 2 + 2 + sni.size)
            .put(3).put(3).put(ByteArray(32)).put(0).putShort(2).putShort(0x1301).put(1).put(0)
            .putShort(sni.size.toShort()).put(sni).array()
        return ByteBuffer.allocate(9 + body.size)
            .put(0x16).put(3).put(1).putShort((4 + body.size).toShort())
            .put(1).put(0).putShort(body.size.toShort()).put(body).array()
    }

    /** An IPv4 packet from 10.8.8.8 on a new local port to the remote end: TCP, PSH|ACK, with data. */
    private fun packet(data: ByteArray): ByteArray = ByteBuffer.allocate(40 + data.size)
        .put(0x45).put(0).putShort((40 + data.size).toShort()).putInt(0).put(64).put(6).putShort(0)
        .put(byteArrayOf(10, 8, 8, 8)).put(byteArrayOf(127, 0, 0, 1))
        .putShort(nextPort++).putShort(remote.localPort.toShort()).putInt(1).putInt(0).put(0x50).put(0x18)
        .putShort(0x2000).putInt(0).put(data).array()

    /** Reads each payload's packet, one a read; returns what reached the remote end, in order. */
    private fun send(vararg data: ByteArray): List<List<Byte>> {
        val thread = VpnThread(Robolectric.setupService(VpnService::class.java), TalvoBexModule.getInstance().vpnModule.detector.settings)
        thread.readPackets(SequenceInputStream(Collections.enumeration(data.map { ByteArrayInputStream(packet(it)) })))
        val received = ArrayList<List<Byte>>()
        while (true) {
            val socket = try { remote.accept() } catch (e: SocketTimeoutException) { return received }
            socket.use {
                it.soTimeout = 300
                val out = ByteArrayOutputStream()
                try { it.getInputStream().copyTo(out) } catch (e: SocketTimeoutException) {}
                received += out.toByteArray().toList()
            }
        }
    }

    @Test
    fun hostInPacketsIsCheckedAndBlockedOrLetThrough() {
        val module = TalvoBexModule.getInstance()
        val checked = ArrayList<String>()
        val blocked = ArrayList<String>()
        module.setDetectionListener { _, request, isVpn -> if (isVpn) checked += request.items.map { it.url } }
        module.setUnsafeListener { _, request, isVpn -> if (isVpn) blocked += request.items.map { it.url } }
        module.disableAccessibility(context, null)
        while (shadowOf(context).nextStartedService != null) continue
        ShadowVpnService.setPrepareResult(null)
        module.startDetection(DetectionRequest.Builder(context).vpn().build()) {}
        assertEquals(FilteringMode.VPN_HTTP, module.getDetectionType(context))

        // Unknown hosts: sent for checking (an HTTP request by its URL); the connections go on meanwhile.
        val malware = clientHello("malware.test")
        val phish = "GET /login HTTP/1.1\r\nHost: phish.test\r\n\r\n".toByteArray()
        val example = clientHello("www.example.org")
        assertEquals(listOf(malware, phish, example).map { it.toList() }, send(malware, phish, example))
        assertEquals(listOf("malware.test", "http://phish.test/login", "www.example.org"), checked)

        // The verdicts: new connections to the unsafe hosts are blocked and reported, the safe one
        // goes through.
        checked.forEach { module.putSafeUrl(context, Packet(it, it == "www.example.org", "verdict")) }
        assertEquals(listOf(example.toList()), send(malware, phish, example))
        assertEquals(listOf("malware.test", "phish.test"), blocked)

        // A whitelisted host is not inspected: passed through, not sent for checking.
        module.vpnModule.whiteList.addHost(context, "good.example")
        val good = clientHello("good.example")
        assertEquals(listOf(good.toList()), send(good))
        assertFalse("good.example" in checked)
        assertEquals(VpnPolicy.DISALLOWED, SessionCache.findSession((nextPort - 1).toShort())!!.policy)
    }

    /** The VPN service stopping reaches VpnStatusReceiver, which starts it again while the filter policy is on. */
    @Test
    fun stoppingTheVpnReachesVpnStatusReceiver() {
        filterPolicyOnWithVpn()
        val service = Robolectric.buildService(WebFilteringVpnService::class.java).create()
        service.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        val started = startedServices().map { it.action }
        assertTrue(started.toString(), "com.telsarix.vpn.action.Start" in started)
    }

    private fun startedServices() = generateSequence { shadowOf(context).nextStartedService }.toList()
    private fun started(action: String) = startedServices().single { it.action == "com.telsarix.vpn.action.$action" }

    private fun filterPolicyOnWithVpn() {
        WebFilterSettings.setFilterUseYn(context, "Y")
        WebFilterSettings.setFilterType(context, 0)
        TalvoBexModule.getInstance().disableAccessibility(context, null)
        ShadowVpnService.setPrepareResult(null)
        startedServices()
    }

    /** The web-filtering switch turned off leaves the VPN stopped; nothing starts it again. */
    @Test
    fun switchingFilteringOffKeepsTheVpnStopped() {
        filterPolicyOnWithVpn()
        WebFilteringSettings.enableVpnFiltering(context)
        started("Start")
        val service = Robolectric.buildService(WebFilteringVpnService::class.java).create()

        WebFilteringSettings.disableFiltering(context)
        service.withIntent(started("Stop")).startCommand(0, 1)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), startedServices().mapNotNull { it.action }.filter { it.startsWith("com.telsarix.vpn") })
        assertEquals(FilteringMode.NONE, WebFilteringSettings.getFilteringMode(context))
        assertEquals(FilteringMode.NONE, TalvoBexModule.getInstance().getDetectionType(context))
    }

    /**
     * A VPN thread that dies is replaced through Crashed. Under Robolectric the VPN
     * interface can't be set up (VpnService.Builder.addAddress fails), so each thread dies at once:
     * the Start that follows each death shows that a new thread ran and died in its turn.
     */
    @Test
    fun deadVpnThreadIsStartedAgain() {
        filterPolicyOnWithVpn()
        WebFilteringSettings.enableVpnFiltering(context)
        val service = Robolectric.buildService(WebFilteringVpnService::class.java, started("Start")).create()
        repeat(2) {
            service.startCommand(0, it + 1)
            val restart = (1..50).firstNotNullOfOrNull {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
                startedServices().firstOrNull { it.action == "com.telsarix.vpn.action.Start" }
            }
            assertTrue("no Start after the thread died", restart != null)
            service.withIntent(restart)
        }
        assertEquals(FilteringMode.VPN_HTTP, TalvoBexModule.getInstance().getDetectionType(context))
    }
}
