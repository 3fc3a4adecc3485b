package com.telsarix.v3esandroid.webfiltering

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.telsarix.mobileurldetection.TalvoBexModule
import com.telsarix.v3esandroid.permission.PermissionChecker
import com.telsarix.v3esandroid.permission.PermissionType

/**
 * Strict filtering's guard: while the accessibility permission is off, asks the user every minute
 * to turn it back on.
 */
object ServiceWatchdog {
    private const val INTERVAL_MS = 60_000L
    private val handler = Handler(Looper.getMainLooper())
    private var task: Runnable? = null

    /** Stops the watch once the permission is back, starts it while it is missing. */
    fun check(context: Context) {
        if (PermissionChecker.isGranted(context, PermissionType.ACCESSIBILITY)) release() else start(context)
    }

    fun start(context: Context) {
        if (task != null) return
        val appContext = context.applicationContext
        val runnable = object : Runnable {
            override fun run() {
                if (PermissionChecker.isGranted(appContext, PermissionType.ACCESSIBILITY)) {
                    release()
                    return
                }
                TalvoBexModule.getInstance().accessibilityModule.permissionOptions().openAccessibilitySettings(appContext)
                handler.postDelayed(this, INTERVAL_MS)
            }
        }
        task = runnable
        handler.postDelayed(runnable, INTERVAL_MS)
    }

    fun release(context: Context? = null) {
        task?.let { handler.removeCallbacks(it) }
        task = null
    }
}
