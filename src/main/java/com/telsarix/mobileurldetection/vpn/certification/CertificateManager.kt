/*
 * Generates a self-signed certificate as a P12 key store and a PEM file in the cache directory,
 * and works out how far its installation has got. A lazily created CertificateStore holds the
 * alias and password record, the serial and the place the PEM was copied to. createCertificate
 * goes through ensureCertificateConfig and then writes both files on a background thread.
 * exportToDirectory and startCopyActivity copy the PEM out and save that location, which
 * getInstallStatus reads back. installCertificate launches the system install flow only below
 * Android 10 and wipes the stored data on ERROR.
 */
package com.telsarix.mobileurldetection.vpn.certification

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.telsarix.mobileurldetection.vpn.certification.activity.CertificateCopyActivity
import com.telsarix.mobileurldetection.vpn.certification.activity.CertificateInstallActivity
import com.telsarix.mobileurldetection.vpn.data.model.CertificateConfig
import com.telsarix.mobileurldetection.vpn.data.model.CertificateFormat
import com.telsarix.mobileurldetection.vpn.data.model.CertificateStorage
import com.telsarix.mobileurldetection.vpn.data.model.CreateResult
import com.telsarix.mobileurldetection.vpn.data.model.InstallState
import com.telsarix.mobileurldetection.vpn.data.model.InstallStatus
import com.telsarix.mobileurldetection.vpn.data.model.StorageType
import app.logging.Logger
import org.bouncycastle.openssl.jcajce.JcaPEMWriter
import util.AndroidVersion
import app.util.FilePathBuilder
import app.util.MainThread
import app.util.existsSafely
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException

class CertificateManager {

    /**
     * Created on the first call that needs it and reused afterwards, so the context of that first
     * call backs every later read and write.
     */
    private var storage: CertificateStore? = null

    private fun getOrCreateStorage(context: Context): CertificateStore {
        if (storage == null) {
            storage = CertificateStore(context)
        }
        return storage!!
    }

    /**
     * Returns the saved alias and password, or saves default ones when no record exists. A record
     * whose P12 or PEM file is missing from cacheDir counts as broken. The record and the copy
     * location are then cleared, and the second pass finds no record and saves fresh defaults, so
     * the recursion is at most two calls deep. The files themselves are written only by
     * createCertificate.
     */
    private fun ensureCertificateConfig(context: Context): CertificateConfig {
        val certStore = getOrCreateStorage(context)
        val certInfo = certStore.getRecord()
        val alias: String
        val password: String
        if (certInfo == null) {
            alias = CertificateUtils.defaultAlias()
            password = CertificateUtils.defaultPassword()
            certStore.saveRecord(CertificateRecord(alias, password, System.currentTimeMillis()))
        } else {
            alias = certInfo.name
            password = certInfo.password

            val p12 = FilePathBuilder.buildFile(context.cacheDir, certInfo.name, CertificateFormat.P12).exists()
            val pem = FilePathBuilder.buildFile(context.cacheDir, certInfo.name, CertificateFormat.PEM).exists()

            // 하나라도 없는 경우 cleanup 후 재생성
            if (!p12 || !pem) {
                certStore.clearRecord()
                certStore.clearCertificate()

                return ensureCertificateConfig(context) // 조건 체크를 다시 해야 하므로 자기 자신을 다시 호출하여 재귀 실행
            }
        }
        // The password becomes a CharArray because writeCertificateFiles passes it to
        // KeyStore.store.
        return CertificateConfig(alias, password.toCharArray())
    }

    /**
     * Works out the state from files alone. No record or no PEM in cacheDir gives EMPTY. A PEM
     * gives NEED_MOVE on Android 10 and above; below that it gives INSTALLED when a JKS file under
     * the alias exists and NEED_INSTALL otherwise.
     */
    private fun resolveInstallStatus(context: Context): InstallStatus {
        val certStore = getOrCreateStorage(context)
        val info = certStore.getRecord()
        return when {
            info == null -> {
                InstallStatus(InstallState.EMPTY)
            }
            FilePathBuilder.buildFile(context.cacheDir,info.name,CertificateFormat.PEM).existsSafely() -> {
                if (AndroidVersion.isAndroid10OrAbove()) {
                    InstallStatus(InstallState.NEED_MOVE)
                } else {
                    if (FilePathBuilder.buildFile(context.cacheDir,info.name,CertificateFormat.JKS).existsSafely()) {
                        InstallStatus(InstallState.INSTALLED)
                    } else {
                        InstallStatus(InstallState.NEED_INSTALL)
                    }
                }
            }
            else -> {
                InstallStatus(InstallState.EMPTY)
            }
        }
    }

