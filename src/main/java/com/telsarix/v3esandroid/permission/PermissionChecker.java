package com.telsarix.v3esandroid.permission;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Process;
import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.telsarix.v3esandroid.antitheft.AntiTheftUtils;

/**
 * Whether one permission or system setting of PermissionType is granted now.
 */
public class PermissionChecker {

	public static boolean isGranted(Context context, PermissionType type) {
		switch (type) {
		case STORAGE:
			// From Android 11 a scanner needs all-files access; before that the runtime permission.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
			}
			return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		case LOCATION:
			return AntiTheftUtils.hasLocationPermission(context);
		case BACKGROUND_LOCATION:
			return AntiTheftUtils.hasBackgroundLocationPermission(context);
		case RECORD_AUDIO:
			return AntiTheftUtils.hasRecordAudioPermission(context);
		case NOTIFICATION:
			return NotificationManagerCompat.from(context).areNotificationsEnabled();
		case ACCESSIBILITY:
			return AntiTheftUtils.isAccessibilityServiceEnabled(context);
		case GPS:
			return AntiTheftUtils.isGpsEnabled(context);
		case ACCESS_NOTI_POLICY:
			return AntiTheftUtils.isNotificationPolicyGranted(context);
		case ADMIN:
			return AntiTheftUtils.isDeviceAdminActive(context);
		case OVERLAY:
			return AntiTheftUtils.canDrawOverlays(context);
		case USAGE_ACCESS:
			return AntiTheftUtils.hasUsageStatsPermission(context);
		case VPN_START:
		case VPN_PREPARE:
			// No consent intent means the user has already allowed this app's VPN.
			return VpnService.prepare(context) == null;
		case BATTERY:
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
		default:
			return false;
		}
	}
}
