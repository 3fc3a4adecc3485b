package app.logging

import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode

/**
 * The log sink a host app hands in through TalvoBexModule.logEvent. The companion logs plain
 * messages through the sink AppLogger holds.
 */
interface Logger {
    fun debug(mode: FilteringMode, msg: String)
    fun info(mode: FilteringMode, msg: String)
    fun verbose(mode: FilteringMode, msg: String)
    fun warning(mode: FilteringMode, msg: String)
    fun log(mode: FilteringMode, msg: String, t: Throwable)
    fun exception(mode: FilteringMode, msg: String, t: Throwable)

    companion object {
        val isLogEnabled: Boolean
            get() = AppLogger.logObject != null

        fun debug(msg: String) {
            AppLogger.logDebug(msg)
        }

        fun info(msg: String) {
            AppLogger.logInfo(msg)
        }

        fun log(msg: String) {
            AppLogger.logVerbose(msg)
        }

        fun error(msg: String) {
            AppLogger.logWarning(msg)
        }
    }
}
