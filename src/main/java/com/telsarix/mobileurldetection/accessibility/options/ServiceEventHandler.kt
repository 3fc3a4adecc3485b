/*
 * Declares the contract between an accessibility service and its URL detection: handle each event,
 * start monitoring a package set, or stop.
 */
package com.telsarix.mobileurldetection.accessibility.options

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent

/**
 * 특정 패키지를 대상으로 url-detection을 진행하는 인터페이스
 */
interface ServiceEventHandler {
    fun onEvent(service: AccessibilityService, event: AccessibilityEvent?)
    fun stopMonitoring(service: AccessibilityService)
    fun startMonitoring(service: AccessibilityService, packageNames: Set<String>)
}
