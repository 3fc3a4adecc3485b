/*
 * Chain that runs a buffer through a list of interceptors in order, one interceptor per step. Each
 * step hands the current interceptor a fresh chain positioned at the next index, and all those
 * chains share the same zygote request.
 */
package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.Interceptor
import com.telsarix.mobileurldetection.vpn.detector.gateway.InterceptorChain
import java.nio.ByteBuffer

open class HttpInterceptorChain : InterceptorChain<HttpRequest> {

    private val zygoteRequest: ZygoteRequest


    constructor(zygoteRequest: ZygoteRequest, interceptors: List<Interceptor>) : this(zygoteRequest, interceptors, 0)

    constructor(zygoteRequest: ZygoteRequest, interceptors: List<Interceptor>, index: Int) : super(zygoteRequest, interceptors, index) {
        this.zygoteRequest = zygoteRequest
    }

    override fun invokeNext(buffer: ByteBuffer, flow: HttpRequest, interceptors: List<Interceptor>, index: Int) {
        // index + 1 moves the handed chain on to the following interceptor; index must lie within
        // the list or the lookup throws.
        interceptors[index].intercept(HttpInterceptorChain(this.zygoteRequest, interceptors, index + 1), buffer)
    }

    // Falls back to the zygote request while no flow has been derived from it yet.
    fun getCurrentFlow(): HttpRequest {
        return zygoteRequest.currentFlow ?: zygoteRequest
    }

    fun getZygoteRequest(): ZygoteRequest {
        return zygoteRequest
    }
}
