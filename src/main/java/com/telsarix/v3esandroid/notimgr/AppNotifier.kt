/*
 * Posts, updates and cancels this app's notifications from one application context. Scan results,
 * update messages and threat alerts go through NotificationSender as a text id, a message and a
 * threat flag. Progress goes to ProgressNotifier, and on/off switches go to NotificationPolicy.
 * Account notices and the update recommendation are built here and posted straight to
 * NotificationManager under a text tag with the shared number 1105, so only the tag tells them
 * apart and each cancel must pass the same pair. The context is the only state the class holds.
 */
package com.telsarix.v3esandroid.notimgr

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.telsarix.v3esandroid.auth.AuthManager
import com.telsarix.v3esandroid.cardmgr.CardManager
import com.telsarix.v3esandroid.main.AppConstants
import com.telsarix.v3esandroid.settingmgr.SettingManager
import com.telsarix.v3osandroid.R
import android.util.Log
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class AppNotifier(var mCtx: Context) {

    /**
     * Swaps in the application context, which lives as long as the process, so a notifier built
     * from an activity does not keep that activity alive through timers or the singletons it
     * calls.
     */
    init {
        requireNotNull(mCtx)
        this.mCtx = mCtx.getApplicationContext()
    }

    fun notifyRequest(reqId: Int) {
        ProgressNotifier.getInstance().showRequest(this.mCtx, reqId)
    }

    /**
     * NotificationManager matches on both tag and number, so this removes only the entry posted
     * under "update" with 1105.
     */
    fun cancelUpdate() {
        (this.mCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(
            "update",
            1105
        )
    }

    /**
     * These two tags are the ones showNotification posts with 1105, so both account notices go
     * away whichever one is showing.
     */
    fun cancelAccountNotices() {
        val notificationManager =
            mCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel("using_free_version_now", 1105)
        notificationManager.cancel("unregisted_device", 1105)
    }

    /**
     * Clears the policy state first, then removes each known tag one by one, because no single
     * call here covers every tag that shares the number 1105.
     */
    fun cancelAll() {
        NotificationPolicy.getInstance().cancelAll(this.mCtx)
        val notificationManager =
            mCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(
            "validate",
            1105
        )
        notificationManager.cancel(
            "apk.installer",
            1105
        )
        notificationManager.cancel(
            "url.scan",
            1105
        )
        notificationManager.cancel(
            "recommend.update",
            1105
        )
        notificationManager.cancel("notice", 1105)
        notificationManager.cancel("url.scan", 1105)
        notificationManager.cancel("using_free_version_now", 1105)
        notificationManager.cancel("unregisted_device", 1105)
    }

    fun clearPending(id: Int) {
        NotificationPolicy.getInstance().cancel(id)
    }

    /**
     * Only request ids 0, 4 and 11 get a message; a detection outranks a cancel. For example,
     * reqId 4 with detected false and cancel true shows MAIN_STOP_TTL01 without the threat flag.
     */
    fun showRequestNotification(reqId: Int, detected: Boolean, cancel: Boolean) {
        // Clears the running progress notification before the result is posted.
        ProgressNotifier.getInstance().cancelProgress(this.mCtx)
        var showAsThreat = true
        var message: String?
        when (reqId) {
            0, 4, 11 -> {
                if (detected) {
                    message = mCtx.getString(R.string.SCAN_NOTI_TXT041)
                } else {
                    message = if (cancel) {
                        mCtx.getString(R.string.MAIN_STOP_TTL01)
                    } else {
                        mCtx.getString(R.string.SCAN_NOTI_TXT031)
                    }
                    showAsThreat = false
                }
            }
            else -> {
                // Any other id is logged and still handed to the sender, with a null message and
                // no threat flag.
                Log.w("AppNotifier", String.format(
                        Locale.getDefault(),
                        "invalid request id : %d",
                        reqId
                    ))
                message = null
                showAsThreat = false
            }
        }
        // The sender id comes from the request id through NotificationTypeMapper, not from a fixed
        // tag.
        NotificationSender().show(
            mCtx,
            NotificationTypeMapper.getNotiId(reqId),
            message,
            showAsThreat
        )
    }

    /**
     * With noti true the switch goes to the policy with the context; otherwise it only flips group
     * 3. The other setters use group 0 for realtime, 1 for notices and 2 for scans.
     */
    fun setNotifyEnabled(enabled: Boolean, noti: Boolean) {
        if (noti) {
            NotificationPolicy.getInstance().setNotifyEnabled(mCtx, enabled)
        } else {
            NotificationPolicy.getInstance().setGroupEnabled(3, enabled)
        }
    }

    fun setNotifyWhenDetected(notifyWhenDetected: Boolean) {
        if (notifyWhenDetected) {
            NotificationPolicy.getInstance().enableDetectionNotify(this.mCtx)
        } else {
            NotificationPolicy.getInstance().disableDetectionNotify(this.mCtx)
        }
    }

    fun setNoticeEnabled(enabled: Boolean, noti: Boolean) {
        if (noti) {
            NotificationPolicy.getInstance().setNoticeEnabled(mCtx, enabled)
        } else {
            NotificationPolicy.getInstance().setGroupEnabled(1, enabled)
        }
    }

    /**
     * The target is both the notification id and the name in the message. A detection is always
     * posted as a threat. A clean result is posted only while "preference_preinstall_noti" is on,
     * which counts as on when it was never saved.
     */
    fun showAppDetected(target: String?, detected: Boolean) {
        requireNotNull(target)
        if (detected) {
            NotificationSender().show(
                this.mCtx,
                target, mCtx.getString(R.string.SCAN_NOTI_TXT041), true
            )
        } else if (SettingManager(mCtx).getBoolean(
                "preference_preinstall_noti",
                true
            )
        ) {
            NotificationSender().show(
                this.mCtx,
                target, String.format(mCtx.getString(R.string.SCAN_NOTI_TXT032), target), false
            )
        }
    }

    fun setScanNotify(enabled: Boolean, noti: Boolean) {
        if (noti) {
            NotificationPolicy.getInstance().setScanNotify(mCtx, enabled)
        } else {
            NotificationPolicy.getInstance().setGroupEnabled(2, enabled)
        }
    }

    fun showThreatsDetected() {
        NotificationSender().show(
            this.mCtx,
            "threats.detected",
            mCtx.getString(R.string.SCAN_NOTI_TXT041),
            true
        )
    }

    fun setRealtimeNotify(enabled: Boolean, noti: Boolean) {
        if (noti) {
            NotificationPolicy.getInstance().setRealtimeNotify(mCtx, enabled)
        } else {
            NotificationPolicy.getInstance().setGroupEnabled(0, enabled)
        }
    }

    fun showUnregisteredDevice() {
        showNotification(
            "unregisted_device",
            mCtx.getString(R.string.PREM_NOTI_DES03)
        )
    }

    /**
     * All posts from here use the "etc" channel and the number 1105, so a second post with the
     * same tag replaces the first. The request code is the current time cut to an Int, so each
     * post gets its own launcher PendingIntent.
     */
    private fun showNotification(id: String, content: String) {
        val manager =
            this.mCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = NotificationCompat.Builder(mCtx, "etc")
        builder.setContentTitle(mCtx.getString(R.string.COM_PRODUCT_SHORT_NAME))
        builder.setContentText(content)
        builder.setSmallIcon(R.drawable.v3_icon_notification)
        builder.setContentIntent(
            AppConstants.createLauncherPendingIntent(
                this.mCtx, System.currentTimeMillis().toInt(),
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        )
        builder.setAutoCancel(true)
        // A pattern of zero delay and zero length, so no actual vibration.
        builder.setVibrate(longArrayOf(0, 0))
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        manager.notify(id, 1105, builder.build())
    }

    fun showUpdateCanceled() {
        NotificationSender().show(
            this.mCtx,
            "update",
            mCtx.getString(R.string.MAIN_UPDA_CANC_TOAST04),
            false
        )
    }

    fun showUpdateStart() {
        val message = mCtx.getString(R.string.UPDATE_NOTI_DES021)
        // The message text doubles as the id.
        NotificationSender().show(mCtx, message, message, false)
    }

    fun showDelayedUpdate(reqId: Int) {
        showUpdateStart()
        // 2000 ms later, on the timer's own thread, posts the done text with that text as its id.
        // Unless the two strings are equal, it shows next to the start message rather than
        // replacing it.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                val message = mCtx.getString(R.string.UPDATE_NOTI_DES022)
                NotificationSender().show(mCtx, message, message, false)
            }
        }, 2000)
    }

    fun showUpdateDone() {
        NotificationSender().show(
            this.mCtx,
            "update",
            mCtx.getString(R.string.UPDATE_NOTI_DES022),
            false
        )
    }

    fun showUpdateFailed() {
        NotificationSender().show(
            this.mCtx,
            "update",
            mCtx.getString(R.string.UPDATE_TXT_FAILED),
            false
        )
    }

    fun showUpdateAvailable() {
        NotificationSender().show(
            this.mCtx,
            "update",
            mCtx.getString(R.string.UPDATE_NOTI_DES01),
            false
        )
    }

    fun showRecommendUpdate() {
        val short_name = mCtx.getString(R.string.COM_PRODUCT_SHORT_NAME)
        // Number of whole intervals elapsed since the last update
        val days =
            (System.currentTimeMillis() - SettingManager(mCtx).getLong(
                "lastupdate",
                0L
            )) / AppConstants.ONE_DAY_MILLIS
        // The day count uses integer division, so 9.5 days gives 9 and shows "9", while 6.9 days
        // gives 6 and shows nothing. With no "lastupdate" saved, the base is 0 and the count is
        // days since the epoch.
        if (days >= 7) {
            val builder = NotificationCompat.Builder(this.mCtx, "etc")
            val message = String.format(
                mCtx.getString(R.string.UPDATE_NOTI_DES011),
                days.toInt()
            )
            // The fixed request code with FLAG_UPDATE_CURRENT reuses one broadcast for every post.
            // It tells NotificationIgnoreReceiver that the id is "recommend.update".
            val laterIntent = PendingIntent.getBroadcast(
                this.mCtx, 6654344,
                Intent(
                    this.mCtx, NotificationIgnoreReceiver::class.java
                ).putExtra("noti.id", "recommend.update"), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // Opens the launcher with "from" set to 9. The same intent serves the Update button
            // and a tap on the body.
            val updateIntent = AppConstants.createLauncherPendingIntentWithExtra(
                this.mCtx,
                "from",
                9,
                6656346,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
            builder.addAction(
                R.drawable.btn_noti_cancel,
                this.mCtx.getString(R.string.COM_BTN_LATER),
                laterIntent
            ).addAction(
                R.drawable.btn_noti_up,
                this.mCtx.getString(R.string.COM_BTN_UPDATE),
                updateIntent
            ).setContentIntent(
                updateIntent
            ).setAutoCancel(true).setContentText(
                message
            ).setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(short_name).bigText(message))
            // Sets the collapsed title; the big-text style above gives the expanded one.
            builder.setContentTitle(short_name)
            builder.setSmallIcon(R.drawable.v3_icon_notification)
            builder.setVibrate(longArrayOf(0, 0))
            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
            (this.mCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(
                "recommend.update",
                1105,
                builder.build()
            )
        }
    }

    fun showUpdateReminder() {
        NotificationSender().show(
            this.mCtx,
            "update",
            mCtx.getString(R.string.UPDATE_NOTI_DES02),
            false
        )
    }

    fun showFreeVersionNotice() {
        showNotification(
            "using_free_version_now",
            mCtx.getString(R.string.PREM_NOTI_DES02)
        )
    }

    fun startProgress(reqId: Int, progressMax: Int) {
        // A zero or negative maximum throws IllegalArgumentException before anything is shown.
        require(progressMax > 0)
        // An unknown request id is only logged here; progress still starts for it.
        if (reqId != 0 && reqId != 4 && reqId != 11) {
            Log.w("AppNotifier", String.format(
                    Locale.getDefault(),
                    "invalid request id : %d",
                    reqId
                ))
        }
        ProgressNotifier.getInstance().startProgress(mCtx, reqId, progressMax)
    }

    fun updateProgress(progress: Int) {
        ProgressNotifier.getInstance().updateProgress(mCtx, progress)
    }

    fun dismissNotice() {
        (mCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel("notice", 1105)
    }

    /**
     * Brings the message notifications up to date with the account state after the status
     * notification was refreshed: the free-version notice shows only while the licence is not
     * premium.
     */
    fun refresh() {
        // Worked cases: activated with code 52 clears the notices, activated with any other code
        // shows the free-version notice, and not activated clears them.
        if (AuthManager.isActivated(mCtx) && AuthManager.getAuthCode(mCtx) != 52) {
            showFreeVersionNotice()
        } else {
            cancelAccountNotices()
        }
    }

    /** Tells of threats still on the device (request 10 of the status service). */
    fun showAlertNotification() {
        // Card type 100 is checked for at least one loaded card; with none, nothing is posted or
        // cancelled.
        if (CardManager.loadCardsByType(100).isNotEmpty()) {
            showThreatsDetected()
        }
    }

    /** Posts the status line as a message (request 7 of the status service). */
    fun showStatusNotification() {
        NotificationSender().show(mCtx, "validate", mCtx.getString(R.string.SET_ICON_NOTI_DES01), false)
    }
}
