/*
 * Shows a registration-complete dialog filled from stored settings and reports the user's choice
 * to an optional listener. showRegComplete must run first: it sets the layout, and until then
 * setDialogImage and setTitleText find no views and do nothing. The OK button notifies onConfirm,
 * a back press notifies onCancel, and every click dismisses the dialog.
 */
package regdialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.telsarix.v3osandroid.R
import com.telsarix.v3esandroid.settingmgr.SettingManager
import dialoglistener.DialogListener
import java.text.SimpleDateFormat

class RegCompleteDialog(
    context: Context,
    themeResId: Int,
    var listener: DialogListener?
) : Dialog(context, themeResId),
    View.OnClickListener {

    fun setDialogImage(param: Int) {
        val image = findViewById<ImageView>(R.id.dialog_reg_img)
        image?.setImageResource(param)
    }

    fun setTitleText(param: String?) {
        val title = findViewById<TextView>(R.id.regtitletxt)
        title?.text = param
    }

    override fun onBackPressed() {
        super.onBackPressed()
        listener?.onCancel()
    }


    /**
     * Sets the layout before any lookup so the email, button and expiry views resolve.
     */
    fun showRegComplete(){
        setContentView(R.layout.dialog_reg_complete)
        val pref = SettingManager(context)
        val email = pref.getString("preference_user_email",null)
        val email_txt = findViewById<TextView>(R.id.emailtxt)
        email_txt?.text = String.format(context.getString(R.string.RGST_CMP_DES02),email)

        findViewById<Button>(R.id.okbtn)?.setOnClickListener(this)

        showExpiration(pref)
    }

    private fun showExpiration(pref: SettingManager) {
        // Both settings default to 1 when absent, so a missing payment type falls through to the
        // stored expiry date.
        val paymentType = pref.getInt("preference_payment_type", 1)
        val isPaymentEnabled = pref.getInt("preference_enable_payment", 1) == 1

        // Payment types 2 and 3 show a fixed label instead of the stored expiry date
        val dateText = when {
            // If preference_enable_payment is anything but 1, types 2 and 3 also fall through to
            // the stored date.
            paymentType == 2 && isPaymentEnabled ->
                context.getString(R.string.ABOUT_TXT04) + context.getString(R.string.ABOUT_TXT06)

            paymentType == 3 && isPaymentEnabled ->
                context.getString(R.string.ABOUT_TXT04) + context.getString(R.string.ABOUT_TXT05)

            else -> {
                val rawDate = pref.getString("preference_expired_date", null)
                formatDate(rawDate)
            }
        }

        val expirationText = findViewById<TextView>(R.id.duedate)
        expirationText?.text = String.format(
            context.getString(R.string.RGST_CMP_DES04),
            dateText
        )
    }

    /**
     * Reformats an eight-digit year-month-day value into dot-separated form. A null or unparsable
     * value makes parse throw, and the catch returns an empty string.
     */
    private fun formatDate(rawDate: String?): String {
        return try {
            SimpleDateFormat("yyyy.MM.dd")
                .format(SimpleDateFormat("yyyyMMdd").parse(rawDate))
        } catch (e: Exception) {
            ""
        }
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.okbtn ->{
                listener?.onConfirm()
            }
        }

        // Runs after any click, so the listener is notified before the dialog closes.
        dismiss()
    }
}
