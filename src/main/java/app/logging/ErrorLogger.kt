package app.logging

import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode

object ErrorLogger {
    fun error(mode: FilteringMode, msg: String, t: Throwable) {
        AppLogger.logObject?.exception(mode, msg, t)
    }
}
