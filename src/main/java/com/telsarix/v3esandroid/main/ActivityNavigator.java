/*
 * Static helpers that open the app's screens through explicit Intents, each aimed at one Activity
 * class and sometimes carrying an int extra. Methods that take a Context cast it to Activity, so
 * callers must pass an Activity or a ClassCastException follows. Launches made with
 * startActivityForResult carry a request code, either a literal (3, 19, 22, 23) or
 * AppConstants.REQUEST_EULA and REQUEST_PREMIUM_REGISTRATION, and the result comes back to the
 * calling Activity's onActivityResult under that code. Only startScan checks state first: it asks
 * SmartUpdater and ScanController and shows a warning dialog instead of launching when either
 * reports a blocking condition.
 */
package com.telsarix.v3esandroid.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telsarix.v3esandroid.antitheft.ATActivity;
import com.telsarix.v3esandroid.antivirus.ScanActivity;
import com.telsarix.v3esandroid.antivirus.ScanController;
import com.telsarix.v3esandroid.antivirus.scanlog.LogActivity;
import com.telsarix.v3esandroid.antivirus.scanlog.LogScanActivity;
import com.telsarix.v3esandroid.appblock.view.SettingAppControlActivity;
import com.telsarix.v3esandroid.auth.PremiumRegActivity;
import com.telsarix.v3esandroid.common.dialog.CommonDialogs;
import com.telsarix.v3esandroid.guidewizard.EulaActivity;
import com.telsarix.v3esandroid.personaladviser.CategoryListActivity;
import com.telsarix.v3esandroid.setting.AboutActivity;
import com.telsarix.v3esandroid.setting.HelpActivity;
import com.telsarix.v3esandroid.setting.SettingActivity;
import com.telsarix.v3esandroid.setting.SettingReserveActivity;
import com.telsarix.v3esandroid.setting.SettingReserveWeekendActivity;
import com.telsarix.v3esandroid.webfiltering.ui.WebFilteringActivity;
import com.telsarix.v3esandroid.smartupdate.SmartUpdater;
import com.telsarix.v3osandroid.R;

public class ActivityNavigator {
   
   // ── 백신 기능 ──

   public static void startScan(Context aContext, int aScanType) {
      SmartUpdater updater = SmartUpdater.getInstance(aContext);
      // Order decides which warning wins. Flag 32, or scan type 8 or 14, gives the removal warning
      // even when flag 64 is also set. Flag 64 is checked only after that, and scan type 3 is
      // checked last. For example, scan type 3 with flag 64 set shows RSV_POP_DES02, not
      // RSV_POP_DES01. Unlike PopupNavigator.startScan, scan type 9 is not part of this first
      // check.
      if(updater.hasFlag(32) ||
            ScanController.getInstance(aContext).getScanType() == 8 || 
            ScanController.getInstance(aContext).getScanType() == 14) {
         showRemovalWarning(aContext);
      } else if (SmartUpdater.getInstance(aContext).hasFlag(64)) {
         showReserveConflictWarning(aContext);
      } else if (ScanController.getInstance(aContext).getScanType() == 3) {
         showReserveWarning(aContext);
      } else {
         Intent intent = new Intent(aContext, ScanActivity.class);
         // REORDER_TO_FRONT brings an existing ScanActivity in the task to the front instead of
         // stacking a second instance.
         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         // aScanType is passed on unchanged under the "scantype" key; nothing here validates it.
         intent.putExtra("scantype", aScanType);
         ((Activity)aContext).startActivityForResult(intent, 3);
      }
   }

   /**
    * The three warning helpers share the COM_AMS_TTL_WARNING title and differ only in the message
    * resource; none of them passes a click listener.
    */
   private static void showRemovalWarning(Context aContext) {
      CommonDialogs.showExitChoiceWithOk(aContext, aContext.getString(R.string.COM_AMS_TTL_WARNING), aContext.getString(R.string.REMO_POP_DES01), null);
   }

   private static void showReserveConflictWarning(Context aContext) {
      CommonDialogs.showExitChoiceWithOk(aContext, aContext.getString(R.string.COM_AMS_TTL_WARNING), aContext.getString(R.string.RSV_POP_DES02), null);
   }

