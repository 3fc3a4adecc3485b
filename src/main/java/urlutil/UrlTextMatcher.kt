package urlutil

import android.util.Patterns

/**
 * Tells whether text shown in a browser is a URL, and takes the URL out of it.
 */
object UrlTextMatcher {
    fun isUrl(text: String?): Boolean {
        if (text.isNullOrBlank()) return false
        return Patterns.WEB_URL.matcher(text.trim()).find()
    }

    fun extractUrl(text: String): String {
        val matcher = Patterns.WEB_URL.matcher(text.trim())
        return if (matcher.find()) matcher.group() else text.trim()
    }
}
