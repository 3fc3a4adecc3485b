/*
 * Runs the accessibility side of web filtering: events reach the detection module only while the
 * stored filtering mode is ACCESSIBILITY, and two browser packages are monitored once the system
 * connects the service. A device-wide accessibility state listener is registered in onCreate and
 * removed in onDestroy, and it reacts when accessibility is switched off. The connect, unbind and
 * interrupt callbacks enqueue or update a worker keyed by a segment of the service id. onCreate
 * publishes the instance through the companion.
 */
package com.telsarix.v3esandroid.webfiltering

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import app.worker.WorkScheduler
import com.telsarix.mobileurldetection.TalvoBexModule
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.v3esandroid.auth.DeviceInfo
import com.telsarix.v3esandroid.database.DatabaseRepository
import com.telsarix.v3esandroid.main.DebugLog
import com.telsarix.v3esandroid.permission.PermissionChecker
import com.telsarix.v3esandroid.permission.PermissionType

class WebAccessibilityService : AccessibilityService() {
	/**
	 * Holds the last created instance. Because the property is lateinit, getService throws
	 * UninitializedPropertyAccessException if it is called before any onCreate has run.
	 */
	companion object ServiceHolder {
		private lateinit var service: WebAccessibilityService
		
		fun getService(): WebAccessibilityService {
			return service
		}
	}
	
	private val TAG: String = WebAccessibilityService::class.java.simpleName
	private var dbHandler: DatabaseRepository? = DatabaseRepository()
	/**
	 * Taken from the module singleton when the instance is constructed, so one options object
	 * receives every event, start and stop call for this service's lifetime.
	 */
	private val sdkConnector = TalvoBexModule.getInstance().accessibilityModule.serviceOptions()
	
	/**
	 * Fires for every accessibility state change on the device, but acts only when accessibility
	 * was turned off while a filtering mode other than NONE is still stored.
	 */
	private var listener: AccessibilityManager.AccessibilityStateChangeListener =
		AccessibilityManager.AccessibilityStateChangeListener { enabled ->
			if (!enabled && WebFilteringSettings.isWebFilteringOn(this)) {
				refreshFilteringState()
			}
		}
	
	override fun onAccessibilityEvent(event: AccessibilityEvent?) {
		if (event == null) {
			return
		}
		
		// The mode is read from preferences on every event, so switching modes elsewhere stops
		// forwarding at once without reconnecting the service.
		val filteringMode = WebFilteringSettings.getFilteringMode(this)
		if (filteringMode == FilteringMode.ACCESSIBILITY) {
			sdkConnector.onEvent(this, event)
		}
	}
	
	override fun onCreate() {
		super.onCreate()
		
		val manager = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
		manager.addAccessibilityStateChangeListener(listener)
		service = this
	}
	
	override fun onDestroy() {
		sdkConnector.stopMonitoring(this)
		
		val manager = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
		manager.removeAccessibilityStateChangeListener(listener)
		
		// The mode is cleared inside disableFiltering's stop callback, so the stored mode becomes
		// NONE only after the controller finishes stopping.
		if (WebFilteringSettings.getFilteringMode(this) == FilteringMode.ACCESSIBILITY) {
			WebFilteringSettings.disableFiltering(this)
		}
		
		// Runs after the clearing is requested, and returns at once while the accessibility
		// permission still counts as granted.
		refreshFilteringState()
		
		super.onDestroy()
	}
	
	override fun onInterrupt() {
		if (null != serviceInfo) {
			// The id is split on slashes and its second segment is used, so an id "pkg/.Svc" gives
			// ".Svc". Without serviceInfo the full class name is the key instead.
			WorkScheduler().updateEmptyWorker(this, serviceInfo.id.split("/")[1])
		} else {
			WorkScheduler().updateEmptyWorker(this, WebAccessibilityService::class.java.name)
		}
	}
	
	override fun onServiceConnected() {
		super.onServiceConnected()
		
		DebugLog.logMessage("onServiceConnected")
		if (PermissionChecker.isGranted(this, PermissionType.ACCESSIBILITY)) {
			// The watchdog is checked here, before monitoring starts, and again after it; each
			// check runs only while the permission is granted.
			ServiceWatchdog.check(this)
		}
		
		val filteringMode = WebFilteringSettings.getFilteringMode(this)
		// A stored ACCESSIBILITY mode is reapplied on reconnect, so the controller restarts
		// accessibility filtering.
		if (filteringMode == FilteringMode.ACCESSIBILITY) {
			WebFilteringSettings.enableAccessibilityFiltering(this)
		}
		
		// Only these two browser packages are passed to the detection module for monitoring.
		sdkConnector.startMonitoring(this, setOf(
			"com.android.chrome",
			"com.sec.android.app.sbrowser"
		))
		
		if (PermissionChecker.isGranted(this, PermissionType.ACCESSIBILITY)) {
			ServiceWatchdog.check(this)
		}
		
		if (null != serviceInfo) {
			// Enqueues the worker under the same key that onInterrupt and onUnbind later update.
			WorkScheduler().enqueueEmptyWorker(this, serviceInfo.id.split("/")[1])
		} else {
			WorkScheduler().enqueueEmptyWorker(this, WebAccessibilityService::class.java.name)
		}
	}
	
	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		if (null != intent) {
			// Only command 100 is handled; a missing extra gives -1, which does nothing. Without
			// serviceInfo no fallback key is used here.
			val commandEnqueue = intent.getIntExtra("extra_key_command", -1)
			when (commandEnqueue) {
				100 -> {
					if (null != serviceInfo) {
						WorkScheduler().enqueueEmptyWorker(this, serviceInfo.id.split("/")[1])
					}
				}
			}
		}
		
		return super.onStartCommand(intent, flags, startId)
	}
	
	override fun onUnbind(intent: Intent?): Boolean {
		// The service asks to stop before the worker update, and that update follows the same key
		// rule as onInterrupt.
		stopSelf()
		
		if (null != serviceInfo) {
			WorkScheduler().updateEmptyWorker(this, serviceInfo.id.split("/")[1])
		} else {
			WorkScheduler().updateEmptyWorker(this, WebAccessibilityService::class.java.name)
		}
		return super.onUnbind(intent)
	}
	
	// Starts the watchdog when strict filtering is in use and the app is not the profile owner
	private fun refreshFilteringState() {
		// Returns early while the permission is granted, so the watchdog can only be started after
		// accessibility access is lost.
		if (PermissionChecker.isGranted(this, PermissionType.ACCESSIBILITY)) {
			return
		}
		
		val isFilterUseYes = WebFilterSettings.isFilterUseYes(this)
		val isFilterTypeStrict = WebFilterSettings.isFilterTypeStrict(this)
		
		val isProfileOwner = DeviceInfo.isProfileOwner(this)
		val isProfileOwnerFalse = !isProfileOwner
		
		if (isFilterUseYes && isFilterTypeStrict && isProfileOwnerFalse) {
			ServiceWatchdog.start(this)
		}
	}
}
