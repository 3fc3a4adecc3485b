package com.telsarix.mobileurldetection.vpn.detector.gateway

import app.detection.DetectionSession
import com.telsarix.mobileurldetection.vpn.data.model.UrlInfo
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpInterceptorChain
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpResponseInterceptorChain
import com.telsarix.mobileurldetection.vpn.detector.gateway.InterceptorFactory
import java.nio.ByteBuffer

/**
 * Reports request URLs with their httpId to urlListener. Request and response buffers are always
 * passed on unchanged.
 */
class UrlLoggingInterceptor(
    val session: DetectionSession,
    val urlListener: (UrlInfo) -> Unit,
    private val onlyFirstIndex: Boolean
) : BaseInterceptor() {
    companion object Factory {
        fun createFactory(
            urlListener: (UrlInfo) -> Unit
        ): InterceptorFactory {
            return object : InterceptorFactory {
                override fun createInterceptor(session: DetectionSession): Interceptor {
                    // Interceptors built here report only on calls with index 0, so later indexes
                    // of one request add no duplicate report.
                    return UrlLoggingInterceptor(
                        session,
                        urlListener,
                        true
                    )
                }
            }
        }
    }

    override fun interceptRequest(chain: HttpInterceptorChain, buffer: ByteBuffer, index: Int) {
        session.log("HttpUrlPrintInterceptor intercept request")
        val p = chain.getCurrentFlow()

        // Report the URL once per request unless every index is wanted
        if (!onlyFirstIndex || (onlyFirstIndex && index == 0)) {
            urlListener(UrlInfo(p.getUrl(), p.getHttpId()))
        }

        // Proceeds whether or not a report was made. Returning early here would never hand the
        // buffer to the next step.
        chain.proceed(buffer)
    }

    override fun interceptResponse(chain: HttpResponseInterceptorChain, buffer: ByteBuffer, index: Int) {
        session.log("HttpUrlPrintInterceptor intercept response")
        chain.proceed(buffer)
    }
}
