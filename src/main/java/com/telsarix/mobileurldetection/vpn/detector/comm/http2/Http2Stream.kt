package com.telsarix.mobileurldetection.vpn.detector.comm.http2

/**
 * One HTTP/2 stream of a connection.
 */
class Http2Stream(val streamId: Int)
