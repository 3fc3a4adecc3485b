/*
 * Collects byte buffers and joins their unread bytes, followed by one more buffer's, into a single
 * new buffer. Callers append pieces and then call merge, which empties the held list after
 * copying.
 */
package com.telsarix.mobileurldetection.vpn.detector.comm.http

import java.nio.ByteBuffer

class BufferMerger {

    /**
     * Merge copies these in the order they were appended.
     */
    private val bufferList: MutableList<ByteBuffer> = ArrayList()

    fun append(buffer: ByteBuffer) {
        bufferList.add(buffer)
    }

    fun clear() {
        bufferList.clear()
    }

    fun merge(anotherBuffer: ByteBuffer): ByteBuffer {
        return concatenate(bufferList, anotherBuffer)
    }

    companion object {
        /**
         * Only the bytes from position to limit are copied, and the source positions stay
         * unchanged. For example, held buffers with 3 and 5 bytes plus an argument with 4 give a
         * 12-byte buffer at position 0. With nothing held, the argument itself is returned.
         */
        private fun concatenate(remainBuffers: MutableList<ByteBuffer>, anotherBuffer: ByteBuffer): ByteBuffer {
            if (remainBuffers.isNotEmpty()) {
                var length = 0
                var bufferIndex = 0
                for (savedBuffer in remainBuffers) {
                    length += savedBuffer.remaining()
                }

                val mergedContent = ByteArray(length + anotherBuffer.remaining())

                for (savedBuffer in remainBuffers) {
                    System.arraycopy(
                        savedBuffer.array(),
                        savedBuffer.position(),
                        mergedContent,
                        bufferIndex,
                        savedBuffer.remaining()
                    )
                    bufferIndex += savedBuffer.remaining()
                }
                System.arraycopy(anotherBuffer.array(), anotherBuffer.position(), mergedContent, bufferIndex, anotherBuffer.remaining())

                remainBuffers.clear()
                return ByteBuffer.wrap(mergedContent)
            }
            return anotherBuffer
        }
    }
}
