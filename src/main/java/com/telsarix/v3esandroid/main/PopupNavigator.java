/*
 * Static helpers that open scan, update, log, premium-expiry, file-delete-error, admin-settings
 * and permission screens by explicit Intent. startScan, startUpdate, openUpdatePopup and
 * openUpdatePopupWithError share one guard: each checks SmartUpdater flags and the current
 * ScanController scan type, and shows one of three warning dialogs instead of launching when a
 * blocking condition holds. startUpdate can hand off to openUpdatePopup, which runs the same guard
 * again. Most methods cast the Context to Activity, so callers must pass an Activity.
 */
package com.telsarix.v3esandroid.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telsarix.v3esandroid.antitheft.ATActivity;
import com.telsarix.v3esandroid.antivirus.ScanActivity;
import com.telsarix.v3esandroid.antivirus.ScanController;
import com.telsarix.v3esandroid.antivirus.scanlog.LogActivity;
import com.telsarix.v3esandroid.auth.PremiumExpiredActivity;
import com.telsarix.v3esandroid.common.dialog.CommonDialogs;
import com.telsarix.v3esandroid.main.dialog.FileDeleteErrDialog;
import com.telsarix.v3esandroid.permission.PermissionPanelActivity;
import com.telsarix.v3esandroid.setting.AdminSettingActivity;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.smartupdate.SmartUpdater;
import com.telsarix.v3esandroid.smartupdate.UpdateActivity;
import com.telsarix.v3esandroid.smartupdate.UpdatePopupActivity;
import com.telsarix.v3esandroid.utils.DeviceInfo;
import com.telsarix.v3osandroid.R;

public class PopupNavigator {
   
   // ── 백신 기능 ──

