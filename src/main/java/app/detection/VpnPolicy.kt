package app.detection

/**
 * What a VPN session's traffic gets: ALLOWED is inspected, DISALLOWED passes straight through,
 * INDETERMINATE is not decided yet.
 */
enum class VpnPolicy {
    ALLOWED,
    DISALLOWED,
    INDETERMINATE
}