    fun getCertificateConfig(context: Context): CertificateConfig {
        return ensureCertificateConfig(context)
    }

    /**
     * A missing serial means EMPTY. A valid serial means INSTALLED, with the copy location when
     * one was saved. With an invalid serial, a saved FILE path that still exists or any SAF entry
     * gives NEED_INSTALL; otherwise the file-based check decides. Example: invalid serial, saved
     * FILE path deleted, PEM still in cache, Android 11, so the result is NEED_MOVE.
     */
    fun getInstallStatus(context: Context): InstallStatus {
        val certStore = getOrCreateStorage(context)
        val existSerial = certStore.getSerial() ?: return InstallStatus(InstallState.EMPTY)
        val existSerialValid = CertificateUtils.isSerialValid(existSerial)

        val certInfo = certStore.getCertificate()
        return if (existSerialValid) {
            // 모든 체크 과정을 통과한 경우
            if (certInfo == null) {
                if (AndroidVersion.isAndroid10OrAbove()) {
                    Logger.log("certPath 가 저장되지 않았습니다. 논리나 과정이 잘못 되었으므로 수정이 필요합니다")
                }
                InstallStatus(InstallState.INSTALLED)
            }
            else {
                InstallStatus(InstallState.INSTALLED, certInfo.path, certInfo.type)
            }
        } else {
            if (certInfo == null) {
                // 인증서가 저장되지 않은 경우 파일 기반 상태 판단
                resolveInstallStatus(context)
            } else {
                // Only FILE paths are checked on disk, because a SAF entry holds a uri string that
                // File cannot resolve.
                if (certInfo.type == StorageType.FILE) {
                    if (File(certInfo.path).existsSafely()) {
                        // 설치를 위해 파일로 저장된 경우
                        InstallStatus(InstallState.NEED_INSTALL, certInfo.path, certInfo.type)
                    } else {
                        // 저장해놓은 경로가 유효하지 않은 경우 파일 기반 상태 판단
                        resolveInstallStatus(context)
                    }
                } else {
                    // StorageType.SAF
                    // 설치를 위해 SAF로 저장된 경우
                    // 무조건 NEED_INSTALL 반환
                    InstallStatus(InstallState.NEED_INSTALL, certInfo.path, certInfo.type)
                }
            }
        }
    }

