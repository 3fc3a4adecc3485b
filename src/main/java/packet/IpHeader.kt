package packet

/**
 * IPv4 header at offset of packet.
 */
class IpHeader(packet: ByteArray, offset: Int) : RawPacket(packet, offset) {
    val headerLength: Int
        get() = (byteAt(offset).toInt() and 0x0F) * 4

    val totalLength: Int
        get() = 0xFFFF and shortAt(offset + OFFSET_TLEN).toInt()

    /** Length of what follows the IP header. */
    val dataLength: Int
        get() = totalLength - headerLength

    val protocol: Byte
        get() = byteAt(offset + OFFSET_PROTOCOL)

    val destinationIp: Int
        get() = intAt(offset + OFFSET_DEST_IP)

    /** Sum of the 16-bit words of both addresses, for the pseudo-header checksum. */
    val addressSum: Long
        get() = sumWords(offset + OFFSET_SRC_IP, 8)

    companion object {
        private const val OFFSET_TLEN = 2
        private const val OFFSET_PROTOCOL = 9
        private const val OFFSET_SRC_IP = 12
        private const val OFFSET_DEST_IP = 16
    }
}
