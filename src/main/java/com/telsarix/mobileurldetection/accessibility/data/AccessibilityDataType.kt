package com.telsarix.mobileurldetection.accessibility.data

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.telsarix.mobileurldetection.accessibility.webevent.WebEventDetector

/**
 * The kinds of app whose screens are read for URLs, each with the handler that reads them.
 */
enum class AccessibilityDataType(val handler: Handler) {
    CHROME(WebHandler),
    WEB(WebHandler),
    SNS(WebHandler);

    fun interface Handler {
        fun handle(service: AccessibilityService, event: AccessibilityEvent, node: AccessibilityNodeInfo?)
    }

    private object WebHandler : Handler {
        override fun handle(service: AccessibilityService, event: AccessibilityEvent, node: AccessibilityNodeInfo?) {
            WebEventDetector.checkEvent(service, event, node)
        }
    }
}
