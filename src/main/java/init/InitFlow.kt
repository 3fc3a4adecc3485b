/*
 * Runs a first-run setup sequence by saving a step number and launching one screen for result for
 * each step. getInitStep reads the saved step. goToStep saves a new step before opening that
 * step's screen, so getInitStep then reports it. Each launch has its own request code, which lets
 * the calling activity's result handler tell the screens apart, and each applies the same slide
 * transition. The caller decides which step comes next.
 */
package init

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.telsarix.v3esandroid.antivirus.AVSetupActivity
import com.telsarix.v3esandroid.antivirus.ScanActivity
import com.telsarix.v3esandroid.auth.PremiumRegActivity
import com.telsarix.v3esandroid.guidewizard.EulaActivity
import com.telsarix.v3esandroid.main.DebugLog
import com.telsarix.v3esandroid.permission.PermissionNoticeActivity
import com.telsarix.v3esandroid.permission.PermissionPanelActivity
import com.telsarix.v3esandroid.settingmgr.SettingManager
import com.telsarix.v3osandroid.R

object InitFlow {
    /**
     * goToStep compares step ids only for equality, so the gap at 2 and the value 31 imply no
     * order here. Step 0 is also what getInitStep returns when no step has been saved.
     */
    const val INIT_STEP_PERMISSION_NOTICE = 0

    const val INIT_STEP_EULA = 1

    const val INIT_STEP_PREMIUM = 3
    const val INIT_STEP_APP_PERMISSION = 31

    const val INIT_STEP_AV_SETUP = 4

    const val INIT_STEP_SCAN = 5

    const val INIT_STEP_FINISH = 6

    const val INIT_STEP_MDM = 7

    /**
     * There is one request code per launched screen, from 10000 to 10006, so a result can be
     * matched back to its step. The finish step has no code because it launches nothing.
     */
    const val REQ_PERMISSION_NOTICE = 10000
    const val REQ_EULA = 10001
    const val REQ_APP_PERMISSION = 10002
    const val REQ_REG_PREMIUM = 10003
    const val REQ_AV_SETUP = 10004
    const val REQ_INIT_SCAN = 10005
    const val REQ_REG_MDM = 10006

    @JvmStatic
    fun getInitStep(context: Context): Int {
        // If no step has been saved yet, this returns 0, so setup starts at the permission notice.
        return SettingManager(context).getInt("main_init_step", INIT_STEP_PERMISSION_NOTICE)
    }

    // Stores the step, then opens its screen; INIT_STEP_FINISH opens nothing.
    @JvmStatic
    fun goToStep(activity: Activity, initStep: Int) {
        // The step is written before the launch, so it is recorded while its screen is still open.
        // Values that match no branch are stored too.
        SettingManager(activity).putInt("main_init_step", initStep)
        DebugLog.logInfo("xxxxxxxxx INIT STEP : $initStep")

        when (initStep) {
            INIT_STEP_PERMISSION_NOTICE -> startPermissionNotice(activity)
            INIT_STEP_EULA -> startEula(activity)
            INIT_STEP_PREMIUM -> startPremiumReg(activity)
            INIT_STEP_APP_PERMISSION -> startAppPermission(activity)
            INIT_STEP_AV_SETUP -> startAvSetup(activity)
            INIT_STEP_SCAN -> startScan(activity)
            INIT_STEP_MDM -> startMdmReg(activity)
        }
    }

    private fun startMdmReg(activity: Activity) {
        val intent = Intent(activity, PremiumRegActivity::class.java)
        // This opens the same screen as the premium step. The two are told apart by reg type 3
        // here against 1 there, and by the REQ_REG_MDM request code.
        intent.putExtra(PremiumRegActivity.EXTRA_REG_TYPE, 3)
        activity.startActivityForResult(intent, REQ_REG_MDM)
        // This is called right after starting the activity so the slide animation applies to this
        // transition. Every helper repeats it.
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    private fun startPermissionNotice(activity: Activity) {
        val intent = Intent(activity, PermissionNoticeActivity::class.java)
        activity.startActivityForResult(intent, REQ_PERMISSION_NOTICE)
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    private fun startEula(activity: Activity) {
        val intent = Intent(activity, EulaActivity::class.java)
        activity.startActivityForResult(intent, REQ_EULA)
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    private fun startAppPermission(activity: Activity) {
        val intent = PermissionPanelActivity.createIntent(activity)
        activity.startActivityForResult(intent, REQ_APP_PERMISSION)
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    private fun startPremiumReg(activity: Activity) {
        val intent = Intent(activity, PremiumRegActivity::class.java)
        intent.putExtra(PremiumRegActivity.EXTRA_REG_TYPE, 1)
        activity.startActivityForResult(intent, REQ_REG_PREMIUM)
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    private fun startAvSetup(activity: Activity) {
        val intent = Intent(activity, AVSetupActivity::class.java)
        activity.startActivityForResult(intent, REQ_AV_SETUP)
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    private fun startScan(activity: Activity) {
        val intent = Intent(activity, ScanActivity::class.java)
        // Brings an existing ScanActivity in this task to the front instead of stacking a second
        // instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("scantype", 12)
        activity.startActivityForResult(intent, REQ_INIT_SCAN)
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }
}
