package app.logging

import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode

/**
 * Every call goes through LoggerProvider.logger with FilteringMode.NONE; when that logger is null
 * the call does nothing and returns null.
 */
object AppLogger {

    // The log functions below write through LoggerProvider, not through this property.
    var logObject: Logger? = null

    fun logDebug(msg: String) = LoggerProvider.logger?.debug(FilteringMode.NONE, msg)

    fun logInfo(msg: String) = LoggerProvider.logger?.info(FilteringMode.NONE, msg)

    fun logVerbose(msg: String) = LoggerProvider.logger?.verbose(FilteringMode.NONE, msg)

    fun logWarning(msg: String) = LoggerProvider.logger?.warning(FilteringMode.NONE, msg)

    fun logWithThrowable(msg: String, throwable: Throwable) =
        LoggerProvider.logger?.log(FilteringMode.NONE, msg, throwable)

    fun logException(throwable: Throwable) =
        LoggerProvider.logger?.exception(FilteringMode.NONE, throwable.message ?: "(none message)", throwable)
}
