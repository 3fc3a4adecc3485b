/*
 * Builds and shows a one-button dialog that asks the user to open the system accessibility
 * settings.
 */
package com.telsarix.v3esandroid.setting

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import com.telsarix.v3esandroid.common.dialog.CommonDialog
import com.telsarix.v3osandroid.R

class AccessibilityDialog {
    fun showAccessibilityDialog(activity: Activity) {
        // The chained setters return the same dialog, so the click handler is attached before
        // showDialog is called.
        val dialog = CommonDialog(activity, CommonDialog.ButtonType.eOneButton, false, false).setIcon(
            R.drawable.icon_permission_access
        ).setTitleText(
            activity.getString(R.string.WEBFLT_RIGT_TTL01)
        ).setDesc01(
            activity.getString(R.string.WEBFLT_RIGT_DES01)
        ).setLeftButtonColor(
            R.color.color_34b4fb
        ).setLeftButtonTextColor(
            R.color.W
        ).setButton(
            DialogInterface.BUTTON_NEGATIVE,
            activity.getString(R.string.PATCH_SET_BTN01)
        ) { dialog, _ ->
            // 접근성 설정 화면으로 이동
            val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            // startActivityForResult lets the calling activity recognise the return from settings
            // by ACCESSIBILITY_CODE (1000) in its result callback.
            activity.startActivityForResult(intent, ACCESSIBILITY_CODE)
            dialog.dismiss()
        }
        dialog.showDialog()
    }

    companion object {
        /**
         * The handling activity receives this request code, so it must not clash with other
         * request codes that activity uses.
         */
        const val ACCESSIBILITY_CODE = 1000
    }
}
