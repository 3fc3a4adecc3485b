/*
 * Views a UDP datagram inside an IP packet buffer, reading and writing ports, length and checksum
 * in place at offset. IpHeader supplies the lengths, addresses and protocol that payload,
 * toByteBuffer and the checksum use, so it must describe the same array. After fields are edited,
 * updateChecksum recomputes the checksum from the current bytes. copy yields a view over an
 * independent array.
 */
package packet

import java.nio.ByteBuffer
import java.util.Locale

class UdpPacket(val ipHeader: IpHeader, packet: ByteArray, offset: Int) : RawPacket(packet, offset) {
    val headerLength: Int
        get() = 8

    var sourcePort: Short
        get() = shortAt(offset + OFFSET_SRC_PORT.toInt())
        set(port) {
            setShort(port, offset + OFFSET_SRC_PORT.toInt())
        }

    var destinationPort: Short
        get() = shortAt(offset + OFFSET_DEST_PORT.toInt())
        set(port) {
            setShort(port, offset + OFFSET_DEST_PORT.toInt())
        }

    /**
     * Masks to read the length as unsigned, so a stored 0xFFFF reads as 65535 rather than -1.
     */
    val totalLength: Int
        get() = 0xFFFF and shortAt(offset + OFFSET_TLEN.toInt()).toInt()

    var crc: Short
        get() = shortAt(offset + OFFSET_CRC.toInt())
        set(value) {
            setShort(value, offset + OFFSET_CRC.toInt())
        }

    fun setTotalLength(len: Short) {
        setShort(len, offset + OFFSET_TLEN.toInt())
    }

    fun toByteBuffer(): ByteBuffer {
        // Wraps the array from index 0 up to the IP header's totalLength, sharing the bytes rather
        // than copying them.
        return ByteBuffer.wrap(packet, 0, ipHeader.totalLength)
    }

    // Copies the whole buffer and re-reads the IP header from its start.
    fun copy(): UdpPacket {
        val c = packet.copyOf(packet.size)
        // The copy parses its IP header from index 0 of the new array while keeping the same UDP
        // offset.
        val ipHeader = IpHeader(c, 0)
        return UdpPacket(ipHeader, c, offset)
    }

    fun payload(): ByteBuffer {
        // Start is counted from index 0 rather than from offset, e.g. a 20-byte IP header gives
        // start 28.
        val start = ipHeader.headerLength + headerLength
        val available = if (start in 0..packet.size) packet.size - start else 0
        // IP data length minus the 8-byte UDP header, clamped to bytes present, e.g. dataLength 30
        // on a 40-byte array with start 28 gives min(22, 12) = 12.
        val len = (ipHeader.dataLength - headerLength).coerceIn(0, available)
        val b = ByteArray(len)
        if (len > 0) {
            System.arraycopy(packet, start, b, 0, len)
        }
        return ByteBuffer.wrap(b)
    }

    override fun toString(): String {
        // Ports are masked to print unsigned, so a stored -1 shows as 65535.
        return String.format(Locale.getDefault(), "%d -> %d", 0xFFFF and sourcePort.toInt(), 0xFFFF and destinationPort.toInt())
    }

    fun updateChecksum() {
        // The field lies within the summed datagram, so it is zeroed first to keep the old
        // checksum out of the sum.
        crc = 0
        crc = checksum
    }

    // One's-complement sum over the pseudo-header fields and the datagram, folded to 16 bits.
    private val checksum: Short
        private get() {
            val l = ipHeader.dataLength
            // The protocol byte is masked to unsigned, and the UDP length l is added both as a
            // pseudo-header term and as the span passed to sumWords.
            var sum = ipHeader.addressSum + (ipHeader.protocol.toInt() and 0xFF) + l + sumWords(offset, l)
            var chk: Long = 0
            // Carries above bit 15 are added back until none remain, e.g. 0x2FFFF becomes 0xFFFF +
            // 2 = 0x10001, then 0x0001 + 1 = 0x0002.
            while ((sum shr 16).also { chk = it } > 0) {
                sum = (sum and 0xFFFF) + chk
            }
            // inv flips every bit and toShort keeps the low 16, giving the one's complement of the
            // folded sum.
            return sum.inv().toShort()
        }

    companion object {
        private const val OFFSET_SRC_PORT: Short = 0
        private const val OFFSET_DEST_PORT: Short = 2
        private const val OFFSET_TLEN: Short = 4
        private const val OFFSET_CRC: Short = 6
    }

}
