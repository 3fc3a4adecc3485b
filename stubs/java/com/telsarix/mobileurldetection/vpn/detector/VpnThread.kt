package com.telsarix.mobileurldetection.vpn.detector

import android.content.pm.PackageManager
import android.net.VpnService
import app.logging.AppLogger
import app.util.NetworkUtils
import com.telsarix.mobileurldetection.vpn.detector.gateway.SniHostGateway
import com.telsarix.mobileurldetection.vpn.detector.gateway.TunnelRequestFlow
import com.telsarix.mobileurldetection.vpn.detector.gateway.TunnelResponse
import com.telsarix.mobileurldetection.vpn.detector.tunnel.Tunnel
import packet.IpHeader
import packet.Protocol
import talvobex.session.SessionCache
import java.io.FileInputStream
import java.io.InputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer

/**
 * Stand-in for the VPN's packet engine (a user-space TCP/IP relay), which can't be had. It sets up
 * the VPN interface and reads the IP packets the carried apps send: each TCP connection's data
 * goes through its gateway (SniHostGateway), which finds the host and lets it through to the
 * remote end or blocks it. It writes nothing back to the interface (no SYN is answered, no reply
 * reaches the app) and drops UDP, DNS included.
 */
class VpnThread(private val service: VpnService, private val settings: VpnSettings) : Thread("VpnThread") {
    private val gateways = HashMap<Short, SniHostGateway>()

    override fun run() {
        val builder = service.Builder()
            .setSession(SESSION_NAME)
            .setMtu(MTU)
            .addAddress(ADDRESS, 32)
            .addRoute("0.0.0.0", 0)
        settings.dnsServers.forEach { builder.addDnsServer(it) }
        try {
            if (settings.packages.isNotEmpty()) {
                settings.packages.forEach { builder.addAllowedApplication(it) }
            } else {
                settings.vpnConfig?.packageFilter?.forEach { builder.addDisallowedApplication(it) }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.logWithThrowable("VpnThread package", e)
        }
        val tun = builder.establish() ?: return
        tun.use { readPackets(FileInputStream(it.fileDescriptor)) }
    }

    /** Reads packets until the thread is interrupted or the stream ends. */
    fun readPackets(input: InputStream) {
        val buffer = ByteArray(MTU)
        while (!isInterrupted) {
            val length = input.read(buffer)
            if (length < 0) break
            if (length > 0) onPacket(buffer.copyOf(length))
        }
    }

    private fun onPacket(packet: ByteArray) {
        if ((packet[0].toInt() shr 4) != 4) return
        val ip = IpHeader(packet, 0)
        if (Protocol.of(ip.protocol.toInt() and 0xFF) != Protocol.TCP) return
        val tcp = ip.headerLength
        val localPort = ip.shortAt(tcp)
        val remotePort = ip.shortAt(tcp + 2)
        val dataOffset = ((packet[tcp + 12].toInt() shr 4) and 0x0F) * 4
        val flags = packet[tcp + 13].toInt()
        val start = tcp + dataOffset
        val end = minOf(ip.totalLength, packet.size)

        val session = SessionCache.getOrCreateSession(Protocol.TCP, localPort, remotePort, ip.destinationIp)
        session.lastRefreshTime = System.currentTimeMillis()
        val gateway = gateways.getOrPut(localPort) {
            val tunnel = Tunnel(InetSocketAddress(NetworkUtils.intToIp(ip.destinationIp), NetworkUtils.shortToUnsignedInt(remotePort))) {
                service.protect(it)
            }
            SniHostGateway(service, session, TunnelRequestFlow(tunnel), TunnelResponse(null))
        }
        if (end > start) gateway.onRequestData(ByteBuffer.wrap(packet.copyOfRange(start, end)))
        if (flags and (FLAG_FIN or FLAG_RST) != 0) {
            gateway.onRequestEnd()
            gateways.remove(localPort)
        }
    }

    companion object {
        private const val SESSION_NAME = "TalvoBex"
        private const val ADDRESS = "10.8.8.8"
        private const val MTU = 1500
        private const val FLAG_FIN = 0x01
        private const val FLAG_RST = 0x04
    }
}
