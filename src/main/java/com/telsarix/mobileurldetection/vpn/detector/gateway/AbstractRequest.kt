package com.telsarix.mobileurldetection.vpn.detector.gateway

import app.detection.DetectionSession
import packet.Protocol
import java.nio.ByteBuffer

/**
 * A request on a connection: its endpoints and host, and where its data is written.
 */
abstract class AbstractRequest {
    open val session: DetectionSession?
        get() = null

    abstract fun getSourceAddress(): String
    abstract fun getDomain(): String
    abstract fun getHost(): String
    abstract fun getDestinationAddress(): String
    abstract fun getSourcePort(): Int
    abstract fun getDestinationPort(): Int
    abstract fun write(buffer: ByteBuffer)
    abstract fun getTransportProtocol(): Protocol
    abstract fun getId(): Long

    /** The end of a chain: the data is written out. */
    fun process(buffer: ByteBuffer) {
        write(buffer)
    }
}
