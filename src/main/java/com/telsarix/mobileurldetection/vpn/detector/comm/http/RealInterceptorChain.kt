/*
 * Sends a buffer through the interceptors in list order, giving each one a chain one index further
 * on, and then to the wrapped chain.
 */
package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.gateway.Interceptor
import java.nio.ByteBuffer

/**
 * Passes a buffer through each interceptor in turn, then hands it to the wrapped chain.
 */
class RealInterceptorChain : InterceptorChain {

    private val chain: InterceptorChain
    private val index: Int
    private val interceptors: List<Interceptor>

    constructor(chain: InterceptorChain, interceptors: List<Interceptor>) : super(chain.getRequest(), interceptors, 0) {
        this.chain = chain
        index = 0
        this.interceptors = interceptors
    }

    private constructor(chain: InterceptorChain, interceptors: List<Interceptor>, index: Int) : super(chain.getRequest(), interceptors, index) {
        this.chain = chain
        this.index = index
        this.interceptors = interceptors
    }

    override fun proceed(buffer: ByteBuffer) {
        // At or past the list size, every interceptor has run.
        if (interceptors.size <= index) {

            chain.proceed(buffer)
        } else {
            // With two interceptors, index 0 runs the first, whose proceed runs the second at 1,
            // whose proceed reaches the wrapped chain at 2. An interceptor that skips proceed
            // stops the buffer.
            val chain = RealInterceptorChain(chain, interceptors, index + 1)
            val interceptor: Interceptor = interceptors[index]
            interceptor.forward(chain, buffer)
        }
    }
}
