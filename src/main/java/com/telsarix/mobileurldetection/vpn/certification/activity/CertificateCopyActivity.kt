package com.telsarix.mobileurldetection.vpn.certification.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.util.FilePathBuilder
import com.telsarix.mobileurldetection.vpn.data.model.CertificateFormat

/**
 * Lets the user pick where to save the local CA's PEM (storage access framework) and copies it
 * there; reports the saved document's uri, or null when cancelled or failed.
 */
class CertificateCopyActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val alias = intent.getStringExtra(EXTRA_ALIAS) ?: return finishWith(null)
        val create = Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("application/x-x509-ca-cert")
            .putExtra(Intent.EXTRA_TITLE, alias + CertificateFormat.PEM.suffix())
        startActivityForResult(create, REQUEST_CREATE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != REQUEST_CREATE || resultCode != RESULT_OK || uri == null) return finishWith(null)
        val alias = intent.getStringExtra(EXTRA_ALIAS) ?: return finishWith(null)
        val pem = FilePathBuilder.buildFile(cacheDir, alias, CertificateFormat.PEM)
        val copied = try {
            contentResolver.openOutputStream(uri)?.use { out -> pem.inputStream().use { it.copyTo(out) } } != null
        } catch (e: Exception) {
            false
        }
        finishWith(if (copied) uri else null)
    }

    private fun finishWith(uri: Uri?) {
        val callback = CopyLauncher.callback
        CopyLauncher.callback = null
        finish()
        callback?.invoke(uri)
    }

    object CopyLauncher {
        internal var callback: ((Uri?) -> Unit)? = null

        fun launch(context: Context, alias: String, callback: (Uri?) -> Unit) {
            this.callback = callback
            context.startActivity(
                Intent(context, CertificateCopyActivity::class.java)
                    .putExtra(EXTRA_ALIAS, alias)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    companion object {
        private const val EXTRA_ALIAS = "alias"
        private const val REQUEST_CREATE = 1
    }
}
