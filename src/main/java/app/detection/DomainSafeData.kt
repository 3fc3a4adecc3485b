package app.detection

/**
 * The verdict kept for a session's domain or for one full URL; null fields mean no verdict yet.
 */
class DomainSafeData(var domain: String? = null) {
    var ip: String? = null
    var safeFlag: Boolean? = null
}
