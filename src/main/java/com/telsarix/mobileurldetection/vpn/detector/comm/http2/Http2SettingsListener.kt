package com.telsarix.mobileurldetection.vpn.detector.comm.http2

/**
 * Callbacks for a received HTTP/2 SETTINGS frame and for its ACK.
 */
interface Http2SettingsListener {
    fun onSettingsAck()

    fun onSettings(http2Settings: Http2Settings)
}
