package com.telsarix.mobileurldetection.vpn.detector.gateway

import app.detection.DetectionSession
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.mobileurldetection.vpn.detector.DetectorController
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpInterceptorChain
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpSession
import com.telsarix.mobileurldetection.vpn.detector.comm.http.ZygoteRequest
import java.nio.ByteBuffer

/**
 * Inspects a connection by its host: the host (in HTTP mode, each HTTP request's URL) is sent for
 * checking, and once the host is known to be unsafe the connection's data is dropped (the
 * connection is blocked).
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
        if (session.domainSafeData.safeFlag == null && !reported && detector.settings.mode != FilteringMode.VPN_HTTP) {
            reported = true
            detector.reportUrl(session, host)
        }
        return false
    }

    override fun onRequestData(buffer: ByteBuffer) {
        if (isBlocked()) {
            session.log("blocked : ${session.host}")
            return
        }
        // HTTP mode: each request's URL is reported on its way through the interceptors.
        val http = if (detector.settings.mode == FilteringMode.VPN_HTTP)
            HttpSession.parseRequest(String(buffer.array(), buffer.position(), buffer.remaining(), Charsets.UTF_8), false) else null
        if (http == null) {
            if (detector.settings.mode == FilteringMode.VPN_HTTP && !reported) {
                reported = true
                session.host?.let { detector.reportUrl(session, it) }
            }
            super.onRequestData(buffer)
            return
        }
        val interceptor = UrlLoggingInterceptor.createFactory { detector.reportUrl(session, it.url) }.createInterceptor(session)
        HttpInterceptorChain(ZygoteRequest(RawRequest(session, request), http), listOf(interceptor)).proceed(buffer)
    }

    override fun onResponseData(buffer: ByteBuffer) {
        if (session.domainSafeData.safeFlag == false) return
        super.onResponseData(buffer)
    }
}
