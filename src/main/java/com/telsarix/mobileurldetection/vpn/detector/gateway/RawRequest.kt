package com.telsarix.mobileurldetection.vpn.detector.gateway

import app.detection.DetectionSession
import app.util.NetworkUtils
import packet.Protocol
import java.nio.ByteBuffer

/**
 * A connection's request side as the session knows it; data is written to flow.
 */
class RawRequest(override val session: DetectionSession, private val flow: TunnelFlow) : AbstractRequest() {
    override fun getSourceAddress(): String = ADDRESS

    override fun getDomain(): String = session.host ?: getDestinationAddress()

    override fun getHost(): String = session.host ?: getDestinationAddress()

    override fun getDestinationAddress(): String = NetworkUtils.intToIp(session.remoteIp)

    override fun getSourcePort(): Int = NetworkUtils.shortToUnsignedInt(session.localPort)

    override fun getDestinationPort(): Int = NetworkUtils.shortToUnsignedInt(session.remotePort)

    override fun write(buffer: ByteBuffer) {
        flow.process(buffer)
    }

    override fun getTransportProtocol(): Protocol = session.protocol

    override fun getId(): Long = session.id.hashCode().toLong()

    companion object {
        private const val ADDRESS = "10.8.8.8"
    }
}
