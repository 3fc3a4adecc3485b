package com.telsarix.mobileurldetection.vpn.data.model

import android.content.Context

/**
 * A request to start detection in one mode. whitelist holds the packages (enabled browsers) whose
 * traffic the VPN carries.
 */
class DetectionRequest private constructor(
    context: Context,
    val filteringMode: FilteringMode,
    val whitelist: List<String>,
    val accessibilityService: Class<*>?,
    dnsServers: List<String>,
    config: VpnConfig?
) : VpnData(context, filteringMode, dnsData = dnsServers, vpnConfig = config) {

    class Builder(private val context: Context) {
        private var mode = FilteringMode.NONE
        private var config: VpnConfig? = null
        private var whitelist: List<String> = emptyList()
        private var dnsServers: List<String> = emptyList()
        private var accessibilityService: Class<*>? = null

        fun vpn(mode: FilteringMode = FilteringMode.VPN_HTTP) = apply { this.mode = mode }

        fun accessibility() = apply { mode = FilteringMode.ACCESSIBILITY }

        fun config(config: VpnConfig) = apply { this.config = config }

        fun whitelist(hosts: MutableList<String>) = apply { whitelist = hosts }

        fun dnsServers(servers: List<String>) = apply { dnsServers = servers }

        fun accessibilityService(service: Class<*>) = apply { accessibilityService = service }

        fun build() = DetectionRequest(context, mode, whitelist, accessibilityService, dnsServers, config)
    }
}
