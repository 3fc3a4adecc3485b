package hostcache

import app.util.CertificateHasher
import app.util.UrlPatterns

/**
 * A host with the SHA-256 hex of each of its whitelist patterns, as UrlWhitelist stores them.
 */
class UrlCard(val host: String) {
    val hashedPatterns: List<String> = UrlPatterns.buildPatterns(host).map { CertificateHasher.sha256Hex(it) }
}
