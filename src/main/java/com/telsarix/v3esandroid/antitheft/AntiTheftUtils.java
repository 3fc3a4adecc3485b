/*
 * Static helpers for the anti-theft feature: preference key names, checks for the permissions and
 * system grants it needs, intents that open the matching settings screens, and WorkManager jobs
 * for VoIP registration. checkVoipRegistration chooses which registration job to queue. It decides
 * from the stored Twilio id, the time saved by markVoipRegisterTime, and the stored registered and
 * result flags. Every queued job needs a network connection. All jobs except the result sender are
 * queued only while the license is enabled.
 */
package com.telsarix.v3esandroid.antitheft;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.telsarix.v3esandroid.antitheft.receiver.ATAdminReceiver;
import com.telsarix.v3esandroid.antitheft.worker.RequestAccTokenWorker;
import com.telsarix.v3esandroid.antitheft.worker.ResultSendWorker;
import com.telsarix.v3esandroid.antitheft.worker.TwilioRegisterWorker;
import com.telsarix.v3esandroid.antitheft.worker.TwilioUnregisterWorker;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.permission.PermissionChecker;
import com.telsarix.v3esandroid.permission.PermissionType;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.webfiltering.WebAccessibilityService;

import license.LicenseManager;

/**
 * AntiTheft Utility Class
 */
public class AntiTheftUtils {

	public static final String KEY_USING = "AT_USING";
	public static final String KEY_MUGSHOT_ENABLED = "ATMugShotEnableKey";
	public static final String KEY_PASSWORD_CHANGE = "ATPasswordChangeKey";
	public static final String KEY_FIRST_WIZARD = "AT_FIRST_WIZARD";
	/**
	 * isVoipRegistrationExpired clears this once the stored registration time is a year old.
	 */
	public static final String KEY_VOIP_REGISTERED = "AT_VOIP_REGISTED";
	public static final String KEY_VOIP_REGISTER_TIME = "AT_VOIP_REGISTER_TIME";
	public static final String KEY_VOIP_REGISTERED_RESULT = "AT_VOIP_REGISTED_RESULT";

	public static final String KEY_BOOT_COMPLETED = "ATBootCompleted";
	/**
	 * Messages are stored under this prefix plus a position starting at 1. KEY_MESSAGE_POSITION
	 * holds the highest position used, which is also the count; AntiTheftController writes and
	 * clears these entries.
	 */
	public static final String KEY_MESSAGE_DATA = "ATMessageDataKey";
	public static final String KEY_MESSAGE_POSITION = "ATMessageDataPositionKey";

	/**
	 * checkVoipRegistration
	 */
	public static void checkVoipRegistration(Context context) {
		SettingManager prefs = new SettingManager(context);

		// Registration is renewed when there is no Twilio id, or when the one-year window has
		// passed.
		if (TextUtils.isEmpty(DeviceInfo.getTwilio(context))) {
			enqueueAccTokenAndRegister();
		} else if (isVoipRegistrationExpired(context)) {
			enqueueAccTokenAndRegister();
		} else if (prefs.getBoolean(KEY_VOIP_REGISTERED, false) == true) {
			if (prefs.getBoolean(KEY_VOIP_REGISTERED_RESULT, false) == false) {
				enqueueResultSend();
			}
		} else {
			enqueueTwilioRegister();
		}
	}

	/**
	 * 알림(무음, 진동 등) 사용 가능 여부 확인
	 */
	public static boolean isNotificationPolicyGranted(@NonNull Context context) {
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A missing service counts as no access.
		if (nm == null) {
			return false;
		}

		return nm.isNotificationPolicyAccessGranted();
	}

	/**
	 * 다른 앱 위에 표시 사용 가능 여부 확인
	 */
	public static boolean canDrawOverlays(@NonNull Context context) {
		return Settings.canDrawOverlays(context);
	}

