/*
 * Request view that combines a raw connection request with parsed HTTP data from an HttpSession.
 * Addresses, ports, transport protocol, session and writes come straight from the raw request,
 * while method, path, headers, protocol, version and security come from the HttpSession. An
 * optional HttpId overrides the host and id reported by the raw request.
 */
package com.telsarix.mobileurldetection.vpn.detector.comm.http

import app.detection.DetectionSession
import app.logging.Logger
import com.telsarix.mobileurldetection.vpn.detector.comm.http2.Http2Stream
import com.telsarix.mobileurldetection.vpn.detector.gateway.AbstractRequest
import com.telsarix.mobileurldetection.vpn.detector.gateway.RawRequest
import packet.Protocol
import java.nio.ByteBuffer

open class HttpRequest : AbstractRequest {

    private val httpSession: HttpSession

    private val request: RawRequest

    private val httpId: HttpId?

    constructor(request: RawRequest, session: HttpSession) {
        this.request = request
        this.httpSession = session
        // There is no HttpId here, so getHost and getId fall back to the raw request.
        this.httpId = null
    }

    constructor(request: RawRequest, httpId: HttpId?, httpSession: HttpSession) {
        this.request = request
        this.httpSession = httpSession
        this.httpId = httpId
    }

    override val session: DetectionSession?
        get() = request.session

    override fun getSourceAddress(): String {
        return request.getSourceAddress()
    }

    override fun getDomain(): String {
        return request.getDomain()
    }

    override fun getHost(): String {
        // Prefers the HttpId host and falls back to the raw request's host when httpId or its host
        // is null.
        return httpId?.host ?: request.getHost()
    }

    override fun getDestinationAddress(): String {
        return request.getDestinationAddress()
    }

    override fun getSourcePort(): Int {
        return request.getSourcePort()
    }

    override fun write(buffer: ByteBuffer) {
        return request.write(buffer)
    }

    override fun getTransportProtocol(): Protocol {
        return request.getTransportProtocol()
    }

    override fun getId(): Long {
        // Same fallback as getHost: the raw request id is used when no HttpId id is present.
        return httpId?.id ?: request.getId()
    }

    override fun getDestinationPort(): Int {
        return request.getDestinationPort()
    }

    fun getHttp2Stream(): Http2Stream? {
        return httpSession.http2Stream
    }

    fun getHttpSession(): HttpSession {
        return httpSession
    }

    fun getProtocol(): HttpProtocol {
        val value: HttpProtocol? = httpSession.protocol

        // A missing protocol is logged and reported as UNKNOWN instead of throwing.
        if (value == null) {
            Logger.error("HttpRequest.protocol is null")
            return HttpProtocol.UNKNOWN
        }

        return value
    }

    fun isSecure(): Boolean {
        return httpSession.isSecure
    }

    fun getMethod(): HttpMethod {
        val value: HttpMethod? = httpSession.method

        if (value == null) {
            Logger.error("HttpRequest.method is null")
            return HttpMethod.UNKNOWN
        }

        return value
    }

    fun getPath(): String {
        val value: String? = httpSession.path

        // An unset path is logged and yields an empty string, so getUrl ends right after the host.
        if (value == null) {
            Logger.error("HttpRequest.path is null")
            return ""
        }

        return value
    }

    fun getHttp2Session(): Http2Stream? {
        return httpSession.http2Session
    }

    fun getVersion(): Int {
        return httpSession.version
    }

    fun getHeaderValues(name: String): List<String> {
        // Throws NullPointerException when the map has no entry for name, because the lookup
        // result is forced non-null.
        return getHeaders()[name]!!
    }

    fun getHeaders(): MutableMap<String, MutableList<String>> {
        return httpSession.headers
    }

    fun isChunked(): Boolean {
        return httpSession.isChunked
    }

    fun getHttpId(): HttpId? {
        return httpId
    }

    fun getHttpIdNumber(): Int {
        // Yields -1 when no HttpId number is available.
        return httpId?.number ?: -1
    }

    fun getUrl(): String {
        return ((if (isSecure()) "https" else "http") + "://") + getHost() + getPath()
    }
}
