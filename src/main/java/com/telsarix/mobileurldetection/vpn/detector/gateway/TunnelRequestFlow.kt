package com.telsarix.mobileurldetection.vpn.detector.gateway

import com.telsarix.mobileurldetection.vpn.detector.tunnel.Tunnel
import java.nio.ByteBuffer

/**
 * Final flow that writes the buffer to the tunnel.
 */
class TunnelRequestFlow(private var tunnel: Tunnel?) : TunnelFlow() {

    override fun process(buffer: ByteBuffer) {
        session?.log("TunnelRequest process")
        // With a null tunnel, the buffer is dropped without any error.
        tunnel?.write(buffer)
    }
}