   public static void startScan(Context aContext, int aScanType) {
      SmartUpdater updater = SmartUpdater.getInstance(aContext);
      // Every guard in this class uses the same priority. Flag 32, or scan type 8, 9 or 14, comes
      // first, then flag 64, then scan type 3. For example, scan type 9 with flag 64 set shows the
      // removal warning.
      if(updater.hasFlag(32) ||
            ScanController.getInstance(aContext).getScanType() == 8 || 
            ScanController.getInstance(aContext).getScanType() == 9 || 
            ScanController.getInstance(aContext).getScanType() == 14) {
         showRemovalWarningDialog(aContext);
      } else if (SmartUpdater.getInstance(aContext).hasFlag(64)) {
         showReserveConflictDialog(aContext);
      } else if (ScanController.getInstance(aContext).getScanType() == 3) {
         showReserveWarningDialog(aContext);
      } else {
         Intent intent = new Intent(aContext, ScanActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         intent.putExtra("scantype", aScanType);
         ((Activity)aContext).startActivityForResult(intent, 3);
      }
   }
   
   public static void startUpdate(Context aContext) {
      SmartUpdater updater = SmartUpdater.getInstance(aContext);
      if(updater.hasFlag(32) ||
            ScanController.getInstance(aContext).getScanType() == 8 || 
            ScanController.getInstance(aContext).getScanType() == 9 || 
            ScanController.getInstance(aContext).getScanType() == 14) {
         showRemovalWarningDialog(aContext);
      } else if (SmartUpdater.getInstance(aContext).hasFlag(64)) {
         showReserveConflictDialog(aContext);
      } else if (ScanController.getInstance(aContext).getScanType() == 3) {
         showReserveWarningDialog(aContext);
      } else {
         
         // A network type of 0 from DeviceInfo sends the user to the update popup with type 2
         // unless "preference_data_network" is true. That setting counts as false when it was
         // never saved.
         if (DeviceInfo.getNetworkType(aContext.getApplicationContext()) == 0) {
   
            SettingManager sm = new SettingManager(aContext);
   
            if (!(sm.getBoolean("preference_data_network", false))) {
               openUpdatePopup(aContext, 2);
               // Returning here keeps UpdateActivity from also starting. The popup path repeats
               // the guard checks, which pass again unless the state changed in between.
               return;
            }
         }
   
         // The update result returns under request code 5.
         Intent intent = new Intent(aContext, UpdateActivity.class);
         ((Activity)aContext).startActivityForResult(intent, 5);
      }
   }
   
   public static void openUpdatePopup(Context aContext, int type) {
      SmartUpdater updater = SmartUpdater.getInstance(aContext);
      if(updater.hasFlag(32) ||
            ScanController.getInstance(aContext).getScanType() == 8 || 
            ScanController.getInstance(aContext).getScanType() == 9 || 
            ScanController.getInstance(aContext).getScanType() == 14) {
         showRemovalWarningDialog(aContext);
      } else if (SmartUpdater.getInstance(aContext).hasFlag(64)) {
         showReserveConflictDialog(aContext);
      } else if (ScanController.getInstance(aContext).getScanType() == 3) {
         showReserveWarningDialog(aContext);
      } else {
         Intent updateIntent = new Intent(aContext, UpdatePopupActivity.class);
         // Both popup methods use request code 8, so onActivityResult can't tell them apart by
         // code alone. Only openUpdatePopupWithError adds the "updatepopcode" extra.
         updateIntent.putExtra("updatepop", type);
         ((Activity)aContext).startActivityForResult(updateIntent, 8);
      }
   }
   
   public static void openUpdatePopupWithError(Context aContext, int type, int code) {
      SmartUpdater updater = SmartUpdater.getInstance(aContext);
      if(updater.hasFlag(32) ||
            ScanController.getInstance(aContext).getScanType() == 8 || 
            ScanController.getInstance(aContext).getScanType() == 9 || 
            ScanController.getInstance(aContext).getScanType() == 14) {
         showRemovalWarningDialog(aContext);
      } else if (SmartUpdater.getInstance(aContext).hasFlag(64)) {
         showReserveConflictDialog(aContext);
      } else if (ScanController.getInstance(aContext).getScanType() == 3) {
         showReserveWarningDialog(aContext);
      } else {
         Intent updateIntent = new Intent(aContext, UpdatePopupActivity.class);
         updateIntent.putExtra("updatepop", type);
         updateIntent.putExtra("updatepopcode", code);
         ((Activity)aContext).startActivityForResult(updateIntent, 8);
      }
   }
   
   public static void openLog(Context aContext, int mode) {
      Intent intent = new Intent(aContext, LogActivity.class);
      // mode goes into "logmode" as given, whereas ActivityNavigator.openLog always sends 0.
      intent.putExtra("logmode", mode);
      ((Activity)aContext).startActivity(intent);
   }
   
   // ── 프리미엄 만료 ──
   public static void openPremiumExpired(Context aContext, int popupKind) {
      // When ATActivity's static state reports it as showing, that screen is finished before the
      // expiry screen opens.
      if (ATActivity.isShowing) {
         ATActivity.finishCurrent();
      }
      Intent premiumexpiredintent = new Intent(aContext, PremiumExpiredActivity.class);
      premiumexpiredintent.putExtra(PremiumExpiredActivity.EXTRA_POPUP_KIND, popupKind);
      ((Activity)aContext).startActivityForResult(premiumexpiredintent, 24);
   }
   
   // ── 파일 삭제 오류 ──
   public static void openFileDeleteError(Context aContext) {
      // The file-delete error screen starts without a result, so nothing comes back to
      // onActivityResult.
      Intent premiumexpiredintent = new Intent(aContext, FileDeleteErrDialog.class);
      ((Activity)aContext).startActivity(premiumexpiredintent);
   }
   
   // ── 관리자용  설정 ──
   public static void openAdminSettings(Context aContext) {
      // The admin settings result returns under request code 16.
      Intent intent = new Intent(aContext, AdminSettingActivity.class);
      ((Activity)aContext).startActivityForResult(intent, 16);
   }
   
   public static void openPermissionPanel(Context aContext) {
   	// The Intent comes from PermissionPanelActivity.createIntent and starts directly from the
   	// Context, without the Activity cast used by the other methods.
   	aContext.startActivity(PermissionPanelActivity.createIntent(aContext));
   }
   
   /**
    * The three dialog helpers differ only in their message: REMO_POP_DES01 for the removal case,
    * RSV_POP_DES02 for flag 64, and RSV_POP_DES01 for scan type 3.
    */
   private static void showRemovalWarningDialog(Context aContext) {
      CommonDialogs.showExitChoiceWithOk(aContext, aContext.getString(R.string.COM_AMS_TTL_WARNING), aContext.getString(R.string.REMO_POP_DES01), new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            v.getId();
         }
      });
   }

   private static void showReserveConflictDialog(Context aContext) {
      CommonDialogs.showExitChoiceWithOk(aContext, aContext.getString(R.string.COM_AMS_TTL_WARNING), aContext.getString(R.string.RSV_POP_DES02), new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            v.getId();
         }
      });
   }

   private static void showReserveWarningDialog(Context aContext) {
      CommonDialogs.showExitChoiceWithOk(aContext, aContext.getString(R.string.COM_AMS_TTL_WARNING), aContext.getString(R.string.RSV_POP_DES01), new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            v.getId();
         }
      });
   }
}
