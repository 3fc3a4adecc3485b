/*
 * Builds and shows permission dialogs for an Activity. The two list-based dialogs turn a list of
 * PermissionType values into one comma-joined label string. The warning dialog hands that string
 * to the system guide screen. The request dialog shows the string as a title with one icon per
 * entry, then opens a settings screen, reports success, or asks the system. showPermissionDialog
 * covers a single type on CommonDialog, picking texts, icon, button layout and a listener that
 * opens that type's settings page. The object keeps no state between calls, and each call builds
 * and shows a new dialog.
 */
package com.telsarix.v3esandroid.permission

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.telsarix.v3esandroid.common.dialog.CommonDialog
import com.telsarix.v3esandroid.common.dialog.CommonDialogs
import com.telsarix.v3esandroid.main.DebugLog
import com.telsarix.v3esandroid.settingmgr.SettingManager
import com.telsarix.v3esandroid.systemguide.SystemGuideToggleActivity
import com.telsarix.v3osandroid.R

object PermissionDialogs {

    /**
     * Callback run from the cancel listeners of showWarningDialog and showRequestDialog. Being a
     * fun interface, callers can pass a lambda, and a null listener means cancelling is not
     * reported.
     */
    fun interface CancelListener {
        fun onCancel()
    }

    const val ACCESSIBILITY_CODE: Int = 7000


    /**
     * Builds the label string first, then the dialog. Each handled type adds its label plus ", ".
     * If any entry has an unhandled type, such as ACCESSIBILITY, the method logs it and returns,
     * so no dialog is shown even when the other entries are valid. Example: [STORAGE,
     * RECORD_AUDIO] gives "<storage label>, <mic label>". With an empty list the string stays
     * empty and the dialog is still shown.
     */
    fun showWarningDialog(activity: Activity, list: List<PermissionType>, dialogListener: CancelListener?) {
        var permissions: String = ""
        for (permission in list) {
            when (permission) {
                PermissionType.STORAGE -> {
                    permissions += activity.getString(R.string.THEFT_SET_DES014) + ", "
                }

                PermissionType.LOCATION -> {
                    permissions += activity.getString(R.string.THEFT_SET_DES011) + ", "
                }

                // Adds the location label only when LOCATION is absent, so [LOCATION,
                // BACKGROUND_LOCATION] yields the location label once. A type listed twice is
                // still labelled twice.
                PermissionType.BACKGROUND_LOCATION -> {
                    if (!list.contains(PermissionType.LOCATION)) {
                        permissions += activity.getString(R.string.THEFT_SET_DES011) + ", "
                    }
                }

                PermissionType.RECORD_AUDIO -> {
                    permissions += activity.getString(R.string.THEFT_SET_DES012) + ", "
                }

                PermissionType.NOTIFICATION -> {
                    permissions += activity.getString(R.string.DMOS_SYST_SETT_BTN11) + ", "
                }

                else -> {
                    // Leaves the whole method here, not just this entry, unlike showRequestDialog,
                    // which logs and carries on.
                    DebugLog.logDebug("NO TYPE FOR PERMISSION : " + permission.name)
                    return
                }
            }
        }
        // Every label adds ", ", so the trailing one is removed.
        permissions = permissions.removeSuffix(", ") // remove last ','
        val warningDialog = Dialog(activity, R.style.V3ESDialogTheme)
        warningDialog.setContentView(R.layout.dialog_warnning_permission)

        warningDialog.findViewById<TextView>(R.id.dialog_title).setText(R.string.DMOS_SYST_ALLO_TTL01)
        warningDialog.findViewById<TextView>(R.id.dialog_content).setText(R.string.DMOS_SYST_ALLO_DES01)
        warningDialog.findViewById<Button>(R.id.settingBtn).setText(R.string.DMOS_SYST_SETT_BTN01)
        // Order on tap: report all granted, close this dialog, then open the guide screen with the
        // joined labels, so the guide gets the same text the loop built.
        warningDialog.findViewById<Button>(R.id.settingBtn).setOnClickListener {
            PermissionPolicy.onAllGranted(activity)
            warningDialog.dismiss()
            SystemGuideToggleActivity.gotoSystemGuideActivity(activity, permissions)
        }
        // Runs only when the dialog is cancelled. Closing it through the settings button calls
        // dismiss, which does not notify dialogListener.
        warningDialog.setOnCancelListener { dialogListener?.onCancel() }
        warningDialog.show()
    }

