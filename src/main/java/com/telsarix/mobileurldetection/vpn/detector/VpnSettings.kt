package com.telsarix.mobileurldetection.vpn.detector

import com.telsarix.mobileurldetection.vpn.data.model.CertificateConfig
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.mobileurldetection.vpn.data.model.VpnConfig

/**
 * What the running VPN was started with.
 */
class VpnSettings {
    class HostSet(val hosts: Set<String>)

    @Volatile var vpnConfig: VpnConfig? = null
    @Volatile var certConfig: CertificateConfig? = null
    @Volatile var mode: FilteringMode = FilteringMode.NONE
    /** Hosts to inspect; empty means every host that is not whitelisted. */
    @Volatile var hostSet = HostSet(emptySet())
    @Volatile var dnsServers: List<String> = emptyList()
    /** Apps whose traffic the VPN carries; empty means all but the config's packageFilter. */
    @Volatile var packages: List<String> = emptyList()
}
