package app.logging

/**
 * Console log sink; holds the logger the host app hands in.
 */
object ConsoleLogger {
    var logObject: Logger? = null
}
