/*
 * Hosts the VPN detection module's singleton inside an Android VpnService: onCreate hands it the
 * service's foreground and stop callbacks, and later destroy and start commands are forwarded to
 * it. After each of these the app's own policy runs. A static service is restarted on destroy, and
 * under the default filter type the watchdog is released on destroy and filtering restarts on
 * start commands.
 */
package com.telsarix.v3esandroid.webfiltering

import android.content.Intent
import android.net.VpnService
import com.telsarix.mobileurldetection.vpn.VpnDetectionService
import com.telsarix.v3esandroid.service.StaticService

class WebFilteringVpnService : VpnService() {
	override fun onCreate() {
		super.onCreate()
		
		VpnDetectionService.getInstance().run {
			// Bound references let the module move this service into and out of the foreground and
			// stop it. The module compares intents against the action strings set next.
			attach(this@WebFilteringVpnService, ::startForeground, ::stopForeground, ::stopSelf)
			
			commandActionStart = "com.telsarix.vpn.action.Start"
			commandActionStop = "com.telsarix.vpn.action.Stop"
			statusActionRestart = "com.telsarix.vpn.action.Restart"
			statusActionCrashed = "com.telsarix.vpn.action.Crashed"
		}
	}
	
	override fun onDestroy() {
		super.onDestroy()
		
		VpnDetectionService.getInstance().onDestroy()
		
		// The restart runs on every destroy, whatever the filter type.
		StaticService.restart(this)
		
		if (WebFilterSettings.isFilterTypeDefault(this)) {
			ServiceWatchdog.release(this)
		}
	}
	
	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		VpnDetectionService.getInstance().onStartCommand(this, intent, flags, startId)
		
		if (WebFilterSettings.isFilterTypeDefault(this)) {
			// A null intent or Stop skips restarting filtering; the detection module still
			// receives the call first.
			if (intent != null && intent.action != VpnDetectionService.getInstance().commandActionStop) {
				WebFilteringController.startFiltering(this)
			}
		}
		
		// The return value comes from VpnService's default, not from the detection module's
		// handling.
		return super.onStartCommand(intent, flags, startId)
	}
}
