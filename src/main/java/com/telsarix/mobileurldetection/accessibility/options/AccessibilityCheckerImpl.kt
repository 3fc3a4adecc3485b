/*
 * Implements the checker against the system AccessibilityManager. The class-typed check reduces to
 * the name-based one, which scans the enabled services for one matching both this app's package
 * and the class name. Opening settings retries with a new-task flag and logs a second failure.
 */
package com.telsarix.mobileurldetection.accessibility.options

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.provider.Settings
import android.view.accessibility.AccessibilityManager
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import app.logging.ErrorLogger

class AccessibilityCheckerImpl : AccessibilityChecker {
    override fun <T : AccessibilityService> isAccessibilityEnabled(
        context: Context,
        className: Class<T>
    ): Boolean {
        val name = className.name
        return isAccessibilityEnabled(context, name)
    }

    override fun isAccessibilityEnabled(context: Context, className: String): Boolean {
        val am = context.applicationContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

        // FEEDBACK_ALL_MASK asks for enabled services of every feedback type, so no service is
        // left out because of its feedback kind.
        val list =
            am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
        list.forEach {
            val enabledServiceInfo: ServiceInfo = it.resolveInfo.serviceInfo
            val packageName = context.applicationContext.packageName
            val packageMatches = (enabledServiceInfo.packageName == packageName)
            val classMatches = (enabledServiceInfo.name == className)
            // Both must match, so a service with the same class name in another package does not
            // count. The scan returns on the first match and gives false for an empty list.
            if (packageMatches && classMatches) {
                return true
            }
        }
        return false
    }

    override fun openAccessibilitySettings(context: Context) {
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)

        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // Starting an activity from a context that is not an activity needs the new-task flag,
            // so the retry adds it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                // A second failure is only logged under the accessibility filtering mode and is
                // never rethrown to the caller.
                ErrorLogger.error(FilteringMode.ACCESSIBILITY, e.message ?: "some thing error", e)
            }
        }
    }

}
