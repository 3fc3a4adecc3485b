package com.telsarix.mobileurldetection.vpn.data.model

import android.content.Context
import java.io.File

/**
 * What a VPN start needs. requestedMode is the mode to run; activeMode the mode it reports while
 * running; host the hosts whose traffic is inspected (empty: all); certType the validity in days
 * of the HTTPS mode's certificate; exportDir where the certificate is copied for the user (null:
 * the user picks a place).
 */
open class VpnData(
    val context: Context,
    val requestedMode: FilteringMode,
    val activeMode: FilteringMode = requestedMode,
    val dnsData: List<String> = emptyList(),
    val host: Set<String> = emptySet(),
    val certType: Int = 3650,
    val exportDir: File? = null,
    val failedCertListener: ((VpnMessage) -> Unit)? = null,
    val vpnConfig: VpnConfig? = null
)
