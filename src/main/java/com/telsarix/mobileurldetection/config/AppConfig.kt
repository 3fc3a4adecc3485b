package com.telsarix.mobileurldetection.config

import com.telsarix.mobileurldetection.R

/**
 * String resources naming the VPN mode's preference files.
 */
object AppConfig {
    val WHITELIST_PREF_RES: Int = R.string.VPN_WHITELIST_PREF
    val DNS_PREF_RES: Int = R.string.VPN_DNS_PREF
}
