/*
 * Finds web URLs and email addresses in message text, masks URLs for display, and builds a
 * ParsedMessage holding the URLs it keeps plus a hash label. maskUrl strips one known scheme and
 * hides the first five characters of what follows, and maskUrlsInMessage applies it to each URL
 * match in a message. extractContacts collects up to 100 URL matches and drops those that look
 * like pieces of a matched email address. It keeps the URLs filterUrlList accepts and labels the
 * result with the hex SHA-1 of the whole message. Both message-level methods are synchronized on
 * the parser instance.
 */
package com.telsarix.msgclient.parser

import android.util.Patterns
import com.telsarix.msgclient.MsgUtil
import com.telsarix.msgclient.security.CipherUtil
import java.net.MalformedURLException
import java.net.URL

class MessageParser {

    fun maskUrl(url: String): String {
        val (scheme, body) = when {
            url.startsWith("http://", true) && url.length > 7 -> "http://" to url.substring(7)
            url.startsWith("https://", true) && url.length > 8 -> "https://" to url.substring(8)
            url.startsWith("ftp://", true) && url.length > 6 -> "ftp://" to url.substring(6)
            url.startsWith("ftps://", true) && url.length > 7 -> "ftps://" to url.substring(7)
            url.startsWith("rtp://", true) && url.length > 6 -> "rtp://" to url.substring(6)
            url.startsWith("rtps://", true) && url.length > 7 -> "rtps://" to url.substring(7)
            url.startsWith("rtsp://", true) && url.length > 7 -> "rtsp://" to url.substring(7)
            url.startsWith("rtsps://", true) && url.length > 8 -> "rtsps://" to url.substring(8)
            else -> "" to url
        }

        return if (body.length > 5) scheme + "*****" + body.substring(5) else "*****"
    }

    /**
     * URLs with no Hangul syllables pass through unchanged. A URL with Hangul is kept only if a
     * host can be parsed from it, and, when that host itself holds Hangul, only if DOMAIN_NAME
     * finds a match in it. Input order and duplicates are kept.
     */
    fun filterUrlList(urlList: List<String>): List<String> {
        val filtered = mutableListOf<String>()
        for (url in urlList) {
            if (!url.contains(Regex("[가-힣]"))) {
                filtered.add(url)
                continue
            }

            val host = try {
                try { URL(url) } catch (e: MalformedURLException) { URL("http://$url") }
            } catch (e: Exception) { null }?.host

            if (host != null) {
                if (host.contains(Regex("[가-힣]"))) {
                    // find() needs only a domain-like substring of the host, not a full match.
                    if (Patterns.DOMAIN_NAME.matcher(host).find()) filtered.add(url)
                } else {
                    filtered.add(url)
                }
            }
        }
        return filtered
    }

    @Synchronized
    fun maskUrlsInMessage(message: String?): String? {
        // Null and empty messages come back unchanged.
        if (message.isNullOrEmpty()) return message

        val matcher = Patterns.WEB_URL.matcher(message)
        var masked: String? = message
        var count = 0

        // The matcher scans the original message, so replacements never shift its search, and at
        // most 100 matches are masked.
        while (count < 100 && matcher.find()) {
            val original = matcher.group()
            val withMask = maskUrl(original)
            // replace changes every occurrence of the matched text in the working copy, not just
            // the one at the match position.
            masked = masked?.replace(original, withMask)
            count++
        }

        return masked
    }

    @Synchronized
    fun extractContacts(message: String?): ParsedMessage {
        val parsed = ParsedMessage()

        // An empty or null message yields a ParsedMessage with its default fields and no label.
        if (message.isNullOrEmpty()) return parsed

        val urlList = mutableListOf<String>()
        val urlMatcher = Patterns.WEB_URL.matcher(message)
        var urlCount = 0

        while (urlCount < 100 && urlMatcher.find()) {
            val url = urlMatcher.group()
            urlList.add(url)
            urlCount++
        }

        val emailMatcher = android.util.Patterns.EMAIL_ADDRESS.matcher(message)

        val emailList = mutableListOf<Pair<String, String>>()
        while (emailMatcher.find()) {
            val email = emailMatcher.group()
            val parts = email.split("@")
            // Only addresses that split into exactly two parts on "@" are kept, as a (local part,
            // domain) pair.
            if (parts.size == 2) emailList.add(Pair(parts[0], parts[1]))
        }

        for (email in emailList) {
            // A URL match ending with an address's local part, or starting with its domain, is
            // treated as a piece of that address. Only the first such URL is removed for each
            // part.
            urlList.find { it.endsWith(email.first) }?.let { urlList.remove(it) }
            urlList.find { it.startsWith(email.second) }?.let { urlList.remove(it) }
        }

        // When every URL was removed, items keeps its default value and filterUrlList is not
        // called.
        if (urlList.isNotEmpty()) parsed.items = filterUrlList(urlList)

        try {
            // Hashing failure is ignored, so the label stays null.
            parsed.label = MsgUtil.toHexString(CipherUtil.sha1(message!!))
        } catch (_: Exception) {}

        return parsed
    }
}
