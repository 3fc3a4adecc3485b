package hostcache

import android.content.Context
import com.telsarix.mobileurldetection.whitelist.Whitelist

/**
 * The module's whitelist: a host is whitelisted when either mode's list holds it.
 */
class HostCache(private val vpnList: UrlWhitelist, private val accessibilityList: UrlWhitelist) : Whitelist {
    override fun isWhitelisted(context: Context, host: String): Boolean =
        vpnList.isWhitelisted(context, host) || accessibilityList.isWhitelisted(context, host)
}
