package com.telsarix.mobileurldetection.comm

import android.content.Context
import urlfilter.BlockRequest
import urlfilter.UnsafeListener

/**
 * Hands reports of known-unsafe URLs to the app's listener, if one is set.
 */
class UnsafeListenerWrapper : UnsafeListener {
    private var listener: ((Context, BlockRequest, Boolean) -> Unit)? = null

    fun setListener(listener: ((Context, BlockRequest, Boolean) -> Unit)?) {
        this.listener = listener
    }

    override fun report(context: Context, request: BlockRequest, isVpn: Boolean) {
        listener?.invoke(context, request, isVpn)
    }
}
