package com.telsarix.v3esandroid.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.telsarix.v3esandroid.main.AppConstants
import com.telsarix.v3esandroid.settingmgr.SettingManager

/**
 * Which permissions the app asks for at start, which of them are missing, and whether the
 * permission panel still has to be shown (missing ones and the user not asked yet).
 */
object PermissionPolicy {

    /** Scanning needs storage access; notices and scan results need notifications. */
    @JvmField
    val APP_PERMISSIONS = arrayOf(PermissionType.STORAGE, PermissionType.NOTIFICATION)

    fun getMissingPermissions(context: Context): ArrayList<PermissionType> =
        APP_PERMISSIONS.filterTo(ArrayList()) { !PermissionChecker.isGranted(context, it) }

    fun hasMissingPermissions(context: Context): Boolean = getMissingPermissions(context).isNotEmpty()

    fun isPanelRequired(context: Context): Boolean =
        hasMissingPermissions(context) && !SettingManager(context).getBoolean(AppConstants.PREF_PERMISSION_ASKED, false)

    fun toManifestPermissions(types: Array<PermissionType>): Array<String> =
        types.flatMap { it.manifestPermissions.asList() }.toTypedArray()

    fun hasAll(activity: Activity, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    /** The user has been through the prompts: the panel is not shown again on its own. */
    fun onAllGranted(activity: Activity) {
        SettingManager(activity).putBoolean(AppConstants.PREF_PERMISSION_ASKED, true)
        activity.setResult(Activity.RESULT_OK)
    }
}
