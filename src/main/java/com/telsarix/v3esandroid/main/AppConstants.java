/*
 * Shared constants and small static helpers. The constants cover request codes, preference keys,
 * file and path names, and millisecond durations. The helpers convert dp to pixels, turn a past
 * timestamp into relative text, build PendingIntents for the launcher or the accessibility
 * settings, and collect a diagnostic string from engine files. formatRelativeTime depends on the
 * duration fields and hands anything older than seven days to formatDateTime. The duration fields
 * are static but not final, so they are shared mutable values, while everything else is a constant
 * or a stateless method.
 */
package com.telsarix.v3esandroid.main;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.TypedValue;

import com.telsarix.v3esandroid.utils.PendingIntentFlags;
import com.telsarix.v3osandroid.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class AppConstants {
	public static final int INT_MINUS_1_A = -1;
	public static final int INT_MINUS_2_B = -2;
	public static final int INT_MINUS_3_C = -3;
	public static final int INT_MINUS_4_D = -4;
	public static final int INT_MINUS_5_E = -5;
	public static final int INT_MINUS_6_F = -6;
	public static final int INT_MINUS_7_G = -7;
	public static final int INT_MINUS_8_H = -8;
	public static final int INT_MINUS_9_I = -9;
	public static final int INT_MINUS_10_J = -10;
	public static final int INT_MINUS_1000_K = -1000;
	public static final int INT_1_L = 1;
	public static final int INT_27 = 27;
	public static final int INT_28 = 28;
	public static final int INT_29 = 29;

	/**
	 * ActivityNavigator.startEula and openPremiumRegistration use these request codes. Keeping
	 * them apart from the literal codes the navigators use (3, 5, 8, 16, 19, 22, 23, 24) lets one
	 * onActivityResult tell the launches apart.
	 */
	public static final int REQUEST_EULA = 1001;
	public static final int REQUEST_PREMIUM_REGISTRATION = 1002;

	//-- Preference 키값 등 --//
	public static final String PREF_VERSION_CODE = "versioncode";			// Product Version
	/**
	 * These strings are preference keys, so changing a value would leave data already stored under
	 * the old key unread.
	 */
	public static final String PREF_PRODUCT_INIT = "product_init";			// Product Init
	public static final String PREF_PRODUCT_DB_INIT = "product_dbinit";		// Product DB Init
	public static final String PREF_PRODUCT_VERSION = "productversion";		// Product Version
	public static final String PREF_LICENSE = "license";					// 사용권(라이선스)정보
	public static final String PREF_LAST_UPDATE = "lastupdate";				// 최근 업데이트 정보
	public static final String PREF_LAST_SCAN = "lastscan";					// 최근 실행된 검사 정보
	public static final String PREF_NEXT_UPDATE = "nextupdate";				// 다음번에 일정대로 업데이트를 하는 시간정보

	public static final String PREF_SMART_UPDATE = "preference_smart_update";	// 모바일 업데이트 환경설정
	public static final String PREF_SMART_UPDATE_TRY = "smartupdatetry";		// 모바일 엔진 업데이트 시도 정보
	public static final String PREF_SMART_UPDATE_LIST = "smartupdatelist";		// 모바일 엔진 업데이트 목록 정보

	public static final String PREF_SCAN_DETAIL = "preference_scan_detail";		// 검사 (항목 상세등 정보 sub category)
	public static final String PREF_SCAN_PUA = "preference_scan_pua";			// 검사 - pua 검역설정
	public static final String PREF_PREINSTALL_SCAN = "preinstallscan";			// 설치된 정보에 대한 검사 실행 정보
	public static final String PREF_PREINSTALL_SCAN_INIT = "preinstallscaninit";// 검사 설정 초기화 여부
	public static final String PREF_SCAN_CLOUD = "preference_scan_cloud";		// 검사 - cloud
	public static final String PREF_DONT_CHECK_PREINSTALL = "dontcheckpreinst";// 사전 설치 검사 제외 정보

	public static final String PREF_GUIDE_WIZARD = "guidewizard";				// 가이드 가담 정보

	public static final String PREF_INIT_SCAN_COMPLETED = "initscancompleted";
	public static final String PREF_INIT_SCAN_SUCCESS = "initscansuccess";		// 최초 설치 검사 성공 여부
	public static final String PREF_INIT_SCAN_CALLED = "initscancalled";		// 최초 설치 검사 수행 여부

	public static final String MIME_APK = "application/vnd.android.package-archive";

	//-- 개발자가 설정한 사이즈 비율. (실제 사이즈는 아니다.) --//
	public static final float DEFAULT_RATIO = 0.8f;

	// 설정
	public static final String PREF_DOWNLOAD_SCAN = "downloadscan";				// 다운로드 파일 검사 여부.
	public static final String FILE_KEY = "file";
	public static final String PREF_DEVICE_ADMIN_APK = "devadminapk";			// Device Admin 모드 APK

	public static final String PREF_FLOATING_HELP = "floating_help";			// Floating helper 설정
	public static final String PREF_GA = "ga";
	public static final String PREF_ACTIVATION_CODE = "activationcode";			// App 활성화 정보 정보...
	public static final String DIR_V3ES = "/V3ES";

	public static final String PREF_AUTO_URL_VERSION = "autourlversion";		// 자동 url update Version Info
	public static final String PREF_SUPPORT_CELLULAR = "pref_support_celular";	// wifi 사용하지 않는데도 서버에 접속할 수 있는지 설정값

	public static final String PREF_DEVICE_ADMIN_STATE = "device_admin_state";
	public static final String GOOGLE_PACKAGE = "com.google";
	public static final String PREF_MSDK_ENGINE_VERSION = "msdk_engine_version";	//msdk engine version

	public static final String PREF_NEW_INSTALLED_OVER_TARGET30 = "new_installed_over_target30";
	public static final String PREF_PERMISSION_ASKED = "permission_asked";

	public static final int INT_10_J = 10;
	public static final int INT_0_J = 0;
	public static final int INT_11_K = 11;
	public static final int INT_1_K = 1;
	public static final int INT_12_L = 12;
	public static final int INT_MINUS_1_L = -1;
	public static final int INT_13_M = 13;
	public static final int INT_1_M = 1;
	public static final int INT_14_N = 14;
	public static final int INT_0_N = 0;
	public static final int INT_15_O = 15;
	public static final String PATH_UPDATE = "update";
	public static final int INT_16_P = 16;
	public static final String PATH_PATCH = "patch";
	public static final int INT_17_Q = 17;
	public static final String PATH_ASSET = "asset";
	public static final int INT_18_R = 18;
	public static final String FILE_BUILD_INFO = "bldinfo.ini";
	public static final int INT_19_S = 19;
	public static final String FILE_AMS_DSR = "ams.dsr";
	public static final int INT_20_T = 20;
	public static final String JSON_BUILD = "Build";
	public static final int INT_21_U = 21;
	public static final String JSON_STATE = "State";
	public static final int INT_22_V = 22;
	public static final String JSON_BUILD_NUMBER = "BuildNumber";
	public static final int INT_23_W = 23;
	public static final String FILE_V3_MOBILE_ENGINE = "v3mobilep.v3d";
	public static final int INT_24_X = 24;
	public static final String FILE_DSC_SVR = "dsc.svr";
	public static final int INT_25_Y = 25;
	public static final int INT_1_Y = 1;
	public static final int INT_26_Z = 26;
	public static final int INT_0_Z = 0;
	public static final int INT_1200_C = 1200;
	public static final int INT_1000_Y = 1000;
	public static final int INT_1_C = 1;
	public static final int INT_2_M = 2;
	public static final int INT_3_D = 3;
	public static final int INT_5_E = 5;
	public static final int INT_6_F = 6;
	public static final int INT_7_G = 7;
	public static final int INT_8_H = 8;
	public static final int INT_9_I = 9;
	public static final int INT_0_B = 0;
	public static final int INT_MINUS_1_V = -1;
	public static final int INT_0_W = 0;
	public static final int INT_MINUS_2_X = -2;

	/**
	 * UPDATE_RETRY_INTERVAL is 10,000 ms. The derived values are computed once at class load:
	 * 3,600,000 ms for an hour, 86,400,000 for a day and 604,800,000 for a week. Because they are
	 * copies, assigning ONE_MINUTE_MILLIS later would not change ONE_HOUR_MILLIS or anything built
	 * from it.
	 */
	public static long UPDATE_RETRY_INTERVAL = 10 * 1000;			// 10초
	public static long ONE_MINUTE_MILLIS = 60000L;					// 1분 계산을 위한 상수
	public static long ONE_HOUR_MILLIS = ONE_MINUTE_MILLIS * 60;	// 1시간 계산을 위한 상수
	public static long FOUR_HOURS_MILLIS = ONE_HOUR_MILLIS * 4;		// 4시간 계산을 위한 상수
	public static long EIGHT_HOURS_MILLIS = ONE_HOUR_MILLIS * 8;	// 8시간 계산을 위한 상수
	public static long TWELVE_HOURS_MILLIS = ONE_HOUR_MILLIS * 12;	// 12시간 계산을 위한 상수
	public static long ONE_DAY_MILLIS = ONE_HOUR_MILLIS * 24;		// 하루 계산을 위한 상수
	public static long ONE_WEEK_MILLIS = ONE_DAY_MILLIS * 7;		// 7일 계산을 위한 상수
	/**
	 * This holds ONE_DAY_MILLIS's value at load time, 86,400,000 ms, as a copy rather than a link.
	 */
	public static long NEXT_UPDATE_INTERVAL = ONE_DAY_MILLIS;		// 다음 정기 업데이트까지 (매일 반복 알람과 같은 주기)

	/**
	 * applyDimension multiplies dp by the display density and the int cast truncates. For example,
	 * 10 dp at density 2.625 gives 26.25, which is returned as 26.
	 */
	public static int dpToPixels(Context context, float dp) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

	}

	/**
	 * Builds a diagnostic string in three parts: the content of the .su.down file under the app's
	 * files directory, then " | " and a newline, then an ls -l listing of the engine directory.
	 * The text gathered so far is returned on success and on any failure.
	 */
	public static String readSuDownStatus(Context ctx) {
		InputStream is = null;
		BufferedReader buf = null;
		String sResult = "";
		try {
			String sDir = ctx.getApplicationContext().getFilesDir().getAbsolutePath();
			String sFile = sDir + "/telsarix/engine/SUarez/.su.down";
			File file = new File(sFile);
			is = new FileInputStream(file);
			if (file.exists()) {
				buf = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				String line = "";
				StringBuffer sb = new StringBuffer();

				while ((line = buf.readLine()) != null) { 
					// Lines are appended with no separator, so line breaks in the file are lost;
					// lines "a" and "b" become "ab".
					sb.append(line);
				}
				sResult = sb.toString();
			}else {
				sResult += "su.down file not exist";
			}

			if (buf != null) {
				buf.close();
			}
			is.close();

			sResult += " | \n";

			Process process;
			// Runtime.exec splits this command string on whitespace, so a files path containing
			// spaces would reach ls as several arguments.
			String command = "ls -l " + sDir + "/telsarix/engine";
			process = Runtime.getRuntime().exec(command);
			buf = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));

			String line;

			while ((line = buf.readLine()) != null) {
				// The listing lines are joined with no separator as well.
				sResult += line;
			}
			buf.close();
			return sResult;
		} catch (Exception e) {
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e1) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
				}
			}
		}
		return sResult;
	}

	/**
	 * Builds a PendingIntent that opens the system accessibility settings screen. requestCode
	 * keeps it apart from other PendingIntents of this app that hold an equal Intent.
	 */
	public static PendingIntent createAccessibilityPendingIntent(Context packageContext, String aPackageName, int pid, int requestCode, int flags) {
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		return PendingIntent.getActivity(packageContext, requestCode, intent, PendingIntentFlags.withImmutableFlag(flags));
	}

	/**
	 * Turns a past epoch-millisecond time into short relative text. A time of 0 yields "-" and a
	 * future time counts as zero elapsed. Under a minute gives COM_JUST_NOW, under an hour gives
	 * whole minutes plus COM_M_AGO, and under a day gives whole hours plus COM_H_AGO. One day
	 * gives COM_YESTERDAY, two to seven days give the day count plus COM_D_AGO, and anything older
	 * gives the absolute short date-time.
	 */
	public static String formatRelativeTime(long pTime, Context context) {
		String unit = "";
		String time = "";
		long passedTime = 0;

		if(pTime != 0) {
			passedTime = System.currentTimeMillis() - pTime;
			// A future pTime would give a negative difference, so it is clamped to 0 and shown as
			// just now.
			passedTime = passedTime < 0 ? 0 : passedTime;
			if( passedTime >= ONE_DAY_MILLIS ){	// 1일 이상이면
				int day = 0;
				// Whole days are counted by repeated subtraction and the leftover hours are
				// dropped. For example, 3 days and 5 hours gives day 3 and the text "3" plus
				// COM_D_AGO.
				while(passedTime >= ONE_DAY_MILLIS){
					passedTime -= ONE_DAY_MILLIS;
					day += 1;
				}
				if(day == 1)
					unit = context.getResources().getString(R.string.COM_YESTERDAY);
				else if(day <= 7)
					unit = day + context.getResources().getString(R.string.COM_D_AGO);
				else
					return formatDateTime(pTime);
			}else{
				if(passedTime < ONE_MINUTE_MILLIS){
					unit = context.getResources().getString(R.string.COM_JUST_NOW);
				}else if(passedTime < ONE_HOUR_MILLIS){
					// Integer division floors the value; 150,000 ms (2.5 minutes) gives "2".
					time = Long.toString(passedTime/ONE_MINUTE_MILLIS);
					unit = context.getResources().getString(R.string.COM_M_AGO);
				}else{
					// For example, 5,400,000 ms (90 minutes) gives "1" with COM_H_AGO.
					time = Long.toString(passedTime/ONE_HOUR_MILLIS);
					unit = context.getResources().getString(R.string.COM_H_AGO);
				}
			}
		} else {
			// A zero timestamp is treated as not set, so unit stays empty and the result is just
			// "-".
			time = "-";
		}

		// In the day branches the number is already inside unit and time is empty, so the result
		// is unit alone.
		return time + unit;
	}

	/**
	 * Uses SHORT date and SHORT time styles in the device's default locale, so the exact text
	 * varies with the locale.
	 */
	public static String formatDateTime(long pTime){
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(new Date(pTime));
	}

	/**
	 * Creates a launcher-style Intent for LauncherActivity. The PendingIntent is always immutable
	 * because FLAG_IMMUTABLE is added to whatever flags the caller passes.
	 */
	public static PendingIntent createLauncherPendingIntent(Context context, int requestCode, int flags) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setComponent(new ComponentName(context, LauncherActivity.class));
		return PendingIntent.getActivity(context, requestCode, launchIntent, flags | PendingIntent.FLAG_IMMUTABLE);
	}

	public static PendingIntent createLauncherPendingIntentWithExtra(Context context, String extraKey, int extraValue, int requestCode, int flags) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setComponent(new ComponentName(context, LauncherActivity.class));
		// Intent.filterEquals ignores extras, so the action is set to the current time to make
		// each Intent distinct. Without it, a PendingIntent with the same requestCode would match
		// an existing one and could keep its older extra value. This also replaces the ACTION_MAIN
		// set above.
		launchIntent.setAction(Long.toString(System.currentTimeMillis()));
		launchIntent.putExtra(extraKey, extraValue);
		return PendingIntent.getActivity(context, requestCode, launchIntent, PendingIntentFlags.withImmutableFlag(flags));
	}
}
