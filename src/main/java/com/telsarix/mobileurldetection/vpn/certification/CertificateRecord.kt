package com.telsarix.mobileurldetection.vpn.certification

/**
 * The local CA's alias (its files are cacheDir/<name>.p12|.pem) and its P12 password.
 */
data class CertificateRecord(val name: String, val password: String, val createdAt: Long)
