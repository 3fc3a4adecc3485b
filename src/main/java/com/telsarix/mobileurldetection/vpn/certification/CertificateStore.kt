package com.telsarix.mobileurldetection.vpn.certification

import android.content.Context
import app.util.FilePathBuilder
import com.telsarix.mobileurldetection.vpn.data.model.CertificateFormat
import com.telsarix.mobileurldetection.vpn.data.model.CertificateStorage
import com.telsarix.mobileurldetection.vpn.data.model.StorageType
import java.math.BigInteger
import java.security.KeyStore
import java.security.cert.X509Certificate

/**
 * Keeps the local CA's record and where it was exported, in SharedPreferences.
 */
class CertificateStore(context: Context) {
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun getRecord(): CertificateRecord? {
        val name = prefs.getString(KEY_NAME, null) ?: return null
        val password = prefs.getString(KEY_PASSWORD, null) ?: return null
        return CertificateRecord(name, password, prefs.getLong(KEY_CREATED_AT, 0L))
    }

    fun saveRecord(record: CertificateRecord) {
        prefs.edit()
            .putString(KEY_NAME, record.name)
            .putString(KEY_PASSWORD, record.password)
            .putLong(KEY_CREATED_AT, record.createdAt)
            .commit()
    }

    fun clearRecord() {
        prefs.edit().remove(KEY_NAME).remove(KEY_PASSWORD).remove(KEY_CREATED_AT).commit()
    }

    fun getCertificate(): CertificateStorage? {
        val path = prefs.getString(KEY_PATH, null) ?: return null
        val type = prefs.getString(KEY_TYPE, null) ?: return null
        return CertificateStorage(path, StorageType.valueOf(type))
    }

    fun saveCertificate(storage: CertificateStorage) {
        prefs.edit().putString(KEY_PATH, storage.path).putString(KEY_TYPE, storage.type.name).commit()
    }

    fun clearCertificate() {
        prefs.edit().remove(KEY_PATH).remove(KEY_TYPE).commit()
    }

    /** Deletes the CA's key store and certificate files. */
    fun clearStore() {
        val record = getRecord() ?: return
        for (format in CertificateFormat.values()) {
            FilePathBuilder.buildFile(appContext.cacheDir, record.name, format).delete()
        }
    }

    /** Serial number of the local CA certificate, or null while there is none. */
    fun getSerial(): BigInteger? {
        val record = getRecord() ?: return null
        val p12 = FilePathBuilder.buildFile(appContext.cacheDir, record.name, CertificateFormat.P12)
        if (!p12.exists()) return null
        return try {
            val keyStore = KeyStore.getInstance("PKCS12")
            p12.inputStream().use { keyStore.load(it, record.password.toCharArray()) }
            (keyStore.getCertificate(record.name) as? X509Certificate)?.serialNumber
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val PREF_NAME = "talvobex_certificate"
        private const val KEY_NAME = "name"
        private const val KEY_PASSWORD = "password"
        private const val KEY_CREATED_AT = "created_at"
        private const val KEY_PATH = "path"
        private const val KEY_TYPE = "type"
    }
}
