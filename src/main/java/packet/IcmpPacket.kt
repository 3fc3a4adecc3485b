/*
 * Views an ICMP message in place inside a byte array starting at offset, reading type, code and
 * checksum through RawPacket's big-endian accessors. The checksummed length comes from the paired
 * IpHeader's dataLength, so that header must describe the same buffer.
 */
package packet

class IcmpPacket(val ipHeader: IpHeader, packet: ByteArray, offset: Int) : RawPacket(packet, offset) {
    fun updateChecksum() {
        // The checksum field lies inside the summed range, so it is zeroed first to keep the old
        // value out of the new sum.
        crc = 0
        crc = checksum
    }

    // One's-complement sum over the ICMP message, folded to 16 bits (ICMPv4 has no pseudo-header).
    private val checksum: Short
        private get() {
            val l = ipHeader.dataLength
            var sum = sumWords(offset, l)
            var chk: Long = 0
            while ((sum shr 16).also { chk = it } > 0) {
                sum = (sum and 0xFFFF) + chk
            }
            return sum.inv().toShort()
        }

    val type: Byte
        get() = byteAt(offset + OFFSET_TYPE.toInt())

    val code: Byte
        get() = byteAt(offset + OFFSET_CODE.toInt())

    var crc: Short
        get() = shortAt(offset + OFFSET_CRC.toInt())
        set(value) {
            setShort(value, offset + OFFSET_CRC.toInt())
        }

    companion object {
        private const val OFFSET_TYPE: Short = 0
        private const val OFFSET_CODE: Short = 1
        private const val OFFSET_CRC: Short = 2
    }

}
