package com.telsarix.mobileurldetection

import app.detection.VpnPolicy
import app.util.NetworkUtils
import com.telsarix.mobileurldetection.vpn.data.model.DetectionRequest
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.mobileurldetection.vpn.detector.gateway.SniHostGateway
import com.telsarix.mobileurldetection.vpn.detector.gateway.TunnelRequestFlow
import com.telsarix.mobileurldetection.vpn.detector.gateway.TunnelResponse
import com.telsarix.mobileurldetection.vpn.detector.tunnel.Tunnel
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import packet.Protocol
import talvobex.session.SessionCache
import urlfilter.Packet
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer

/**
 * Issue 11, job 2: a connection's host is taken from the SNI of a TLS ClientHello or from an HTTP
 * Host header, sent for checking, and the connection is let through or blocked by the whitelist
 * and the verdict.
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

    /** Sends data on a new connection; returns what reached the remote end, or null. */
    private fun connect(data: ByteArray): ByteArray? {
        val session = SessionCache.getOrCreateSession(Protocol.TCP, nextPort++, 443, NetworkUtils.ipToInt("127.0.0.1"))
        val tunnel = Tunnel(InetSocketAddress("127.0.0.1", remote.localPort)) { true }
        SniHostGateway(context, session, TunnelRequestFlow(tunnel), TunnelResponse(null)).onRequestData(ByteBuffer.wrap(data))
        tunnel.close()
        return try {
            remote.accept().use { socket ->
                ByteArrayOutputStream().also { out -> socket.getInputStream().copyTo(out) }.toByteArray()
            }
        } catch (e: SocketTimeoutException) {
            null
        }
    }

    @Test
    fun hostFromSniOrHostHeaderIsCheckedAndBlockedOrLetThrough() {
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

        // Unknown host: sent for checking, the connection goes on meanwhile.
        val hello = clientHello("bad.example")
        assertArrayEquals(hello, connect(hello))
        assertEquals(listOf("bad.example"), checked)
        // An HTTP request: its URL is sent for checking.
        val get = "GET /page?q=1 HTTP/1.1\r\nHost: news.example\r\n\r\n".toByteArray()
        assertArrayEquals(get, connect(get))
        assertEquals(listOf("bad.example", "http://news.example/page?q=1"), checked)

        // The server's verdict: unsafe. New connections to the host, by SNI or by Host header, are
        // blocked and reported.
        module.putSafeUrl(context, Packet("bad.example", false, "malware"))
        assertNull(connect(clientHello("bad.example")))
        assertNull(connect("GET / HTTP/1.1\r\nHost:bad.example\r\n\r\n".toByteArray()))
        assertEquals(listOf("bad.example", "bad.example"), blocked)

        // A whitelisted host is not inspected: passed through, not sent for checking.
        module.vpnModule.whiteList.addHost(context, "good.example")
        val good = clientHello("good.example")
        assertArrayEquals(good, connect(good))
        assertEquals(2, checked.size)
        assertEquals(VpnPolicy.DISALLOWED, SessionCache.findSession((nextPort - 1).toShort())!!.policy)
    }
}
