/*
 * Hashes the running app's first signing certificate, or a string, and formats the digest as
 * Base64, plain hex or colon-separated hex. getSignatureHash chooses the package-info flag and the
 * certificate source by SDK level. It then digests with the algorithm that the SignatureType names
 * and formats the result by that type's encoding. Both public methods share toHexString.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import com.telsarix.mobileurldetection.vpn.data.model.DigestEncoding
import com.telsarix.mobileurldetection.vpn.data.model.SignatureType
import java.security.DigestException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object CertificateHasher {
    /**
     * Each byte is masked to 0..255 and padded to two lowercase digits, so bytes 0x0A and 0xFF
     * give "0aff", or "0a:ff" with colons.
     */
    private fun toHexString(
        byteArray: ByteArray,
        withColon: Boolean
    ): String {
        return byteArray.mapIndexed { index, byte ->
            val element = Integer.toHexString(byte.toInt() and 0xFF)
                .padStart(2, '0')

            // The colon is added before every element except the first, so there is no leading or
            // trailing separator.
            if (withColon && index != 0) ":$element"
            else element
        }.joinToString("")
    }

    @SuppressLint("PackageManagerGetSignatures")
    @Throws(PackageManager.NameNotFoundException::class, NoSuchAlgorithmException::class)
    fun getSignatureHash(
        context: Context,
        type: SignatureType
    ): String {
        // NONE returns an empty string without querying the package manager.
        if (type == SignatureType.NONE) return ""

        val sdkVersion = Build.VERSION.SDK_INT
        // 1. Package 정보 획득
        val pkgInfo = if (sdkVersion >= Build.VERSION_CODES.P) {
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNING_CERTIFICATES
            )

        } else {
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
        }
        // 2. 서명키 획득
        val signatures = if (sdkVersion >= Build.VERSION_CODES.P) {
            // From API 28 the certificate history in signingInfo is read, and earlier releases
            // read the signatures array. Each source matches the flag requested in the branch
            // above.
            pkgInfo.signingInfo.signingCertificateHistory
        } else {
            pkgInfo.signatures
        }

        // When no certificates are found, the method falls through and returns an empty string,
        // the same result as NONE.
        if (signatures.isNotEmpty()) {
            val p = signatures[0]
            // Only the certificate at index 0 is hashed. getInstance throws
            // NoSuchAlgorithmException when the named algorithm is unavailable.
            val md = MessageDigest.getInstance(type.digestAlgorithm().algorithmName())
            md.update(p.toByteArray())
            // Each branch calls digest() exactly once, because calling it resets the
            // MessageDigest.
            return when (type.encoding()) {
                DigestEncoding.BASE64 -> Base64.encodeToString(
                    md.digest(),
                    Base64.NO_WRAP
                )
                DigestEncoding.HEX -> toHexString(md.digest(), false)
                DigestEncoding.HEX_COLON -> toHexString(md.digest(), true)
            }
        }

        return ""
    }

    /**
     * The string is encoded with Kotlin's default UTF-8, and the result is 64 lowercase hex
     * characters without colons.
     */
    fun sha256Hex(str: String): String {
        val digest = try {
            val md = MessageDigest.getInstance("SHA-256")
            md.update(str.toByteArray())
            md.digest()
        } catch (e: CloneNotSupportedException) {
            throw DigestException("couldn't make digest of partial content")
        }
        return toHexString(digest, false)
    }
}
