package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.Interceptor
import java.nio.ByteBuffer

/**
 * Passes request data through interceptors from index on, then writes it out through the request.
 */
open class InterceptorChain(
    private val request: HttpRequest,
    private val interceptors: List<Interceptor>,
    private val index: Int
) {
    fun getRequest(): HttpRequest = request

    open fun proceed(buffer: ByteBuffer) {
        if (interceptors.size <= index) {
            request.write(buffer)
        } else {
            interceptors[index].forward(InterceptorChain(request, interceptors, index + 1), buffer)
        }
    }
}
