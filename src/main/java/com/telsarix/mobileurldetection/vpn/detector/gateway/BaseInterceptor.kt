package com.telsarix.mobileurldetection.vpn.detector.gateway

import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpInterceptorChain
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpRequest
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpResponse
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpResponseInterceptorChain
import java.nio.ByteBuffer

/**
 * Counts the buffers of each message: index is 0 for a request's (or response's) first buffer.
 */
abstract class BaseInterceptor : Interceptor {
    private var requestIndex = 0
    private var responseIndex = 0

    abstract fun interceptRequest(chain: HttpInterceptorChain, buffer: ByteBuffer, index: Int)

    abstract fun interceptResponse(chain: HttpResponseInterceptorChain, buffer: ByteBuffer, index: Int)

    override fun intercept(chain: HttpInterceptorChain, buffer: ByteBuffer) {
        interceptRequest(chain, buffer, requestIndex++)
    }

    fun interceptResponse(chain: HttpResponseInterceptorChain, buffer: ByteBuffer) {
        interceptResponse(chain, buffer, responseIndex++)
    }

    override fun onRequest(request: HttpRequest) {
        requestIndex = 0
    }

    override fun onResponse(response: HttpResponse) {
        responseIndex = 0
    }
}
