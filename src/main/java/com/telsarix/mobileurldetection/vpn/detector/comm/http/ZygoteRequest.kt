package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.RawRequest

/**
 * The connection's first request, shared along a chain; currentFlow is the request now passing
 * through it.
 */
class ZygoteRequest(request: RawRequest, session: HttpSession) : HttpRequest(request, session) {
    var currentFlow: HttpRequest? = null
}
