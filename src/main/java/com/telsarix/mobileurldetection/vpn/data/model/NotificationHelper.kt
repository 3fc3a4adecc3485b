package com.telsarix.mobileurldetection.vpn.data.model

import android.content.Context

/**
 * Supplied by the app: shows its notification (and makes its channel) for channelId.
 */
interface NotificationHelper {
    fun show(context: Context, channelId: String)
}
