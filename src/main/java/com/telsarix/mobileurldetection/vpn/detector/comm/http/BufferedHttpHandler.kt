/*
 * Handler base that keeps a separate pending buffer for request data and for response data, and
 * empties each when a new request or response arrives.
 */
package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.Handler

abstract class BufferedHttpHandler : Handler() {

    @JvmField
    protected val requestPendingBuffer = BufferMerger()


    @JvmField
    protected val responsePendingBuffer = BufferMerger()

    override fun onRequest(request: HttpRequest) {
        super.onRequest(request)

        // Cleared after super runs, so bytes pending from the previous request are dropped.
        requestPendingBuffer.clear()
    }

    override fun onResponse(response: HttpResponse) {
        super.onResponse(response)

        responsePendingBuffer.clear()
    }

}
