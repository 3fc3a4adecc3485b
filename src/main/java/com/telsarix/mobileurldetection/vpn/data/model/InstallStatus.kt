package com.telsarix.mobileurldetection.vpn.data.model

/**
 * The certificate's install state, with where it was exported (certFile, storageType) if known.
 */
class InstallStatus(
    val state: InstallState,
    val certFile: String? = null,
    val storageType: StorageType? = null
)
