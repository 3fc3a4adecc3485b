package com.telsarix.mobileurldetection.vpn.detector.gateway

import app.detection.DetectionSession
import com.telsarix.mobileurldetection.vpn.detector.DetectorController

/**
 * Builds the inspecting gateway for connections whose policy is ALLOWED.
 */
class GatewayFactory(private val detector: DetectorController) {
    fun interface Creator {
        fun create(session: DetectionSession, request: TunnelRequestFlow, response: TunnelResponse): Gateway
    }

    val sniGateway = Creator { session, request, response -> DomainGateway(detector, session, request, response) }
}
