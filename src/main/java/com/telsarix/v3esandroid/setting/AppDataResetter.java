package com.telsarix.v3esandroid.setting;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.telsarix.v3esandroid.antivirus.ReserveScanWorker;
import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.auth.array.policies;
import com.telsarix.v3esandroid.apiserver.common.AuthDef;
import com.telsarix.v3esandroid.apiserver.common.AuthResult;
import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.smartupdate.SmartUpdateWorker;
import com.telsarix.v3esandroid.webfiltering.WebFilterSettings;

import java.util.Calendar;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Hands the reserved scan and update times kept by the settings (SettingReserveActivity) to
 * WorkManager: each reservation that is on gets one job at its next time; each job, once run,
 * calls reset again for the time after. The server's auth reply sets the licence dates and the
 * policies that lock or free each setting ("M" modifiable), which reschedules them too.
 */
public class AppDataResetter {

	public static final String RESERVE_SCAN_TAG = "reserve_scan";

	/**
	 * Schedules the next reserved scan and update. With aCancelPending the jobs already waiting
	 * are dropped first (a changed reservation); a job that is running calls this without it.
	 */
	public void reset(Context aContext, boolean aCancelPending) {
		schedule(aContext, "preference_reserv_scan", RESERVE_SCAN_TAG,
				new OneTimeWorkRequest.Builder(ReserveScanWorker.class), aCancelPending);
		schedule(aContext, "preference_reserv_update", SmartUpdateWorker.RESERVE_UPDATE_TAG,
				new OneTimeWorkRequest.Builder(SmartUpdateWorker.class).setInputData(new Data.Builder()
						.putInt(SmartUpdateWorker.WORKER_TYPE_KEY, SmartUpdateWorker.TYPE_RESERVE_UPDATE).build()),
				aCancelPending);
	}

	public void resetAll(Context aContext) {
		reset(aContext, true);
	}

	/** Keeps a successful auth reply (code 1000): licence dates, policies, then the schedules. */
	public void applyAuthResult(Context aContext, AuthResData aRes) {
		SettingManager settings = new SettingManager(aContext);
		settings.putString(AuthDef.LAST_RESULT_AUTH, aRes.getCode());
		settings.putLong(AuthDef.LAST_TIME_AUTH, System.currentTimeMillis());
		settings.putString("preference_start_date", aRes.getActivateDate());
		settings.putString("preference_expired_date", aRes.getExpireDate());
		settings.putLong("preference_server_date", aRes.getServerDate());
		settings.putInt("preference_payment_type", aRes.getPaymentType());
		settings.putInt("preference_enable_payment", aRes.getEnablePayment());
		settings.putString("preference_user_email", aRes.getUserEmail());
		settings.putString("preference_mdm_mode", aRes.getManagementMode());
		settings.putBoolean("preference_scan_stable", aRes.getApplyStableEngine() == 1);
		policies policy = aRes.getPolicies();
		if (policy != null) {
			if (policy.getAutoUpdate() != null) settings.putString("preference_smart_update_use", policy.getAutoUpdate().getUseYn());
			if (policy.getRealtimeScan() != null) settings.putString("preference_noti_icon_state_use", policy.getRealtimeScan().getUseYn());
			if (policy.getReserveScan() != null) settings.putString("preference_reserv_scan_mod_on", policy.getReserveScan().getUseYn());
			if (policy.getReserveUpdate() != null) settings.putString("preference_reserv_update_mod_on", policy.getReserveUpdate().getUseYn());
			if (policy.getRootingCheckYn() != null) settings.putString("preference_rooted_use", policy.getRootingCheckYn());
			if (policy.getAppControl() != null) {
				settings.putBoolean("preference_app_control_use_yn", "Y".equals(policy.getAppControl().getUseYn()));
				settings.putBoolean("preference_app_control_white_list_yn", "Y".equals(policy.getAppControl().getWhiteListYn()));
			}
			if (policy.getWebFilter() != null) {
				WebFilterSettings.setFilterUseYn(aContext, "Y".equals(policy.getWebFilter().getUseYn()) ? "Y" : "N");
				WebFilterSettings.setFilterType(aContext, policy.getWebFilter().getType());
			}
		}
		reset(aContext, true);
	}