	/**
	 * 시스템바 숨기기
	 */
	public static void hideSystemUi(View view) {
		if (view == null) return;

		// Immersive sticky mode hides the status and navigation bars, which come back briefly on a
		// swipe; the LAYOUT flags keep content laid out as if the bars were hidden.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Intent 생성: 기기 관리자 추가
	 */
	public static Intent createDeviceAdminIntent(Context context) {
		// This is the same receiver component that isDeviceAdminActive checks, so a grant made
		// through this intent is what makes that check pass.
		ComponentName cn = new ComponentName(context, ATAdminReceiver.class);
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, cn);
		return intent;
	}

	/**
	 * Intent 생성: 방해 금지
	 */
	public static Intent createNotificationPolicyIntent(Context context) {
		return new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
	}

	/**
	 * Intent 생성: 다른 앱 위에 표시
	 */
	@RequiresApi(api=Build.VERSION_CODES.M)
	public static Intent createOverlayPermissionIntent(Context context) {
		// The package URI opens this app's own overlay setting rather than the full list.
		return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
	}

	/**
	 * 접근성 서비스 사용 가능 여부 확인
	 */
	public static boolean isAccessibilityServiceEnabled(@NonNull Context context) {
		AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// FEEDBACK_ALL_MASK lists enabled services of every feedback type; entries with missing
		// resolve info or missing names are skipped instead of failing.
		for (AccessibilityServiceInfo info : am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
			if (info == null || info.getResolveInfo() == null || info.getResolveInfo().serviceInfo == null) {
				continue;
			}

			ServiceInfo serviceInfo = info.getResolveInfo().serviceInfo;
			if (serviceInfo.packageName == null || serviceInfo.name == null) {
				continue;
			}

			// The app package and the WebAccessibilityService class name must both match, so a
			// service with the same class name in another app does not count.
			boolean packageNameMatches = serviceInfo.packageName.equals(context.getApplicationContext().getPackageName());
			boolean classNameMatches = serviceInfo.name.equals(WebAccessibilityService.class.getName());
			if (packageNameMatches && classNameMatches) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 녹음 권한 획득 여부 확인
	 */
	public static boolean hasRecordAudioPermission(@NonNull Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 백그라운드에서 위치 정보 권한 획득 여부 확인
	 */
	public static boolean hasBackgroundLocationPermission(@NonNull Context context) {
		// Android versions before 10 have no separate background permission, so this is true
		// there.
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
			|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * 위치정보 권한 획득 여부 확인
	 */
	public static boolean hasLocationPermission(@NonNull Context context) {
		// On Android 10 and later, fine and coarse location count only if background location is
		// also granted. Example: fine and coarse granted but background denied gives false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || hasBackgroundLocationPermission(context)) {
			return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		}
		return false;
	}

	/**
	 * 사용 정보 권한 획득 여부 확인
	 */
	public static boolean hasUsageStatsPermission(@NonNull Context context) {
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);

		try {
			// If no activity handles the usage access settings screen, false is returned without
			// checking the app op.
			if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
				return false;
			}

			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);

			AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			// checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts, so the
			// default or ignored modes give false.
			int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, info.uid, info.packageName);
			return mode == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * VPN 연결 권한 획득 여부 확인
	 */
	public static boolean hasVpnPermission(Context context) {
		return PermissionChecker.isGranted(context, PermissionType.VPN_PREPARE);
	}

	/**
	 * 기기 관리자 활성화 여부 확인
	 */
	public static boolean isDeviceAdminActive(@NonNull Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm == null) {
			return false;
		}

		ComponentName cn = new ComponentName(context, ATAdminReceiver.class);
		try {
			return dpm.isAdminActive(cn);
		} catch (SecurityException e) {
			return false;
		}
	}

