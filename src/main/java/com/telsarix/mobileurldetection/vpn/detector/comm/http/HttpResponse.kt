package com.telsarix.mobileurldetection.vpn.detector.comm.http

/**
 * The response to request on a connection.
 */
open class HttpResponse(val request: HttpRequest, val session: HttpSession)
