package app.endpoint

/**
 * The product licence as the endpoint (anti-theft) code sees it; the licence itself is
 * license.LicenseManager.
 */
object LicenseManager {
    fun isLocationRestricted(): Boolean = license.LicenseManager.instance.isLocationRestricted()
}