   private static void showReserveWarning(Context aContext) {
      CommonDialogs.showExitChoiceWithOk(aContext, aContext.getString(R.string.COM_AMS_TTL_WARNING), aContext.getString(R.string.RSV_POP_DES01), null);
   }
   
   public static void openLog(Activity aActivity) {
      Intent intent = new Intent(aActivity, LogActivity.class);
      // The log mode is always 0 here, whereas PopupNavigator.openLog lets the caller choose it.
      intent.putExtra("logmode", 0);
      aActivity.startActivity(intent);
   }
   
   public static void openLogScan(Activity aActivity) {
      Intent intent = new Intent(aActivity, LogScanActivity.class);
      intent.putExtra("logmode", 0);
      aActivity.startActivity(intent);
   }
   
   // ── 도난 방지 ──
   public static void openAntiTheft(Context aContext) {
      Intent intent = new Intent(aContext, ATActivity.class);
      ((Activity)aContext).startActivity(intent);
   }
   
   // ── 앱 잠금 ──
   public static void openAppControl(Activity aActivity) {
      Intent intent = new Intent(aActivity, SettingAppControlActivity.class);
      aActivity.startActivity(intent);
   }
   
   // ── 개인맞춤 가이드 ──
   public static void openCategoryList(Context aContext) {
      Intent intent = new Intent(aContext, CategoryListActivity.class);
      ((Activity)aContext).startActivity(intent);
   }
   
   // ── 설정 ──
   public static void openSetting(Activity aActivity) {
      Intent settingIntent = new Intent(aActivity, SettingActivity.class);
      aActivity.startActivityForResult(settingIntent, 19);
   }
   
   public static void openReserve(Activity aActivity, int type) {
      Intent reserveIntent = new Intent(aActivity, SettingReserveActivity.class);
      // Both reserve screens put the caller's type under "extra_type". They differ in target class
      // and request code (22 here, 23 for the weekend screen), which is how a shared
      // onActivityResult tells their results apart.
      reserveIntent.putExtra("extra_type", type);
      aActivity.startActivityForResult(reserveIntent, 22);
   }

   public static void openReserveWeekend(Activity aActivity, int type) {
      Intent reserveIntent = new Intent(aActivity, SettingReserveWeekendActivity.class);
      reserveIntent.putExtra("extra_type", type);
      aActivity.startActivityForResult(reserveIntent, 23);
   }

   public static void openWebFilter(Activity aActivity, int type) {
      Intent settingWebFilterActivity = new Intent(aActivity, WebFilteringActivity.class);
      // This key is upper-case "EXTRA_TYPE", unlike the "extra_type" key used by the reserve
      // screens, and this screen starts without a result.
      settingWebFilterActivity.putExtra("EXTRA_TYPE", type);
      aActivity.startActivity(settingWebFilterActivity);
   }
   
   // ── 프리미엄 등록 ──
   public static void openPremiumRegistration(Activity aActivity) {
      Intent activationIntent = new Intent(aActivity, PremiumRegActivity.class);
      activationIntent.putExtra(PremiumRegActivity.EXTRA_REG_TYPE, 2);
      aActivity.startActivityForResult(activationIntent, AppConstants.REQUEST_PREMIUM_REGISTRATION);
   }
   
   // ── 도움말 ──
   public static void openHelp(Context aContext) {
      Intent intent = new Intent(aContext, HelpActivity.class);
      ((Activity)aContext).startActivity(intent);
   }
   
   // ── 최초 설치 유도 가이드 ──
   
   public static void startEula(Activity activity) {
      Intent eulaIntent = new Intent(activity, EulaActivity.class);
      // The EULA result returns under AppConstants.REQUEST_EULA (1001), the code the caller's
      // onActivityResult compares against.
      activity.startActivityForResult(eulaIntent, AppConstants.REQUEST_EULA);
   }

   // ── 정보 ──
   public static void openAbout(Activity activity) {
      Intent intent = new Intent(activity, AboutActivity.class);
      activity.startActivity(intent);
   }
}
