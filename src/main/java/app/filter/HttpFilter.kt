/*
 * Declares the hooks a filter offers on HTTP traffic: plain notifications for requests and
 * responses, yes-or-no checks on whether each should be filtered, and stream hooks that receive
 * headers or a body and pass a result on through a StreamCallback, any of which may throw
 * IOException.
 */
package app.filter

import com.telsarix.mobileurldetection.vpn.detector.comm.body.HttpBody
import com.telsarix.mobileurldetection.vpn.detector.comm.body.RequestHeaders
import com.telsarix.mobileurldetection.vpn.detector.comm.body.ResponseHeaders
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpRequest
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpResponse
import java.io.IOException

interface HttpFilter {
    fun onRequest(request: HttpRequest)
    fun onResponse(response: HttpResponse)

    @Throws(IOException::class)
    fun onResponseBody(
        response: HttpResponse,
        body: HttpBody,
        callback: StreamCallback,
    )

    /**
     * Only these two hooks return a value; the others either just observe or hand their output to
     * the callback.
     */
    fun shouldFilterRequest(request: HttpRequest): Boolean
    fun shouldFilterResponse(response: HttpResponse): Boolean

    @Throws(IOException::class)
    fun filterResponseHeaders(
        header: ResponseHeaders,
        callback: StreamCallback,
    )

    @Throws(IOException::class)
    fun filterRequestHeaders(
        header: RequestHeaders,
        callback: StreamCallback,
    )

    @Throws(IOException::class)
    fun filterRequestBody(
        request: HttpRequest,
        body: HttpBody,
        callback: StreamCallback,
    )
}
