package com.telsarix.mobileurldetection.vpn.detector.gateway

import app.detection.DetectionSession
import com.telsarix.mobileurldetection.vpn.detector.DetectorController
import java.nio.ByteBuffer

/**
 * Inspects a connection by its host: the host is sent for checking once, and once it is known to
 * be unsafe the connection's data is dropped (the connection is blocked).
 */
class DomainGateway(
    private val detector: DetectorController,
    private val session: DetectionSession,
    request: TunnelRequestFlow,
    response: TunnelResponse
) : Gateway(session, request, response) {
    private var reported = false

    private fun isBlocked(): Boolean {
        val host = session.host ?: return false
        if (session.domainSafeData.safeFlag == null) {
            detector.verdictOf(host)?.let {
                session.domainSafeData.domain = host
                session.domainSafeData.safeFlag = it.isSafe
            }
        }
        if (session.domainSafeData.safeFlag == false) {
            detector.reportBlocked(session)
            return true
        }
        if (session.domainSafeData.safeFlag == null && !reported) {
            reported = true
            detector.reportHost(session)
        }
        return false
    }

    override fun onRequestData(buffer: ByteBuffer) {
        if (isBlocked()) {
            session.log("blocked : ${session.host}")
            return
        }
        super.onRequestData(buffer)
    }

    override fun onResponseData(buffer: ByteBuffer) {
        if (session.domainSafeData.safeFlag == false) return
        super.onResponseData(buffer)
    }
}
