package com.telsarix.mobileurldetection.vpn.detector

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Bundle

/**
 * Asks the user for VPN consent (VpnService.prepare) and reports whether it was given.
 */
class VpnPrepareActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val consent = VpnService.prepare(this)
        if (consent == null) {
            finishWith(true)
        } else {
            startActivityForResult(consent, REQUEST_PREPARE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PREPARE) finishWith(resultCode == RESULT_OK)
    }

    private fun finishWith(succeed: Boolean) {
        val callback = listener
        listener = null
        finish()
        callback?.invoke(succeed)
    }

    companion object {
        private const val REQUEST_PREPARE = 1
        private var listener: ((Boolean) -> Unit)? = null

        fun start(context: Context, prepareSucceedListener: (Boolean) -> Unit) {
            listener = prepareSucceedListener
            context.startActivity(Intent(context, VpnPrepareActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
