/*
 * Declares a check that an accessibility service of this app is enabled, given its class or class
 * name, plus opening the system accessibility settings.
 */
package com.telsarix.mobileurldetection.accessibility.options

import android.accessibilityservice.AccessibilityService
import android.content.Context

interface AccessibilityChecker {
    fun <T : AccessibilityService> isAccessibilityEnabled(context: Context, className: Class<T>): Boolean
    fun isAccessibilityEnabled(context: Context, className: String = TalvoBexAccessibilityService::class.java.name): Boolean
    fun openAccessibilitySettings(context: Context)
}
