package com.telsarix.v3esandroid.webfiltering

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.telsarix.v3osandroid.R
import urlfilter.ActionCallbacks
import urlfilter.Packet

/**
 * Acts on an unsafe URL: sends the browser to the server's page (or closes the view showing it),
 * keeps the verdict, and tells the user with a notification.
 */
object ServerDataReporter {
    private const val CHANNEL_ID = "real_time_service"
    private const val NOTIFICATION_ID = 1106

    fun send(context: Context, url: String, packageName: String, callbacks: ActionCallbacks?, data: WebFilteringServerData) {
        val blocker = callbacks?.blocker
        val redirectUrl = data.redirectUrl
        if (blocker != null && redirectUrl != null) {
            blocker(context, redirectUrl)
        } else {
            callbacks?.closer?.invoke()
        }
        callbacks?.result?.invoke(context, Packet(url, false, data))

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.web_filter_block_title), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle(context.getString(R.string.web_filter_block_title))
            .setContentText(url)
            .setSubText(packageName)
            .setAutoCancel(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }
}
