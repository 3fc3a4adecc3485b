package com.telsarix.mobileurldetection.vpn.detector.gateway

import app.detection.DetectionSession
import app.logging.Logger
import app.util.NetworkUtils
import packet.Protocol
import java.nio.ByteBuffer

abstract class TunnelFlow {
    /**
     * Logging goes through the new value, so setting null logs nothing.
     */
    internal var session: DetectionSession? = null
        set(value) {
            field = value
            value?.log("TunnelFlow setSession")
        }

    open val appPackageName: String
        get() = session?.packageName ?: run {
            Logger.log("TunnelFlow.appPackageName is null")
            return ""
        }

    open val host: String
        get() = session?.host ?: run {
            Logger.log("TunnelFlow.host is null")
            return ""
        }

    open val id: String
        get() = session?.id ?: run {
            Logger.log("TunnelFlow.id is null")
            return "unknown"
        }

    open val remoteIp: String
        get() = session?.remoteIp?.let {
            NetworkUtils.intToIp(it)
        } ?: run {
            Logger.log("TunnelFlow.remoteIp is null")
            return "0.0.0.0"
        }

    open val port: Int
        get() = session?.remotePort?.let {
            NetworkUtils.shortToUnsignedInt(it)
        } ?: run {
            Logger.log("TunnelFlow.port is null")
            return 0
        }

    open val protocol: Protocol
        get() = session?.protocol ?: run {
            Logger.log("TunnelFlow.protocol is null")
            return Protocol.NONE
        }

    open val time: Long
        get() = session?.time ?: run {
            Logger.log("TunnelFlow.time is null")
            return 0L
        }

    open val uid: Int
        get() = session?.uid ?: run {
            Logger.log("TunnelFlow.uid is null")
            return -1
        }

    abstract fun process(buffer: ByteBuffer)

}
