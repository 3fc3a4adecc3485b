package com.telsarix.mobileurldetection.vpn.data.model

/**
 * The VPN's foreground notification: its channel and log level.
 */
class NotificationConfig(val channelId: String, val logLevel: Int)
