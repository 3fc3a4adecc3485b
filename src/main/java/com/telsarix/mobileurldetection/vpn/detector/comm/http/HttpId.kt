package com.telsarix.mobileurldetection.vpn.detector.comm.http

/**
 * Identifies one HTTP/2 stream on a connection: its own host (:authority), id and stream number.
 */
class HttpId(val host: String?, val id: Long?, val number: Int?)
