/*
 * Provides stateless helpers for IPv4 conversion, tolerant integer parsing, URL host extraction,
 * app label lookup and certificate file paths. intToIp and ipToInt convert in opposite directions
 * between a dotted quad and a big-endian packed Int.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.telsarix.mobileurldetection.vpn.data.model.CertificateFormat
import java.io.File

object NetworkUtils {
    @JvmStatic
    fun intToIp(ip: Int): String {
        return String.format(
            "%s.%s.%s.%s",
            ip shr 24 and 0xFF,
            ip shr 16 and 0xFF,
            ip shr 8 and 0xFF,
            ip and 0xFF
        )
    }

    @JvmStatic
    fun parseIntOrDefault(string: String, defaultValue: Int, radix: Int = 10): Int {
        var retVal = defaultValue
        // Empty input returns the default directly. Unparsable text prints a stack trace and also
        // returns the default.
        if (!TextUtils.isEmpty(string)) {
            try {
                retVal = string.toInt(radix)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return retVal
    }

    @JvmStatic
    fun shortToUnsignedInt(port: Short): Int {
        // Masking with 0xFFFF maps a negative Short such as -1 to 65535.
        return port.toInt() and 0xFFFF
    }

    fun extractHost(url: String): String {
        var pos = 0
        when {
            url.startsWith("https://") -> pos = 8
            url.startsWith("http://") -> pos = 7
        }
        // If there is no slash after the prefix, the rest of the string is taken as the host.
        val slash = url.indexOf("/", pos)
        return url.substring(pos, if (slash < 0) url.length else slash)
    }

    fun getAppLabel(context: Context, packageName: String): String? {
        val pm = context.packageManager
        return try {
            val applicationInfo = pm.getApplicationInfo(packageName, 0)
            pm.getApplicationLabel(applicationInfo).toString()
        } catch (ex: PackageManager.NameNotFoundException) {
            // An unknown package yields null instead of an exception.
            null
        }
    }

    fun buildFile(directory: File, alias: String, extension: CertificateFormat): File {
        return File(
            directory, alias + extension.suffix()
        )
    }

    fun ipToInt(ip: String): Int {
        val strings = "\\.".toRegex().split(ip)
        var value = 0
        value = value or (strings[0].toInt() shl 24)
        value = value or ((strings[1].toInt() shl 16))
        value = value or ((strings[2].toInt() shl 8))
        value = value or strings[3].toInt()

        return value
    }
}
