package license

import com.telsarix.v3esandroid.auth.AuthManager
import com.telsarix.v3esandroid.main.V3EndpointSecurityApp
import java.util.Locale

/**
 * The product licence as the management server granted it: in force while the last
 * authentication gave a premium or trial licence that has not expired (AuthManager). Java reaches
 * it as LicenseManager.instance / INSTANCE, Kotlin through the companion.
 */
class LicenseManager private constructor() {

    fun isLicensed(): Boolean {
        val context = V3EndpointSecurityApp.getInstance() ?: return false
        return AuthManager.isAuthValid(context)
    }

    fun isEnabled(): Boolean = isLicensed()

    fun isLicenseValid(): Boolean = isLicensed()

    /**
     * Locating the device (anti-theft) needs the licence.
     */
    fun isLocationRestricted(): Boolean = !isLicensed()

    /**
     * Korean-market device (locale country KR).
     */
    fun isDomestic(): Boolean = Locale.getDefault().country == Locale.KOREA.country

    companion object {
        @JvmField
        val instance = LicenseManager()

        @JvmField
        val INSTANCE = instance

        fun isTwilioEnabled(): Boolean = instance.isLicensed()

        fun isDomestic(): Boolean = instance.isDomestic()
    }
}