    /**
     * The parameter order differs from showWarningDialog, with the listener before the list. Entry
     * i of the list fills image slot i, and only four slots exist, so a list longer than four
     * entries makes iv_perms[i] throw. NOTIFICATION has no branch here: it is logged and skipped,
     * while the loop continues.
     */
    fun showRequestDialog(activity: Activity, dialogListener: CancelListener?, list: List<PermissionType>) {

        val dialog = Dialog(activity, R.style.V3ESDialogTheme)

        dialog.setContentView(R.layout.dialog_request_permission)

        // The warning icon is hidden, because this dialog shows one icon per requested permission
        // instead.
        dialog.findViewById<ImageView>(R.id.warning_icn).visibility = View.INVISIBLE

        val iv_pem1 = dialog.findViewById<ImageView>(R.id.iv_perm1)
        val iv_pem2 = dialog.findViewById<ImageView>(R.id.iv_perm2)
        val iv_pem3 = dialog.findViewById<ImageView>(R.id.iv_perm3)
        val iv_pem4 = dialog.findViewById<ImageView>(R.id.iv_perm4)

        val iv_perms = arrayOf(iv_pem1, iv_pem2, iv_pem3, iv_pem4)
        val viewTitle = dialog.findViewById<TextView>(R.id.permission_title)

        var accText = ""
        // Holds the icon chosen by the current entry. It is set inside the branches and read after
        // the when for the slot of the same index.
        var resourceImg = -1
        for (i in list.indices) {
            when (list[i]) {
                PermissionType.STORAGE -> {
                    accText += activity.getString(R.string.THEFT_SET_DES014) + ", "
                    resourceImg = R.drawable.smb_icon_popup_ic_permission_access_storage
                }

                PermissionType.LOCATION -> {
                    accText += activity.getString(R.string.THEFT_SET_DES011) + ", "
                    resourceImg = R.drawable.smb_icon_popup_ic_permission_access_location
                }

                // Example: [LOCATION, BACKGROUND_LOCATION] adds the location label once, yet slots
                // 1 and 2 both become visible and show the location icon.
                PermissionType.BACKGROUND_LOCATION -> {
                    if (!list.contains(PermissionType.LOCATION)) {
                        accText += activity.getString(R.string.THEFT_SET_DES011) + ", "
                        resourceImg = R.drawable.smb_icon_popup_ic_permission_access_location
                    }
                }

                PermissionType.RECORD_AUDIO -> {
                    accText += activity.getString(R.string.THEFT_SET_DES012) + ", "
                    resourceImg = R.drawable.smb_icon_popup_ic_permission_access_mic
                }

                else -> {
                    DebugLog.logDebug("NO TYPE FOR PERMISSION : " + list[i].name)
                }
            }
            // Every entry makes its slot visible, including entries that added no label.
            iv_perms[i].setImageResource(resourceImg)
            iv_perms[i].visibility = View.VISIBLE
        }
        // remove last ','
        accText = accText.removeSuffix(", ")
        // The joined labels fill the THEFT_SET_TXT01 format string, and the result becomes the
        // dialog title.
        accText = String.format(activity.getString(R.string.THEFT_SET_TXT01), accText)
        viewTitle.setText(accText)

        dialog.findViewById<Button>(R.id.request_btn)
            .setOnClickListener {
                dialog.dismiss()
                // Checked in this order: the storage settings path on Android 11 and later, then
                // the already-granted path, then a runtime request. A list holding STORAGE on
                // those versions never reaches the runtime request for its other entries.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && list.contains(PermissionType.STORAGE)) {
                    // From Android 11 storage is all-files access, granted only on its settings screen.
                    PermissionSettingsLauncher.launch(activity, PermissionType.STORAGE)
                } else if (PermissionPolicy.hasAll(activity, PermissionPolicy.toManifestPermissions(list.toTypedArray()))) {
                    // Nothing is requested when every mapped manifest permission is already held,
                    // and the grant is reported at once.
                    PermissionPolicy.onAllGranted(activity)
                } else {
                    // The result arrives asynchronously in the activity's
                    // onRequestPermissionsResult with request code 102.
                    activity.requestPermissions(
                        PermissionPolicy.toManifestPermissions(list.toTypedArray()),
                        102
                    )
                    // The "permission_asked" flag is written right after the request is sent,
                    // before the user answers.
                    val settingManager = SettingManager(activity)
                    settingManager.putBoolean("permission_asked", true)
                }
            }