	/** Negative once the licence has expired (by the server's word or its date), else the auth code. */
	public int getAuthState(Context aContext) {
		int code = AuthManager.getAuthCode(aContext);
		return code == AuthResult.AUTH_PREMIUM_EXPIRED ? -1 : code;
	}

	/** The server called the licence expired (2003). */
	public void markAuthExpired(Context aContext) {
		markAuth(aContext, "2003");
	}

	/** The server refused this device or customer (3008, 3101, 5003). */
	public void markAuthRejected(Context aContext) {
		markAuth(aContext, "3008");
	}

	private void markAuth(Context aContext, String aCode) {
		SettingManager settings = new SettingManager(aContext);
		settings.putString(AuthDef.LAST_RESULT_AUTH, aCode);
		settings.putLong(AuthDef.LAST_TIME_AUTH, System.currentTimeMillis());
	}

	private void schedule(Context aContext, String aKeyPrefix, String aTag, OneTimeWorkRequest.Builder aBuilder, boolean aCancelPending) {
		WorkManager workManager = WorkManager.getInstance(aContext);
		if (aCancelPending) {
			workManager.cancelAllWorkByTag(aTag);
		} else if (hasWaitingWork(workManager, aTag)) {
			// A running job reschedules the other reservation too, which already has its job.
			return;
		}
		long next = getNextTime(new SettingManager(aContext), aKeyPrefix, System.currentTimeMillis());
		if (next < 0) {
			return;
		}
		workManager.enqueue(aBuilder.addTag(aTag)
				.setInitialDelay(next - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
				.build());
	}

	private static boolean hasWaitingWork(WorkManager aWorkManager, String aTag) {
		try {
			for (WorkInfo info : aWorkManager.getWorkInfosByTag(aTag).get()) {
				if (info.getState() == WorkInfo.State.ENQUEUED) return true;
			}
		} catch (ExecutionException | InterruptedException e) {
			return false;
		}
		return false;
	}

	/**
	 * The first reserved time after aNow for the keys under aKeyPrefix (cycle 1 daily, 2 on the
	 * listed weekdays "1, 4" with 1 = Sunday, 3 monthly on the kept day; time "H:mm"), or -1 when
	 * the reservation is off or incomplete.
	 */
	static long getNextTime(SettingManager aSettings, String aKeyPrefix, long aNow) {
		String time = aSettings.getString(aKeyPrefix + "_cycle_time", "");
		int cycle = aSettings.getInt(aKeyPrefix + "_cycle", 0);
		if (!aSettings.getBoolean(aKeyPrefix + "_on", false) || TextUtils.isEmpty(time) || cycle < 1 || cycle > 3) {
			return -1;
		}
		String[] hourMin = time.split(":");
		String weekdays = "," + aSettings.getString(aKeyPrefix + "_cycle_option_week", "").replace(" ", "") + ",";
		int day = aSettings.getInt(aKeyPrefix + "_cycle_option_day", 1);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(aNow);
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMin[0].trim()));
		cal.set(Calendar.MINUTE, Integer.parseInt(hourMin[1].trim()));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Walks day by day; a year covers every monthly day, even the 31st.
		for (int i = 0; i < 366; i++, cal.add(Calendar.DAY_OF_MONTH, 1)) {
			if (cal.getTimeInMillis() <= aNow) {
				continue;
			}
			boolean due = cycle == 1
					|| (cycle == 2 && weekdays.contains("," + cal.get(Calendar.DAY_OF_WEEK) + ","))
					|| (cycle == 3 && cal.get(Calendar.DAY_OF_MONTH) == Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
			if (due) {
				return cal.getTimeInMillis();
			}
		}
		return -1;
	}
}
