/*
 * Receives a stream a filter hands on, and may throw IOException.
 */
package app.filter

import java.io.IOException
import z1.Stream

interface StreamCallback {
    @Throws(IOException::class)
    fun onData(stream: Stream)
}
