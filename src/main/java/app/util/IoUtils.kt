/*
 * Wraps close and exists so that failures are logged through AppLogger rather than thrown;
 * closeQuietly catches only IOException, while existsSafely catches any Exception and reports
 * false.
 */
package app.util

import app.logging.AppLogger
import java.io.Closeable
import java.io.File
import java.io.IOException

/**
 * Closes a [Closeable] quietly, logging any failure instead of throwing.
 */

internal fun Closeable.closeQuietly() {
    try {
        close()
    } catch (ioe: IOException) {
        AppLogger.logWithThrowable("Closable close failed", ioe)
    }
}

internal fun File.existsSafely(): Boolean {
    return try {
        exists()
    } catch (e: Exception) {
        AppLogger.logWithThrowable("File close failed", e)
        false
    }
}
