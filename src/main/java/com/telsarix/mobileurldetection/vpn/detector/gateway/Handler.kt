package com.telsarix.mobileurldetection.vpn.detector.gateway

import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpRequest
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpResponse

/**
 * Told of each new request and response on a connection.
 */
open class Handler {
    open fun onRequest(request: HttpRequest) {}

    open fun onResponse(response: HttpResponse) {}
}
