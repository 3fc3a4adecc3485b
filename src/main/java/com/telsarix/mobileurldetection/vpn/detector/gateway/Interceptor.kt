package com.telsarix.mobileurldetection.vpn.detector.gateway

import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpInterceptorChain
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpRequest
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpResponse
import com.telsarix.mobileurldetection.vpn.detector.comm.http.InterceptorChain
import java.nio.ByteBuffer

/**
 * A step request data passes through; it hands the data on with chain.proceed.
 */
interface Interceptor {
    fun intercept(chain: HttpInterceptorChain, buffer: ByteBuffer)

    fun forward(chain: InterceptorChain, buffer: ByteBuffer) {
        chain.proceed(buffer)
    }

    fun onRequest(request: HttpRequest) {}

    fun onResponse(response: HttpResponse) {}
}
