package urlfilter

import android.content.Context

/** Sends the browser away from a blocked page: (context, redirect url). */
typealias BrowserBlocker = (Context, String) -> Unit

/** Closes the page or popup that showed a blocked URL. */
typealias Closable = () -> Unit
