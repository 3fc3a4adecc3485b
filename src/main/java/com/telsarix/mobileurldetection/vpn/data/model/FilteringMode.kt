package com.telsarix.mobileurldetection.vpn.data.model

/**
 * How URLs are detected: not at all, from the browsers' screens (accessibility), or from traffic
 * through the local VPN by domain (SNI/Host), by HTTP request or by HTTPS request.
 */
enum class FilteringMode {
    NONE,
    ACCESSIBILITY,
    VPN_DOMAIN,
    VPN_HTTP,
    VPN_HTTPS
}
