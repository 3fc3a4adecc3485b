package z1

import java.nio.ByteBuffer

/**
 * A piece of an HTTP message (headers or body) that a filter hands on.
 */
interface Stream {
    val buffer: ByteBuffer
}