    /**
     * PEM 파일을 지정한 디렉토리로 복사
     */
    fun exportToDirectory(
        context: Context,
        certSaveDirectory: File,
        result: (InstallStatus) -> Unit
    ) {
        val certStore = getOrCreateStorage(context)
        // The alias is read on the caller's thread, so a missing record throws here before any
        // thread starts.
        val alias = certStore.getRecord()?.name
            ?: throw IllegalStateException("인증서가 저장되지 않았습니다")

        // The copy runs on a new thread, and both result paths post back through MainThread.
        Thread {
            val pemTarget = FilePathBuilder.buildFile(certSaveDirectory, alias, CertificateFormat.PEM)
            val pem = FilePathBuilder.buildFile(context.cacheDir, alias, CertificateFormat.PEM)
            try {
                // copyStream closes both streams. If the cached PEM is missing, opening it throws
                // before the target stream is opened.
                pem.inputStream().use { copyStream(inputStream = it, outputStream = pemTarget.outputStream()) }
            } catch (e: IOException) {
                Logger.log("PEM export failed: ${e.message}")
                // On failure nothing is saved, and the callback gets whatever state was already
                // stored.
                MainThread.runOnMainThread { result(getInstallStatus(context)) }
                return@Thread
            }

            val certStorage = CertificateStorage(
                path = pemTarget.absolutePath,
                type = StorageType.FILE,
            )

            // The location is saved before the status is read, so the callback sees this FILE
            // path. With a not yet valid serial, that gives NEED_INSTALL.
            getOrCreateStorage(context).saveCertificate(certStorage)

            MainThread.runOnMainThread {
                val state = getInstallStatus(context)
                result(state)

                // 저장된 PEM 파일을 시스템 스캔
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
                    data = Uri.fromFile(pemTarget)
                })
            }
        }.start()
    }

    /**
     * Asks the user to pick a destination through CertificateCopyActivity and records the chosen
     * uri as a SAF location.
     */
    fun startCopyActivity(context: Context, result: (InstallStatus) -> Unit) {
        val alias = getOrCreateStorage(context).getRecord()?.name
            ?: throw IllegalStateException("인증서가 저장되지 않았습니다")

        CertificateCopyActivity.CopyLauncher.launch(context, alias) { uri ->
            uri?.let {
                Logger.debug("saved uri : $it")
                val storageInfo = it.toString()

                val certStorage = CertificateStorage(
                    path = storageInfo,
                    type = StorageType.SAF,
                )
                getOrCreateStorage(context).saveCertificate(certStorage)
            }
            val state = getInstallStatus(context)
            result(state)
        }
    }

    fun createCertificate(
        context: Context,
        validityDays: Int,
        complete: (CreateResult) -> Unit
    ) {
        // This may reset a broken record before the files are checked. When both files already
        // exist, ALREADY_CREATED is reported at once on the caller's thread rather than posted.
        val config = ensureCertificateConfig(context)
        val p12File = FilePathBuilder.buildFile(context.cacheDir, config.alias, CertificateFormat.P12)
        val pemFile = FilePathBuilder.buildFile(context.cacheDir, config.alias, CertificateFormat.PEM)

        if (p12File.exists() && pemFile.exists()) {
            complete(CreateResult.ALREADY_CREATED)
            return
        }
        // Key generation and file writing run on a new thread, and success is posted back to the
        // main thread.
        Thread {
            writeCertificateFiles(config, validityDays, p12File, context, pemFile, complete)
        }.start()
    }

    private fun writeCertificateFiles(
        config: CertificateConfig,
        validityDays: Int,
        p12File: File,
        context: Context,
        pemFile: File,
        complete: (CreateResult) -> Unit
    ) {
        // The record from the bundle replaces the one ensureCertificateConfig saved.
        val certBundle = CertificateUtils.createBundle(config, validityDays)

        // The record is saved before either file is written. If writing then throws, the record
        // points at missing files, and the next ensureCertificateConfig clears it and starts over.
        getOrCreateStorage(context).saveRecord(certBundle.record)

        // The P12 stream stays open while the PEM is written. The PEM holds only the certificate
        // stored under the alias, and the private key stays in the P12.
        p12File.outputStream().use { out ->
            certBundle.keyStore.store(out, config.password)

            val certificate = certBundle.keyStore.getCertificate(config.alias)
            FileWriter(pemFile).use { writer ->
                JcaPEMWriter(writer).use { pemWriter ->
                    pemWriter.writeObject(certificate)
                    pemWriter.flush()
                }
            }
        }
        // Success is posted once both files are written and closed.
        MainThread.runOnMainThread {
            complete(CreateResult.SUCCEED_CREATE)
        }
    }

    fun installCertificate(context: Context, complete: (Boolean) -> Unit) {
        // This runs before the version check, so a missing or broken record is still reset even
        // when installation is skipped.
        val config = ensureCertificateConfig(context)

        if (AndroidVersion.isAndroid10OrAbove()) {
            Logger.log("Certificates can only be installed below Android 10. Skipped the installation")
            // On Android 10 and above, installation is reported as successful without launching
            // anything.
            complete(true)
            return
        }

        // The alias is passed as both arguments to the launcher.
        CertificateInstallActivity.InstallLauncher.launch(
            context,
            config.alias,
            config.alias
        ) { result ->
            when (result) {
                CertificateInstallActivity.InstallResult.SUCCEED -> {
                    complete(true)
                }
                CertificateInstallActivity.InstallResult.FAILED -> {
                    complete(false)
                }
                CertificateInstallActivity.InstallResult.ERROR -> {
                    // Clears the store, the record and the copy location, so the next
                    // createCertificate starts from a fresh record.
                    getOrCreateStorage(context).clearStore()
                    getOrCreateStorage(context).clearRecord()
                    getOrCreateStorage(context).clearCertificate()

                    complete(false)
                }
                else -> {}
            }
        }
    }

    /**
     * Copies one byte per read and write call. Both streams are closed by use, even when a call
     * throws.
     */
    private fun copyStream(
        inputStream: FileInputStream,
        outputStream: FileOutputStream
    ) {
        inputStream.use { input ->
            outputStream.use { output ->
                var byte: Int
                // read returns -1 only at end of stream, and every other value is a single byte
                // passed straight to write.
                while (input.read().also { byte = it } != -1) output.write(byte)
            }
        }
    }
}
