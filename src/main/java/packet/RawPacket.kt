/*
 * Base for packet views over a mutable byte array, addressing every field by absolute index in
 * big-endian (network) order. sumWords gives the unfolded word sum that subclasses fold into
 * Internet checksums. Field readers and writers rely on array indexing for bounds; only sumWords
 * clamps its range.
 */
package packet

abstract class RawPacket(var packet: ByteArray, var offset: Int) {

    // Sums big-endian 16-bit words; a trailing odd byte counts as the high byte of a word.
    fun sumWords(offset: Int, len: Int): Long {
        var offset = offset
        // Clamps len to the bytes left after offset and treats an out-of-range start as zero
        // length, e.g. offset 10 and len 8 on a 14-byte array sums only 4 bytes.
        var len = if (offset in 0..packet.size) minOf(len, packet.size - offset) else 0
        var sum: Long = 0
        while (len > 1) {
            sum += (0xFFFF and shortAt(offset).toInt()).toLong()
            offset += 2
            len -= 2
        }
        if (len > 0) {
            // The lone last byte is padded with a zero low byte, e.g. 0xAB adds 0xAB00.
            sum += packet.get(offset).toInt() and 0xFF shl 8
        }
        return sum
    }

    fun byteAt(offset: Int): Byte {
        return packet.get(offset)
    }

    fun intAt(offset: Int): Int {
        return 0xFF and packet.get(offset).toInt() shl 24 or
                (0xFF and packet.get(offset + 1).toInt() shl 16) or
                (0xFF and packet.get(offset + 2).toInt() shl 8) or
                (0xFF and packet.get(offset + 3).toInt())
    }

    fun shortAt(offset: Int): Short {
        return (0xFF and packet.get(offset).toInt() shl 8 or (0xFF and packet.get(offset + 1).toInt())).toShort()
    }

    fun setByte(value: Byte, offset: Int) {
        packet.set(offset, value)
    }

    fun setInt(value: Int, offset: Int) {
        // Writes the high byte first; toByte keeps only the low 8 bits of each shifted value.
        packet.set(offset, (value shr 24).toByte())
        packet.set(offset + 1, (value shr 16).toByte())
        packet.set(offset + 2, (value shr 8).toByte())
        packet.set(offset + 3, value.toByte())
    }

    fun setShort(value: Short, offset: Int) {
        packet.set(offset, (value.toInt() shr 8).toByte())
        packet.set(offset + 1, value.toByte())
    }
}
