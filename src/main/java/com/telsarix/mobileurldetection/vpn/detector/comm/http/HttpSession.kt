package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.comm.http2.Http2Stream

/**
 * What was read of one HTTP message on a connection: request line and headers.
 */
class HttpSession {
    var http2Stream: Http2Stream? = null
    var http2Session: Http2Stream? = null
    var protocol: HttpProtocol? = null
    var isSecure: Boolean = false
    var method: HttpMethod? = null
    var path: String? = null
    var version: Int = 0
    var headers: MutableMap<String, MutableList<String>> = LinkedHashMap()
    var isChunked: Boolean = false

    companion object {
        /**
         * Reads an HTTP/1.x request head ("GET /path HTTP/1.1" and "Name: value" lines); null when
         * text does not start with a request line.
         */
        fun parseRequest(text: String, isSecure: Boolean): HttpSession? {
            val lines = text.split("\r\n")
            val requestLine = lines[0].split(" ")
            if (requestLine.size < 3 || !requestLine[2].startsWith("HTTP/1.")) return null
            val session = HttpSession()
            session.isSecure = isSecure
            session.method = HttpMethod.values().firstOrNull { it.name == requestLine[0] } ?: HttpMethod.UNKNOWN
            session.path = requestLine[1]
            session.protocol = if (requestLine[2] == "HTTP/1.0") HttpProtocol.HTTP_1_0 else HttpProtocol.HTTP_1_1
            session.version = if (session.protocol == HttpProtocol.HTTP_1_0) 10 else 11
            for (line in lines.drop(1)) {
                if (line.isEmpty()) break
                val colon = line.indexOf(':')
                if (colon <= 0) continue
                session.headers.getOrPut(line.substring(0, colon).trim()) { ArrayList() }.add(line.substring(colon + 1).trim())
            }
            session.isChunked = session.headers.entries.any {
                it.key.equals("Transfer-Encoding", true) && it.value.any { v -> v.contains("chunked", true) }
            }
            return session
        }
    }
}
