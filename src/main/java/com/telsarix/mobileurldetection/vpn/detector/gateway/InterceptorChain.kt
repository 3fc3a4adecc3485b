package com.telsarix.mobileurldetection.vpn.detector.gateway

import java.nio.ByteBuffer

abstract class InterceptorChain<T : AbstractRequest> protected constructor(
    private val flow: T,
    private val interceptors: List<Interceptor>,
    private val index: Int
) {
    open fun proceed(buffer: ByteBuffer) {
        // Once index is past the last interceptor, the buffer goes to the flow itself. With an
        // empty list, it goes there on the first call.
        if (interceptors.size <= index) {
            proceedToFlow(buffer)
        } else {
            flow.session?.log("InterceptorChain process Next")
            invokeNext(buffer, flow, interceptors, index)
        }
    }

    fun proceedToFlow(buffer: ByteBuffer) {
        flow.session?.log("InterceptorChain process Final")
        flow.process(buffer)
    }

    protected abstract fun invokeNext(
        buffer: ByteBuffer,
        flow: T,
        interceptors: List<Interceptor>,
        index: Int
    )
}
