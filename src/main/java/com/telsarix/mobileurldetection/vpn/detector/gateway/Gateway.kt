package com.telsarix.mobileurldetection.vpn.detector.gateway

import app.detection.DetectionSession
import java.nio.ByteBuffer

/**
 * One connection's data path: request data goes to the request flow, response data to the
 * response flow, unchanged.
 */
open class Gateway(
    session: DetectionSession,
    protected val request: TunnelRequestFlow,
    protected val response: TunnelResponse
) {
    init {
        request.session = session
        response.session = session
    }

    open fun onRequestData(buffer: ByteBuffer) {
        request.process(buffer)
    }

    open fun onRequestEnd() {
    }

    open fun onResponseData(buffer: ByteBuffer) {
        response.process(buffer)
    }

    open fun onResponseEnd() {
    }
}
