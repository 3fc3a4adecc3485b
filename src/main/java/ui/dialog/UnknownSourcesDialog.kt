/*
 * Shows a dialog that either closes its host activity or opens the system screen for allowing
 * installs from unknown sources for this app's package. The caller must call inflateLayout so both
 * buttons route clicks here. Any click, or Back, also dismisses the dialog.
 */
package ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.Button
import com.telsarix.v3osandroid.R

class UnknownSourcesDialog : Dialog, View.OnClickListener {
    private var hostActivity: Activity

    constructor(activity: Activity, themeResId: Int) : super(activity, themeResId) {
        hostActivity = activity
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Forces the soft keyboard hidden once the dialog leaves the window.
        applySoftInputMode()
    }

    private fun applySoftInputMode() {
        this.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
    }

    fun getActivity() : Activity {
        return hostActivity
    }

    fun inflateLayout(layoutResID: Int) {
        setContentView(layoutResID)
        findViewById<Button>(R.id.left_finish_btn)?.setOnClickListener(this)
        findViewById<Button>(R.id.right_ok_btn)?.setOnClickListener(this)
    }

    override fun onBackPressed() {
        // Back closes the host activity as well as the dialog.
        hostActivity.finish()
        super.onBackPressed()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_finish_btn -> hostActivity.finish()
            R.id.right_ok_btn -> Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                data = Uri.parse("package:"+getActivity().packageName)
                // The settings result comes back to the host activity's onActivityResult with
                // request code 21.
                getActivity().startActivityForResult(this, 21)
            }
        }
        // Runs for every click, including ids not matched above, so the dialog never stays open
        // after a click.
        this.dismiss()
    }

}
