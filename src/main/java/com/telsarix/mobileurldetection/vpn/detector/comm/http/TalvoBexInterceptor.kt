package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.data.model.UrlInfo
import com.telsarix.mobileurldetection.vpn.detector.gateway.Interceptor
import java.nio.ByteBuffer

/**
 * Reports the URL and id of each HTTP flow to the listener.
 */
class TalvoBexInterceptor(private val urlListener: (UrlInfo) -> Unit) : Interceptor {

    override fun onRequest(request: HttpRequest) {}

    override fun onResponse(response: HttpResponse) {}

    /**
     * Passes the buffer on unchanged.
     */
    override fun forward(chain: InterceptorChain, buffer: ByteBuffer) {
        chain.proceed(buffer)
    }

    override fun intercept(chain: HttpInterceptorChain, buffer: ByteBuffer) {
        chain.proceed(buffer) // pass the buffer on first, then report

        // Reads the current flow only after proceed returns, so these values reflect any changes
        // made downstream.
        val url: String = chain.getCurrentFlow().getUrl()
        val httpId= chain.getCurrentFlow().getHttpId()

        urlListener(UrlInfo(url, httpId))
    }
}
