package com.telsarix.mobileurldetection.vpn.detector

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.charset.Charset

/**
 * Each probe runs on its own new thread, so the sleep never blocks the caller; calls are not
 * queued or deduplicated.
 */
object VpnProbe {
    /** Where the probe goes: the VPN interface's own address. */
    @Volatile
    var address = "10.8.8.8"

    fun startProbe(delayMs: Long, complete: (() -> Unit)? = null) {
        Thread { sendProbe(delayMs, complete) }.start()
    }

    // Waits, then sends a one-byte UDP datagram to address:8888 and reports completion.
    private fun sendProbe(delayMs: Long, complete: (() -> Unit)?) {
        try {
            Thread.sleep(delayMs)
            val ipAddress = InetAddress.getByName(address)
            val defaultCharset: Charset = Charset.defaultCharset()
            val bytes = "s".toByteArray(defaultCharset)
            // Length 1 sends only the first byte of the encoded "s".
            val datagramPacket = DatagramPacket(bytes, 1, ipAddress, 8888)
            // The socket is closed after sending; an exception from sleep, lookup or send still
            // reaches the completion callback.
            DatagramSocket().use { it.send(datagramPacket) }
        } catch (e: Exception) {
            // The probe is best effort; completion is reported either way.
        }
        complete?.invoke()
    }
}
