package app.logging

/**
 * File log sink; holds the logger the host app hands in.
 */
object FileLogger {
    var logObject: Logger? = null
}
