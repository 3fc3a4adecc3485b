package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.TunnelFlow
import java.nio.ByteBuffer

/**
 * Hands response data on to the response flow.
 */
class HttpResponseInterceptorChain(private val flow: TunnelFlow) {
    fun proceed(buffer: ByteBuffer) {
        flow.process(buffer)
    }
}
