/*
 * Tags each log line with a protocol and remote ip:port prefix and sends it to AppLogger at debug,
 * info, warning, verbose or error level. The secondary constructors convert int addresses and
 * short ports, then the primary constructor builds the prefix once. The companion flag visible is
 * shared by every instance and starts false, so nothing is logged until it is set.
 */
package app.util

import app.detection.DetectionSession
import app.logging.AppLogger
import packet.Protocol

class SessionLogger(protocol: Protocol, ip: String, port: Int) {
    private val prefix = "[${protocol.name}][$ip:$port]"

    constructor(protocol: Protocol, ip: String, port: Short) : this(protocol, ip, NetworkUtils.shortToUnsignedInt(port))
    /**
     * This chains through the String/Short constructor, so the address and the port are both
     * converted before the prefix is built.
     */
    constructor(protocol: Protocol, ip: Int, port: Short) : this(protocol, NetworkUtils.intToIp(ip), port)
    constructor(protocol: Protocol, ip: Int, port: Int) : this(protocol, NetworkUtils.intToIp(ip), port)

    constructor(session: DetectionSession) : this(session.protocol, session.remoteIp, session.remotePort)

    /**
     * String.format runs only when arguments are given, so a message with a literal % and no
     * arguments is returned unchanged rather than being parsed as a format.
     */
    private fun format2(format: String, vararg args: Any?): String {
        return if (args.isNotEmpty()) {
            String.format(format, *args)
        } else {
            // no args: skip formatting entirely
            return format
        }
    }

    fun debug(msg: String) {
        if (visible) AppLogger.logDebug(prefix + msg)
    }


    fun debugFormat(msg: String, vararg args: Any?) {
        val fmt= String.format(msg, *args)
        if (visible) AppLogger.logDebug(prefix + format2(msg, *args))
    }

    fun info(msg: String) {
        if (visible) AppLogger.logInfo(prefix + msg)
    }

    fun error(msg: String, throwable: Throwable) {
        if (visible) AppLogger.logWithThrowable(prefix + msg, throwable)
    }

    fun warn(msg: String) {
        if (visible) AppLogger.logWarning(prefix + msg)
    }

    fun warnFormat(msg: String, vararg args: Any?) {
        if (visible) AppLogger.logWarning(prefix + format2(msg, *args))
    }

    fun trace(msg: String) {
        if (visible) AppLogger.logVerbose(prefix + msg)
    }

    fun traceFormat(msg: String, vararg args: Any?) {
        if (visible)  AppLogger.logVerbose(prefix + format2(msg, *args))
    }

    /**
     * Because visible lives in the companion, a single assignment turns output on or off for all
     * loggers at once.
     */
    companion object {
        /** Global switch for all session log output. */
        var visible = false
    }
}
