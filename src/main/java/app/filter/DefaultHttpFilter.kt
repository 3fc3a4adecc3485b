/*
 * Gives every HttpFilter hook a no-op or pass-through body, so a subclass overrides only the hooks
 * it needs; headers and bodies go to the callback unchanged, and both shouldFilter checks answer
 * false.
 */
package app.filter

import com.telsarix.mobileurldetection.vpn.detector.comm.body.HttpBody
import com.telsarix.mobileurldetection.vpn.detector.comm.body.RequestHeaders
import com.telsarix.mobileurldetection.vpn.detector.comm.body.ResponseHeaders
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpRequest
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpResponse
import java.io.IOException

abstract class DefaultHttpFilter : HttpFilter {
    override fun onRequest(request: HttpRequest) {
    }

    override fun onResponse(response: HttpResponse) {
    }

    @Throws(IOException::class)
    override fun onResponseBody(
        response: HttpResponse,
        body: HttpBody,
        callback: StreamCallback,
    ) {
        // Forwarding the body unchanged keeps the stream moving; a subclass that overrides this
        // must call onData itself, or this hook passes nothing on.
        callback.onData(body)
    }

    override fun shouldFilterRequest(request: HttpRequest): Boolean {
        // Answers false for every request until a subclass overrides it.
        return false
    }

    override fun shouldFilterResponse(response: HttpResponse): Boolean {
        return false
    }

    @Throws(IOException::class)
    override fun filterResponseHeaders(
        header: ResponseHeaders,
        callback: StreamCallback,
    ) {
        callback.onData(header)
    }

    @Throws(IOException::class)
    override fun filterRequestHeaders(
        header: RequestHeaders,
        callback: StreamCallback,
    ) {
        callback.onData(header)
    }

    @Throws(IOException::class)
    override fun filterRequestBody(
        request: HttpRequest,
        body: HttpBody,
        callback: StreamCallback,
    ) {
        callback.onData(body)
    }
}
