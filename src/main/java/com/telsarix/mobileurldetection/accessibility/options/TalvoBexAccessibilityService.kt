package com.telsarix.mobileurldetection.accessibility.options

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import com.telsarix.mobileurldetection.TalvoBexModule

/**
 * The module's own accessibility service, for apps that declare it instead of their own: hands
 * its events to the module's event handler.
 */
class TalvoBexAccessibilityService : AccessibilityService() {
    private val handler: ServiceEventHandler
        get() = TalvoBexModule.getInstance().accessibilityModule.serviceOptions()

    override fun onServiceConnected() {
        super.onServiceConnected()
        handler.startMonitoring(this, emptySet())
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        handler.onEvent(this, event)
    }

    override fun onInterrupt() {
    }

    override fun onDestroy() {
        handler.stopMonitoring(this)
        super.onDestroy()
    }
}
