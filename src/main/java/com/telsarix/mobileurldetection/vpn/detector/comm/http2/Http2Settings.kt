package com.telsarix.mobileurldetection.vpn.detector.comm.http2

/**
 * The parameters of an HTTP/2 SETTINGS frame, by identifier.
 */
class Http2Settings(val values: Map<Int, Long>)
