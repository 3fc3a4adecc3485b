package com.telsarix.mobileurldetection.vpn.data.model

/**
 * Tells the app what the user must do about the certificate before the VPN can start.
 */
class VpnMessage(
    val message: String,
    val type: MessageType,
    val certFile: String? = null,
    val storageType: StorageType? = null
)
