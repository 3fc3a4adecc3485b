package com.telsarix.mobileurldetection

import android.os.Looper
import com.telsarix.mobileurldetection.vpn.certification.CertificateManager
import com.telsarix.mobileurldetection.vpn.data.model.CreateResult
import com.telsarix.mobileurldetection.vpn.data.model.InstallState
import com.telsarix.mobileurldetection.vpn.data.model.InstallStatus
import com.telsarix.mobileurldetection.vpn.data.model.StorageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * HTTPS mode's local CA is created (P12 and PEM), exported, and its install
 * state reported.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CertificateTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        start { result = it }
        val end = System.currentTimeMillis() + 30_000
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result!!
    }

    @Test
    fun certificateIsCreatedExportedAndItsStateReported() {
        val manager = CertificateManager()
        assertEquals(InstallState.EMPTY, manager.getInstallStatus(context).state)

        assertEquals(CreateResult.SUCCEED_CREATE, await<CreateResult> { manager.createCertificate(context, 365, it) })
        val config = manager.getCertificateConfig(context)
        val p12 = KeyStore.getInstance("PKCS12")
        File(context.cacheDir, config.alias + ".p12").inputStream().use { p12.load(it, config.password) }
        val pem = File(context.cacheDir, config.alias + ".pem").inputStream().use {
            CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
        }
        assertEquals(p12.getCertificate(config.alias), pem)
        assertTrue(pem.basicConstraints >= 0)
        // Android 10 and above: the user installs it from a copy.
        assertEquals(InstallState.NEED_MOVE, manager.getInstallStatus(context).state)
        assertEquals(CreateResult.ALREADY_CREATED, await<CreateResult> { manager.createCertificate(context, 365, it) })

        val dir = File(context.filesDir, "export").apply { mkdirs() }
        val exported = await<InstallStatus> { manager.exportToDirectory(context, dir, it) }
        assertEquals(InstallState.NEED_INSTALL, exported.state)
        assertEquals(StorageType.FILE, exported.storageType)
        assertEquals(File(dir, config.alias + ".pem").absolutePath, exported.certFile)
        assertTrue(File(exported.certFile!!).readText().startsWith("-----BEGIN CERTIFICATE-----"))
    }

    @Test
    fun exportWithoutTheCachedPemStillReportsTheStatus() {
        val manager = CertificateManager()
        assertEquals(CreateResult.SUCCEED_CREATE, await<CreateResult> { manager.createCertificate(context, 365, it) })
        val alias = manager.getCertificateConfig(context).alias
        assertTrue(File(context.cacheDir, "$alias.pem").delete())

        val dir = File(context.filesDir, "export").apply { mkdirs() }
        val exported = await<InstallStatus> { manager.exportToDirectory(context, dir, it) }
        assertEquals(InstallState.EMPTY, exported.state)
    }
}
