/*
 * Response flow that logs each buffer and writes it to the tunnel, or does nothing when the tunnel
 * is null.
 */
package com.telsarix.mobileurldetection.vpn.detector.gateway

import com.telsarix.mobileurldetection.vpn.detector.tunnel.Tunnel
import java.nio.ByteBuffer

class TunnelResponse(
    private val tunnel: Tunnel?
): TunnelFlow() {
    override fun process(buffer: ByteBuffer) {
        session?.log("TunnelResponse process")
        tunnel?.write(buffer)
    }
}
