/*
 * Runs the logic behind a VpnService as one shared object. The host service first calls attach
 * with itself and its startForeground, stopForeground and stopSelf callbacks, then forwards
 * onStartCommand and onDestroy here. A Start command keeps at most one VpnThread running on the
 * detector's settings and puts the service in the foreground with the configured notification. A
 * Stop command interrupts that thread, leaves the foreground and stops the service. Broadcasts
 * sent only to the app's own package report a system restart, a crashed thread, or a stop the app
 * did not ask for.
 */
package com.telsarix.mobileurldetection.vpn

import android.annotation.SuppressLint
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.net.VpnService
import app.logging.AppLogger
import com.telsarix.mobileurldetection.TalvoBexModule
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.mobileurldetection.vpn.data.model.VpnConfig
import com.telsarix.mobileurldetection.vpn.detector.VpnProbe
import com.telsarix.mobileurldetection.vpn.detector.VpnThread
import com.telsarix.mobileurldetection.vpn.detector.ssl.SslInterceptor

class VpnDetectionService {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: VpnDetectionService? = null
        private var lockObject = Any()
        fun getInstance(): VpnDetectionService {
            if (instance == null) {
                synchronized(lockObject) {
                    if (instance == null) {
                        instance = VpnDetectionService()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Set only by attach and never cleared. onDestroy needs it to send the stop broadcast.
     */
    private var vpnService: VpnService? = null
    private var vpnThread: VpnThread? = null
    // Set by the Stop command: a service the app stopped itself is not reported as stopped.
    private var stopRequested = false

    /**
     * Passed as-is to the stopForeground callback on Stop. The value for destroy is held
     * separately.
     */
    var removeNotificationWhenStopForegroundWithStopCommand: Boolean = true
    var removeNotificationWhenStopForegroundWithDestroy: Boolean = true

    /**
     * These no-op defaults let commands that arrive before attach run without calling into any
     * service.
     */
    private var startForegroundCallback: (Int, Notification?) -> Unit = { _, _ -> }
    private var stopForegroundCallback: (Boolean) -> Unit = {}
    private var stopSelfCallback: () -> Unit = {}

    var commandActionStart: String = "com.telsarix.mobileurldetection.action.Start"
    var commandActionStop: String = "com.telsarix.mobileurldetection.action.Stop"

    /** Broadcast to the app when the service stops, is restarted by the system, or its thread dies. */
    var statusActionStopped: String = "STATUS_STOPPED"
    var statusActionRestart: String = "com.telsarix.mobileurldetection.action.Restart"
    var statusActionCrashed: String = "com.telsarix.mobileurldetection.action.Crashed"

    private fun sendStatus(context: Context, action: String) {
        // setPackage limits the broadcast to receivers in this app.
        context.sendBroadcast(Intent(action).setPackage(context.packageName))
    }

    private fun ensureNotificationChannel(context: Context, config: VpnConfig) {
        // Runs before the startForeground callback, so the notification's channel id has been
        // handed to the helper first.
        config.notificationHelper.show(context, config.notification.channelId)
    }

    private fun startVpnThread(service: VpnService) {
        // already running
        if (vpnThread != null) {
            // A second Start does not create a new thread or call install again. It only refreshes
            // the running detector.
            val detectorController = TalvoBexModule.getInstance().vpnModule.detector
            detectorController.refresh()
            return
        }

        // cleanup stale instance
        stopVpnThread()

        SslInterceptor.install()

        // start thread
        val detectorController = TalvoBexModule.getInstance().vpnModule.detector
        vpnThread = VpnThread(service, detectorController.settings).apply {
            setUncaughtExceptionHandler { thread, e ->
                AppLogger.logWithThrowable("VpnThread", e)
                // The dead thread is dropped and the detector no longer runs, so the restart that
                // Crashed leads to starts a new thread.
                if (vpnThread === thread) vpnThread = null
                // Filtering mode is set back to NONE, so the detector's state matches the thread
                // that is no longer running.
                detectorController.currentMode = FilteringMode.NONE
                sendStatus(service, statusActionCrashed)
            }
        }
        // Started once kept, so a thread that dies at once is still the one the handler drops.
        vpnThread?.start()
    }

    private fun stopVpnThread() {
        // The thread is read into a local first. The field can be set to null before the interrupt
        // without losing the reference.
        val thread = vpnThread
        if (thread == null) {
            val detectorController = TalvoBexModule.getInstance().vpnModule.detector
            detectorController.reset()
            return
        }

        // stop thread
        thread.interrupt()
        vpnThread = null
        // The probe is started only when an existing thread was stopped. The null branch resets
        // the detector instead.
        VpnProbe.startProbe(100L)
    }

    fun onDestroy() {
        AppLogger.logInfo("VpnDetectionService.onDestroy")
        stopVpnThread()
        stopForegroundCallback(removeNotificationWhenStopForegroundWithDestroy)
        // No broadcast is sent if attach never ran or the stop came from a Stop command.
        if (!stopRequested) vpnService?.let { sendStatus(it, statusActionStopped) }
    }

    fun onStartCommand(vpnService: VpnService, intent: Intent?, flags: Int, startId: Int) {
        AppLogger.logInfo("VpnDetectionService.onStartCommand")

        // A null intent means the system restarted the service. Only the detector is reset, and no
        // thread is started here: the app is told to restart filtering.
        if (intent == null) {
            val detectorController = TalvoBexModule.getInstance().vpnModule.detector
            detectorController.reset()
            sendStatus(vpnService, statusActionRestart)
            return
        }

        val action = intent.action
        // The when branches compare against the current values of the command properties.
        // Reassigning them changes which actions match.
        when (action) {
            commandActionStart -> {
                stopRequested = false
                startVpnThread(vpnService)
                val detectorController = TalvoBexModule.getInstance().vpnModule.detector
                val config = detectorController.settings.vpnConfig
                // If there is no vpnConfig, the thread still runs but the service is never moved
                // to the foreground.
                if (config != null) {
                    ensureNotificationChannel(vpnService, config)
                    startForegroundCallback(config.notificationId, config.buildNotification(vpnService))
                }
            }

            commandActionStop -> {
                stopRequested = true
                stopVpnThread()
                stopForegroundCallback(removeNotificationWhenStopForegroundWithStopCommand)
                stopSelfCallback()
            }

            else -> {
                // An unknown action stops the service without touching the thread or the detector.
                stopSelfCallback()
            }
        }
    }

    fun attach(
        service: VpnService,
        startForeground: (Int, Notification?) -> Unit,
        stopForeground: (Boolean) -> Unit,
        stopSelf: () -> Unit,
    ) {
        vpnService = service
        // stopRequested is cleared here so a fresh service instance reports its stops again.
        stopRequested = false
        startForegroundCallback = startForeground
        stopForegroundCallback = stopForeground
        stopSelfCallback = stopSelf
    }
}