        // As in showWarningDialog, only cancelling reaches dialogListener, and the request
        // button's dismiss does not.
        dialog.setOnCancelListener {
            dialogListener?.onCancel()
        }
        dialog.show()
    }

    /**
     * Show alert dialog
     */
    fun showDialog(type :PermissionType,activity:Activity){
        // Passes null for both listeners. The dialog then relies on the case's own button
        // listener, and the fourth CommonDialog argument becomes true.
        showPermissionDialog(type,activity,null,null)
    }
    /**
     * Show alert dialog
     */
    fun showPermissionDialog(type: PermissionType, activity: Activity, btnPositive: DialogInterface.OnClickListener?, dismissListener : CommonDialog.BackKeyListener?) {
        // The defaults are a one-button layout, the warning icon, cancel and PATCH_SET_BTN01
        // texts, and btnPositive as the right listener. Each case overrides some of these. Every
        // handled case except GPS replaces rightButtonListener with its own settings launcher, so
        // btnPositive takes effect only for GPS.
        var title: String? = null
        var content: String? = null
        var leftButtonText: String = activity.getString(R.string.COM_BTN_CANCEL)
        var rightButtonText: String = activity.getString(R.string.PATCH_SET_BTN01)
        var rightButtonListener: DialogInterface.OnClickListener? = btnPositive
        var leftButtonListener: DialogInterface.OnClickListener? = null
        var buttonType = CommonDialog.ButtonType.eOneButton
        var icon = R.drawable.smb_icon_popup_ic_permission_warning

        when (type) {
            PermissionType.STORAGE -> {
                title = String.format(
                    activity.getString(R.string.THEFT_SET_TXT01),
                    activity.getString(R.string.THEFT_SET_DES014)
                )
                content = activity.getString(R.string.THEFT_SET_DES01)
                rightButtonListener = DialogInterface.OnClickListener { dialog, which ->
                    run {
                        PermissionSettingsLauncher.launch(activity, PermissionType.STORAGE)
                        dialog.dismiss()
                    }
                }
                icon = R.drawable.smb_icon_popup_ic_permission_access_storage
            }

            // Both location types share one dialog, and its button opens the BACKGROUND_LOCATION
            // settings for either.
            PermissionType.LOCATION,
            PermissionType.BACKGROUND_LOCATION -> {
                title =
                    String.format(
                        activity.getString(R.string.THEFT_SET_TXT01),
                        activity.getString(R.string.THEFT_SET_DES011)
                    )
                content = activity.getString(R.string.THEFT_SET_DES04)
                rightButtonListener = DialogInterface.OnClickListener { dialog, which ->
                    run {
                        PermissionSettingsLauncher.launch(activity, PermissionType.BACKGROUND_LOCATION)
                        dialog.dismiss()
                    }
                }
                icon = R.drawable.smb_icon_popup_ic_permission_access_location
            }
            // Uses the checkbox two-button layout. The right button opens accessibility settings,
            // and the left button shows a toast naming WEBFLT_RIGT_TXT02 before closing.
            PermissionType.ACCESSIBILITY->{
                title = activity.getString(R.string.WEBFLT_RIGT_TTL01)
                content = activity.getString(
                    R.string.WEBFLT_RIGT_TXT01, activity.getString(
                        R.string.WEBFLT_RIGT_TXT02
                    )
                )

                rightButtonText = activity.getString(R.string.WEBFLT_RIGT_BTN01)
                rightButtonListener = DialogInterface.OnClickListener { dialog, which ->
                    run {
                        PermissionSettingsLauncher.launch(activity, PermissionType.ACCESSIBILITY)
                        dialog.dismiss()
                    }
                }
                leftButtonText = activity.getString(R.string.WEBFLT_RIGT_BTN02)
                leftButtonListener = DialogInterface.OnClickListener { dialog, which->
                    run {
                        Toast.makeText(activity, activity.getString(R.string.WEBFLT_RIGT_TOAST01,activity.getString(R.string.WEBFLT_RIGT_TXT02)),Toast.LENGTH_SHORT).show()
                        dialog.dismiss()
                    }
                }
                buttonType = CommonDialog.ButtonType.eCheckBoxTwoButton
                icon = R.drawable.icon_chck_set

            }
            PermissionType.GPS ->{
                title = activity.getString(R.string.THEFT_SET_TXT06)
                // Keeps the default listener, so the button runs the caller's btnPositive, or
                // nothing when it is null, as from showDialog.
                content = String.format(activity.getString(R.string.THEFT_SET_DES05),activity.getString(R.string.ATTF_TTL01))
                rightButtonText = activity.getString(R.string.PATCH_SET_BTN01)
            }
            PermissionType.ACCESS_NOTI_POLICY ->{
                title = activity.getString(R.string.THEFT_SET_TXT04)
                content = activity.getString(R.string.THEFT_SET_DES01)
                rightButtonListener = DialogInterface.OnClickListener{ dialog, which ->
                    run{
                        PermissionSettingsLauncher.launch(activity, PermissionType.ACCESS_NOTI_POLICY)
                        dialog.dismiss()
                    }
                }
            }
            PermissionType.ADMIN ->{
                title = activity.getString(R.string.THEFT_SET_TXT03)
                content = activity.getString(R.string.THEFT_SET_DES03)
                rightButtonListener = DialogInterface.OnClickListener { dialog, which ->
                    run {
                        PermissionSettingsLauncher.launch(activity, PermissionType.ADMIN)
                        dialog.dismiss()
                    }
                }
            }

            PermissionType.OVERLAY ->{
                title = activity.getString(R.string.THEFT_SET_TXT02)
                val program = activity.getString(R.string.MAIN_MENU_MNU09)
                val secure = activity.getString(R.string.SET_SECE_TXT01)
                // On API 29 and later the content names both the secure and program labels, for
                // example "<secure>, <program>". Older versions name only the program label.
                if (Build.VERSION.SDK_INT >= 29) {
                    val sLoc = "$secure, $program"
                    content = String.format(activity.getString(R.string.THEFT_SET_DES02), sLoc)
                } else {
                    content = String.format(activity.getString(R.string.THEFT_SET_DES02), program)
                }

                rightButtonListener = DialogInterface.OnClickListener{ dialog, which ->
                    run {
                        PermissionSettingsLauncher.launch(activity, PermissionType.OVERLAY)
                        dialog.dismiss()
                    }
                }

            }
            PermissionType.USAGE_ACCESS ->{
                title = activity.getString(R.string.LOCK_USAG_ACCE_TTL01)
                content = activity.getString(R.string.LOCK_USAG_ACCE_DES01)
                rightButtonListener = DialogInterface.OnClickListener{ dialog, which ->
                    run {
                        PermissionSettingsLauncher.launch(activity, PermissionType.USAGE_ACCESS)
                        dialog.dismiss()
                    }
                }
            }
            PermissionType.VPN_START ->{
                title = activity.getString(R.string.WEBFLT_VPN_TTL01)
                content = activity.getString(R.string.WEBFLT_VPN_DES01)
                rightButtonListener = DialogInterface.OnClickListener{ dialog, which ->
                    run {
                        PermissionSettingsLauncher.launch(activity, PermissionType.VPN_START)
                        dialog.dismiss()
                    }
                }
            }
            // Two-button layout. Cancel first closes this dialog, then shows a separate warning
            // with WEBFLT_VPN_DES02.
            PermissionType.VPN_PREPARE ->{
                title = activity.getString(R.string.WEBFLT_VPN_IMPO_TTL01)
                content = activity.getString(R.string.WEBFLT_VPN_DES01)
                rightButtonListener = DialogInterface.OnClickListener{ dialog, which -> run {
                    run {
                        PermissionSettingsLauncher.launch(activity, PermissionType.VPN_PREPARE)
                        dialog.dismiss()
                    }
                } }
                leftButtonListener = DialogInterface.OnClickListener { dialog, which->
                    run {
                        dialog.dismiss()
                        CommonDialogs.showWarning(activity, activity.getString(R.string.WEBFLT_VPN_DES02))
                    }
                }
                leftButtonText = activity.getString(R.string.COM_BTN_CANCEL)
                buttonType = CommonDialog.ButtonType.eTwoButton
            }

            // Two-button layout with a settings button on the right and a left button that only
            // closes the dialog.
            PermissionType.BATTERY ->{
                title = activity.getString(R.string.SYST_BTRY_TTL01)
                content = activity.getString(R.string.SYST_BTRY_TXT01)
                rightButtonListener = DialogInterface.OnClickListener{ dialog, which ->
                    run {
                        PermissionSettingsLauncher.launch(activity, PermissionType.BATTERY)
                        dialog.dismiss()
                    }
                }
                leftButtonText = activity.getString(R.string.SET_DES08)
                leftButtonListener = DialogInterface.OnClickListener{ dialog, which ->
                    run {
                        dialog.dismiss()
                    }
                }
                buttonType = CommonDialog.ButtonType.eTwoButton
                rightButtonText = activity.getString(R.string.COM_BTN_SETTING)
                icon = R.drawable.icon_chck_set
            }

            else -> {
                // Unhandled types log and return before any dialog is built, so neither listener
                // is ever called.
                DebugLog.logDebug("NO TYPE FOR PERMISSION : $type")
                return
            }
        }

        // Common Dialog
        val commonDialog = CommonDialog(activity,buttonType ,false,if(dismissListener!=null) false else true).setIcon(icon).setTitleText(title).setDesc01(content)

        // In one-button mode the single button is wired as BUTTON_NEGATIVE and styled through the
        // left-button setters. It uses rightButtonText and rightButtonListener nonetheless.
        if(buttonType == CommonDialog.ButtonType.eOneButton){
            // The one-button and checkbox layouts attach dismissListener as the back-key listener.
            // The two-button branch below does not, so for VPN_PREPARE and BATTERY dismissListener
            // only affects the fourth constructor argument.
            commonDialog.setLeftButtonColor(R.color.color_34b4fb).setLeftButtonTextColor(R.color.W).setButton(DialogInterface.BUTTON_NEGATIVE,rightButtonText,rightButtonListener).setBackKeyListener(dismissListener)
        }else if (buttonType == CommonDialog.ButtonType.eTwoButton){
            // Right is the positive blue button and left is the negative one, with each text and
            // listener taken from the case above.
            commonDialog.setRightButtonColor(R.color.color_34b4fb).setRightButtonTextColor(R.color.W).setButton(DialogInterface.BUTTON_POSITIVE,rightButtonText,rightButtonListener).setButton(DialogInterface.BUTTON_NEGATIVE,leftButtonText,leftButtonListener)
        }else if(buttonType == CommonDialog.ButtonType.eCheckBoxTwoButton){
            // The right button uses a selector background rather than a flat color, and the left
            // button gets the LG color with K5 text.
            commonDialog.setRightButtonBackground(R.drawable.selector_btn_blue).setRightButtonTextColor(R.color.W).setLeftButtonColor(R.color.LG).setLeftButtonTextColor(R.color.K5).setButton(DialogInterface.BUTTON_POSITIVE, rightButtonText, rightButtonListener).setButton(DialogInterface.BUTTON_NEGATIVE,leftButtonText,leftButtonListener).setBackKeyListener(dismissListener)
        }

        // Shows the dialog once every setter for the chosen layout has been applied.
        commonDialog.showDialog()
    }

}
