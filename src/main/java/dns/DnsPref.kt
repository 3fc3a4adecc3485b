package dns

import android.content.Context
import androidx.annotation.StringRes

/**
 * The DNS servers the VPN hands out, kept ';'-joined in the preferences file named by the string
 * resource.
 */
class DnsPref(@StringRes private val prefFileNameRes: Int) {
    fun save(context: Context, dnsData: List<String>) {
        context.getSharedPreferences(context.getString(prefFileNameRes), Context.MODE_PRIVATE).edit()
            .putString(KEY_DNS, dnsData.joinToString(";"))
            .apply()
    }

    companion object {
        private const val KEY_DNS = "dns_servers"
    }
}
