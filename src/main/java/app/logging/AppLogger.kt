package app.logging

import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode

/**
 * Every call goes through logObject with FilteringMode.NONE; when that logger is null the call does
 * nothing and returns null.
 */
object AppLogger {

    var logObject: Logger? = null

    fun logDebug(msg: String) = logObject?.debug(FilteringMode.NONE, msg)

    fun logInfo(msg: String) = logObject?.info(FilteringMode.NONE, msg)

    fun logVerbose(msg: String) = logObject?.verbose(FilteringMode.NONE, msg)

    fun logWarning(msg: String) = logObject?.warning(FilteringMode.NONE, msg)

    fun logWithThrowable(msg: String, throwable: Throwable) =
        logObject?.log(FilteringMode.NONE, msg, throwable)

    fun logException(throwable: Throwable) =
        logObject?.exception(FilteringMode.NONE, throwable.message ?: "(none message)", throwable)
}
