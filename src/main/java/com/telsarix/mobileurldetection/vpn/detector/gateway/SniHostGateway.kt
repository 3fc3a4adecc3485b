/*
 * Decides per connection whether traffic passes, by reading the destination host from the first
 * data buffer and then routing each buffer and end signal by the session policy. While the policy
 * is INDETERMINATE, detectHost takes the host from an HTTP Host header or a TLS ClientHello SNI
 * extension and hands it to VpnPolicyApplier. ALLOWED traffic then goes to the inner sniGateway
 * and DISALLOWED traffic goes to the base Gateway. Any other policy drops the call, and two flags
 * stop data after the matching end call.
 */
package com.telsarix.mobileurldetection.vpn.detector.gateway

import android.content.Context
import app.detection.DetectionSession
import app.detection.VpnPolicy
import com.telsarix.mobileurldetection.TalvoBexModule
import packet.Protocol
import talvobex.session.VpnPolicyApplier
import java.nio.ByteBuffer
import java.util.Locale

class SniHostGateway(
    private val context: Context,
    private val session: DetectionSession,
    request: TunnelRequestFlow,
    response: TunnelResponse
): Gateway(session, request, response) {
    /**
     * Delegate built from the module's sniGateway factory with the same session and flows; it
     * receives calls only while the policy is ALLOWED.
     */
    private val gateway = TalvoBexModule.getInstance().vpnModule.detector.gatewayFactory.sniGateway
        .create(session, request, response)

    /**
     * Set on the first onRequestEnd; after that, request buffers are logged and dropped, and
     * repeated end calls return at once.
     */
    private var requestFinished = false

    private var responseFinished = false

    override fun onRequestData(buffer: ByteBuffer) {
        if (requestFinished) {
            session.log("도메인 감지 실패 이유 : Drop a buffer due to request has finished.")
            return
        }
        // Detection runs before routing, so the first buffer is sent according to the policy it
        // has just decided.
        detectHost(buffer)
        when (session.policy) {
            VpnPolicy.ALLOWED -> gateway.onRequestData(buffer)
            VpnPolicy.DISALLOWED -> super.onRequestData(buffer)
            else -> {}
        }
    }

    override fun onRequestEnd() {
        if (requestFinished) return
        session.log("Request 끝")
        requestFinished = true
        when (session.policy) {
            VpnPolicy.ALLOWED -> gateway.onRequestEnd()
            VpnPolicy.DISALLOWED -> super.onRequestEnd()
            else -> {}
        }
    }

    override fun onResponseData(buffer: ByteBuffer) {
        if (responseFinished) {
            session.log("Drop a buffer due to response has finished.")
            return
        }

        detectHost(buffer)
        when (session.policy) {
            VpnPolicy.ALLOWED -> gateway.onResponseData(buffer)
            VpnPolicy.DISALLOWED -> super.onResponseData(buffer)
            else -> {}
        }
    }

    override fun onResponseEnd() {
        if (responseFinished) return
        session.log("Response 끝")
        session.printLog()
        responseFinished = true
        when (session.policy) {
            VpnPolicy.ALLOWED -> gateway.onResponseEnd()
            VpnPolicy.DISALLOWED -> super.onResponseEnd()
            else -> {}
        }
    }

    private fun extractHost(buffer: ByteBuffer): String? {
        // A TLS handshake record starts with 0x16, which matches none of the method letters, so it
        // goes to parseSniHost.
        return if (isHttpRequest(buffer)) {
            parseHttpHost(buffer.array(), buffer.position(), buffer.remaining())
        } else {
            parseSniHost(buffer.array(), buffer.position(), buffer.remaining())
        }
    }

    private fun isHttpRequest(buffer: ByteBuffer): Boolean {
        // Reads by absolute index, so the buffer position stays unchanged for the parser and the
        // delegates.
        val firstByte = buffer.get(buffer.position()).toInt().toChar()
        return (firstByte == 'G' // GET
                || firstByte == 'H' // HEAD
                || firstByte == 'P' // POST, PUT, PATCH
                || firstByte == 'D' // DELETE
                || firstByte == 'O' // OPTIONS
                || firstByte == 'T' // TRACE
                || firstByte == 'C') // CONNECT
    }

    /** Returns the value of the Host header of an HTTP request. */
    private fun parseHttpHost(array: ByteArray, offset: Int, count: Int): String? {
        val headers = String(array, offset, count, Charsets.UTF_8).split("\r\n")
        if (headers.size <= 1) return null
        headers.forEachIndexed { index, s ->
            if (index == 0) return@forEachIndexed
            // A blank line ends the header block, so the body is never searched.
            if (s.isEmpty()) return null
            val nameAndValue = s.split(":")
            if (nameAndValue.size < 2) return null
            val name = nameAndValue[0].trim { it <= ' ' }
            // The value is everything after the first colon, so "Host: example.com:8080" yields
            // "example.com:8080".
            val value = s.substringAfter(":")
                .trim { it <= ' ' }
            if (name.lowercase(Locale.getDefault()) == "host") return value
        }
        return null
    }

    private fun parseSniHost(array: ByteArray, offset: Int, count: Int): String? {
        val limit = offset + count

        // Check for minimum ClientHello size = 43
        if (count <= 43 || array[offset].toInt() != 0x16) {
            session.log("도메인 감지 실패 이유 : Failed to get host from SNI: Bad ssl packet.")
            return null
        }

        // 43 = 5-byte record header + 4-byte handshake header + 2-byte version + 32-byte random,
        // so this points at the session id length.
        var currentOffset = offset + 43

        // Skip session id
        if (currentOffset + 1 > limit) {
            session.log("도메인 감지 실패 이유 : Failed to get host from SNI: No session id.")
            return null
        }

        // Example: a session id length of 32 moves currentOffset from offset+43 to offset+76.
        currentOffset += 1 + array[currentOffset].toInt().and(0xFF)

        // Skip cipher suites
        if (currentOffset + 2 > limit) {
            session.log("도메인 감지 실패 이유 : Failed to get host from SNI: No cipher suites.")
            return null
        }

        // The mask undoes the sign of readUInt16, so a length of 0x8000 skips 32768 bytes.
        currentOffset += 2 + readUInt16(array, currentOffset).toInt().and(0xFFFF)

        // Skip compression methods
        if (currentOffset + 1 > limit) {
            session.log("도메인 감지 실패 이유 : Failed to get host from SNI: No compression method.")
            return null
        }

        currentOffset += 1 + array[currentOffset].toInt().and(0xFF)

        // Check for SNI extension
        if (currentOffset + 2 > limit) {
            session.log("도메인 감지 실패 이유 : Failed to get host from SNI: no extensions.")
            return null
        }

        currentOffset += 2
        if (currentOffset + readUInt16(array, currentOffset - 2).toInt().and(0xFFFF) > limit) {
            session.log("도메인 감지 실패 이유 : Failed to get host from SNI: no sni.")
            return null
        }

        // Parse extensions
        while (currentOffset + 4 <= limit) {
            val typeHigh = array[currentOffset++].toInt().and(0xFF)
            val typeLow = array[currentOffset++].toInt().and(0xFF)
            var length = readUInt16(array, currentOffset).toInt().and(0xFFFF)
            currentOffset += 2

            // Type 0x0000 is server_name, whose data starts with a 2-byte list length, a 1-byte
            // name type and a 2-byte name length; the 5 skipped bytes cover these.
            if (typeHigh == 0x00 && typeLow == 0x00 && length > 5) {
                // Skip server name extension head
                currentOffset += 5
                // With one name, the extension length minus 5 is the host length: "example.com"
                // gives 16 - 5 = 11.
                length -= 5
                return if (currentOffset + length > limit) {
                    null
                } else String(array, currentOffset, length, Charsets.UTF_8)
            } else {
                // Other extensions are skipped by their length, and the loop ends when fewer than
                // 4 header bytes remain.
                currentOffset += length
            }
        }

        session.log("도메인 감지 실패 이유 : Failed to get host from SNI: no host.")
        return null // No SNI found
    }

    private fun readUInt16(array: ByteArray, offset: Int): Short {
        // Big-endian read that returns a signed Short, so callers mask the result with 0xFFFF.
        return ((array[offset].toInt().and(0xFF) shl 8) or (array[offset + 1].toInt().and(0xFF))).toShort()
    }

    private fun detectHost(buffer: ByteBuffer) {
        if (session.policy != VpnPolicy.INDETERMINATE) return
        // An empty buffer leaves the policy INDETERMINATE, so the caller drops it and the next
        // buffer is inspected.
        if (!buffer.hasRemaining()) return
        // Only TCP payloads are parsed; every other protocol is allowed without inspection.
        if (session.protocol != Protocol.TCP) {
            session.policy = VpnPolicy.ALLOWED
            return
        }

        val host = extractHost(buffer)
        if (host == null) {
            session.log("[VpnPolicy.ALLOWED] 도메인 감지 실패")
            session.policy = VpnPolicy.ALLOWED
        } else {
            session.host = host
            // The applier sets the policy from the host; if it stays INDETERMINATE, this buffer is
            // dropped and detection runs again on the next one.
            VpnPolicyApplier.applyPolicy(context, session)
        }
    }
}