	/**
	 * isVoipRegistrationExpired
	    - 기간 : 1년
	 */
	public static boolean isVoipRegistrationExpired(Context context) {
		SettingManager prefs = new SettingManager(context);
		long lastRegistered = prefs.getLong(KEY_VOIP_REGISTER_TIME, 0);

		// 제한 기간 1년
		if ((System.currentTimeMillis() - lastRegistered) >= 1000 * 60 * 60 * 24 * 365L) {
			// The check also clears the registered flag, so from then on the stored state shows
			// the device as unregistered.
			prefs.putBoolean(KEY_VOIP_REGISTERED, false);
			return true;
		}

		return false;
	}

	/**
	 * GPS 사용 가능 여부 확인
	 */
	public static boolean isGpsEnabled(@NonNull Context context) {
		final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; network location is not considered.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * KeyguardLocked
	 */
	public static boolean isKeyguardLocked(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardManager == null) {
			return false;
		}

		// True while the keyguard is up; a missing service counts as unlocked.
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * 전화/메시지 잠금 모든 권한 확인
	 */
	public static boolean meetsAllPermissions(@NonNull Context context) {
		// Evaluated left to right and stops at the first missing grant; usage stats, VPN and
		// accessibility are not part of this check.
		return AntiTheftUtils.isDeviceAdminActive(context)
				&& AntiTheftUtils.canDrawOverlays(context)
				&& AntiTheftUtils.hasLocationPermission(context)
				&& AntiTheftUtils.hasRecordAudioPermission(context)
				&& AntiTheftUtils.isNotificationPolicyGranted(context);
	}

	/**
	 * TwilioRegisterWorker
	 */
	public static void enqueueTwilioRegister() {
		// Nothing is queued while the license is disabled.
		if (LicenseManager.instance.isEnabled()) {
			Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

			OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(TwilioRegisterWorker.class).setConstraints(constraints).build();
			WorkManager.getInstance().enqueue(request);
		}
	}

	/**
	 * 위치정보 및 녹음 권한 요청
	 */
	public static void requestLocationPermissions(Activity activity, int requestCode) {
		// RECORD_AUDIO is asked for in the same dialog. Background location is not requested here,
		// so on Android 10 and later hasLocationPermission can still be false afterwards.
		final String[] permissions = new String[]{
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.RECORD_AUDIO
		};
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	/**
	 * ResultSendWorker
	 */
	public static void enqueueResultSend() {
		// Unlike the register and unregister jobs, this job is queued whatever the license state.
		Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ResultSendWorker.class).setConstraints(constraints).build();
		WorkManager.getInstance().enqueue(request);
	}

	/**
	 * RequestAccTokenWorker -> TwilioRegisterWorker
	 */
	public static void enqueueAccTokenAndRegister() {
		if (!LicenseManager.instance.isEnabled()) {
			return;
		}
		Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

		OneTimeWorkRequest tokenRequest = new OneTimeWorkRequest.Builder(RequestAccTokenWorker.class).setConstraints(constraints).build();
		OneTimeWorkRequest registerRequest = new OneTimeWorkRequest.Builder(TwilioRegisterWorker.class).setConstraints(constraints).build();

		// The register job runs only after the token job has succeeded; if the token job fails,
		// the register job does not run.
		WorkManager.getInstance().beginWith(tokenRequest)
			 .then(registerRequest)
			 .enqueue();
	}

	/**
	 * TwilioUnregisterWorker
	 */
	public static void enqueueTwilioUnregister() {
		if (LicenseManager.instance.isEnabled()) {
			Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
			OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(TwilioUnregisterWorker.class).setConstraints(constraints).build();
			WorkManager.getInstance().enqueue(request);
		}
	}

	/**
	 * markVoipRegisterTime
	 */
	public static void markVoipRegisterTime(Context context) {
		SettingManager prefs = new SettingManager(context);
		// isVoipRegistrationExpired measures the one-year window from this time.
		prefs.putLong(KEY_VOIP_REGISTER_TIME, System.currentTimeMillis());
	}

}
