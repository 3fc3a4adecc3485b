package com.telsarix.mobileurldetection.vpn.certification.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.security.KeyChain
import app.util.FilePathBuilder
import com.telsarix.mobileurldetection.vpn.data.model.CertificateFormat

/**
 * Hands the local CA's PEM to the system certificate installer (KeyChain) and reports how it
 * ended.
 */
class CertificateInstallActivity : Activity() {
    enum class InstallResult {
        SUCCEED,
        FAILED,
        ERROR
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val alias = intent.getStringExtra(EXTRA_ALIAS) ?: return finishWith(InstallResult.ERROR)
        val install = try {
            KeyChain.createInstallIntent()
                .putExtra(KeyChain.EXTRA_CERTIFICATE, FilePathBuilder.buildFile(cacheDir, alias, CertificateFormat.PEM).readBytes())
                .putExtra(KeyChain.EXTRA_NAME, intent.getStringExtra(EXTRA_NAME))
        } catch (e: Exception) {
            return finishWith(InstallResult.ERROR)
        }
        startActivityForResult(install, REQUEST_INSTALL)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        finishWith(if (resultCode == RESULT_OK) InstallResult.SUCCEED else InstallResult.FAILED)
    }

    private fun finishWith(result: InstallResult) {
        val callback = InstallLauncher.callback
        InstallLauncher.callback = null
        finish()
        callback?.invoke(result)
    }

    object InstallLauncher {
        internal var callback: ((InstallResult) -> Unit)? = null

        fun launch(context: Context, alias: String, name: String, callback: (InstallResult) -> Unit) {
            this.callback = callback
            context.startActivity(
                Intent(context, CertificateInstallActivity::class.java)
                    .putExtra(EXTRA_ALIAS, alias)
                    .putExtra(EXTRA_NAME, name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    companion object {
        private const val EXTRA_ALIAS = "alias"
        private const val EXTRA_NAME = "name"
        private const val REQUEST_INSTALL = 1
    }
}
