package com.telsarix.v3esandroid.permission

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.provider.Settings
import com.telsarix.v3esandroid.antitheft.AntiTheftUtils
import com.telsarix.v3esandroid.antivirus.FloatingHelpService

/**
 * Opens the system screen on which the user grants one PermissionType.
 */
object PermissionSettingsLauncher {

    fun launch(activity: Activity, type: PermissionType) {
        val packageUri = Uri.parse("package:" + activity.packageName)
        val intent: Intent? = when (type) {
            PermissionType.STORAGE ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri)
                else Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
            PermissionType.LOCATION, PermissionType.BACKGROUND_LOCATION, PermissionType.RECORD_AUDIO ->
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
            PermissionType.NOTIFICATION ->
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            PermissionType.ACCESSIBILITY -> {
                activity.startActivityForResult(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), PermissionDialogs.ACCESSIBILITY_CODE)
                null
            }
            PermissionType.GPS -> Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            PermissionType.ACCESS_NOTI_POLICY -> AntiTheftUtils.createNotificationPolicyIntent(activity)
            PermissionType.ADMIN -> AntiTheftUtils.createDeviceAdminIntent(activity)
            PermissionType.OVERLAY -> AntiTheftUtils.createOverlayPermissionIntent(activity)
            PermissionType.USAGE_ACCESS -> Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            PermissionType.VPN_START, PermissionType.VPN_PREPARE -> VpnService.prepare(activity)
            PermissionType.BATTERY -> Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri)
        }
        try {
            intent?.let {
                activity.startActivity(it)
                FloatingHelpService.showOver(activity, it, FloatingHelpService.TYPE_ALLOW)
            }
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri))
        }
    }
}
