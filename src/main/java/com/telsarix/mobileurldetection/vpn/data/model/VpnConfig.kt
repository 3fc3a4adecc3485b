package com.telsarix.mobileurldetection.vpn.data.model

import android.app.Notification
import android.content.Context

/**
 * The app's settings for the VPN service: the apps it leaves out (packageFilter), and its
 * foreground notification.
 */
class VpnConfig private constructor(
    val packageFilter: List<String>,
    val notificationHelper: NotificationHelper,
    val notification: NotificationConfig,
    val notificationId: Int
) {
    /** The notification the VPN service runs in the foreground with. */
    fun buildNotification(context: Context): Notification =
        Notification.Builder(context, notification.channelId)
            .setSmallIcon(android.R.drawable.ic_lock_lock)
            .setOngoing(true)
            .build()

    class Builder {
        private var packageFilter: List<String> = emptyList()
        private var notificationHelper: NotificationHelper? = null
        private var notificationConfig: NotificationConfig? = null
        private var notificationId = 0

        fun setPackageFilter(packageFilter: List<String>) = apply { this.packageFilter = packageFilter }

        fun setNotificationHelper(helper: NotificationHelper) = apply { notificationHelper = helper }

        fun setNotificationConfig(config: NotificationConfig) = apply { notificationConfig = config }

        fun setNotificationId(id: Int) = apply { notificationId = id }

        fun build() = VpnConfig(packageFilter, notificationHelper!!, notificationConfig!!, notificationId)
    }
}
