package urlfilter

/**
 * A URL found by detection; tag carries what is already known about it.
 */
class UrlItem(val url: String, val tag: Any? = null)
