package com.telsarix.mobileurldetection.vpn.options

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

/**
 * Asks the user for the draw-over-other-apps permission; with it, starts VpnOverlayService and
 * reports success.
 */
class StartDrawOverlayServiceActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        startActivityForResult(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")),
            REQUEST_OVERLAY
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val granted = Settings.canDrawOverlays(this)
        if (granted) startService(Intent(this, VpnOverlayService::class.java))
        val callback = listener
        listener = null
        finish()
        callback?.invoke(granted)
    }

    companion object {
        private const val REQUEST_OVERLAY = 1
        private var listener: ((Boolean) -> Unit)? = null

        fun setPrepareSucceedListener(listener: (Boolean) -> Unit) {
            this.listener = listener
        }
    }
}
