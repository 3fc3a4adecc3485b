package urlfilter

/**
 * URLs found in one app (packageName, appName) to be checked, with what to do about them.
 */
class BlockRequest(
    val items: List<UrlItem>,
    val packageName: String,
    val appName: String,
    val callbacks: ActionCallbacks?
)
