package com.telsarix.mobileurldetection.vpn.data.model

/**
 * Where the certificate was exported for the user to install: a file path or a SAF uri.
 */
data class CertificateStorage(val path: String, val type: StorageType)
