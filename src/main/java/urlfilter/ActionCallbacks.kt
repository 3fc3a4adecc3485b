package urlfilter

import android.content.Context

/**
 * What can be done about a checked URL: block the browser, close the view, and report the verdict
 * back (result).
 */
class ActionCallbacks(
    val blocker: BrowserBlocker?,
    val closer: Closable?,
    val result: (Context, Packet) -> Unit
)
