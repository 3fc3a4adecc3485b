/*
 * Expands a URL into wildcard patterns. buildPatterns strips the scheme and one trailing slash,
 * then splits what remains into domain, path and query. It crosses every domain wildcard with
 * every path wildcard, and each domain entry is emitted bare before its path variants.
 */
package app.util

object UrlPatterns {
    /**
     * For example, "a.b.com" gives ["*.com", "*.b.com", "a.b.com"], while a single label such as
     * "localhost" gives just ["localhost"].
     */
    private fun domainWildcards(domain: String): List<String> {

        val parts = domain.split(".")
        val result = ArrayList<String>(parts.size)
        var wildcard = ""

        // The loop stops before the leftmost label, so the full domain is added once,
        // unwildcarded, after it.
        for (i in 0..parts.size - 2) {
            val part = parts[parts.size - i - 1]
            wildcard = if (wildcard == "") {
                part
            } else {
                "$part.$wildcard"
            }
            result.add("*.$wildcard")
        }
        result.add(domain)
        return result
    }

    private fun pathWildcards(path: String?, param: String?): List<String> {
        if (path == null) return ArrayList()


        val parts = path.split("/")
        val result = ArrayList<String>(parts.size * 2 + 1)
        var wildcard = ""
        for (i in parts.indices) {
            val part = parts[i]
            wildcard = if (wildcard == "") {
                part
            } else {
                "$wildcard/$part"
            }
            if (i != parts.size - 1) {
                result.add("$wildcard*")
                result.add("$wildcard/*")
            } else {
                result.add("$wildcard*")
            }
        }

        result.add(path)
        param?.let {
            result.add("$path?$it")
        }

        return result
    }

    private fun stripScheme(url: String): String {
        return when {
            url.startsWith("https://") -> {
                if (url.endsWith("/") && url != "https://") url.substring(8, url.length - 1)
                else url.substring(8)
            }
            url.startsWith("http://") -> {
                if (url.endsWith("/") && url != "http://") url.substring(7, url.length - 1)
                else url.substring(7)
            }
            url.endsWith("/") -> url.substring(0, url.length - 1)
            else -> url
        }
    }

    fun buildPatterns(url: String): List<String> {
        var domain: String
        var path: String? = null
        var param: String? = null

        val working = stripScheme(url)
        val slash = working.indexOf("/")

        // A slash at index 0 is not treated as a separator, so the whole string becomes the
        // domain; a query is recognized only after a slash.
        if (slash > 0) {
            domain = working.substring(0, slash)
            val question = working.indexOf("?", slash + 1)
            if (question > 0) {
                path = working.substring(slash + 1, question)
                param = working.substring(question + 1)
            } else {
                path = working.substring(slash + 1)
            }
        } else {
            domain = working
        }

        val domains = domainWildcards(domain)
        val paths = pathWildcards(path, param)

        val result = ArrayList<String>()

        for (dom in domains) {
            result.add(dom)
            for (p in paths) {
                result.add("$dom/$p")
            }
        }

        return result
    }
}
