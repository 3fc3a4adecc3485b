package urlfilter

/**
 * A URL with its verdict: isSafe from the check, detail what the check returned for it.
 */
data class Packet(val url: String, val isSafe: Boolean, val detail: Any?) {
    val host: String
        get() = url
    var ip: String? = null
    val safeFlag: Boolean
        get() = isSafe
}
