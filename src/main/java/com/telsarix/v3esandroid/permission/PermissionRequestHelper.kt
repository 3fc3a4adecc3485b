package com.telsarix.v3esandroid.permission

import android.app.Activity

/**
 * Asks the user for one permission a screen needs: the permission's dialog, whose button opens
 * its grant screen.
 */
class PermissionRequestHelper {
    companion object {
        fun request(type: PermissionType, activity: Activity) {
            PermissionDialogs.showDialog(type, activity)
        }
    }
}
