package com.telsarix.v3esandroid.antitheft.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telsarix.v3esandroid.antitheft.AntiTheftUtils;
import com.telsarix.v3esandroid.apiserver.TwilioApiHelper;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.twilio.RegistReqData;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

/**
 * Reports a successful VoIP registration to the server (reqtype 8) and marks it as reported.
 */
public class ResultSendWorker extends Worker {

	public ResultSendWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public Result doWork() {
		Context ctx = getApplicationContext();
		SettingManager prefs = new SettingManager(ctx);
		String custSeq = prefs.getString("preference_cust_seq", null);
		String deviceSeq = prefs.getString("preference_device_seq", null);
		if (TextUtils.isEmpty(custSeq) || TextUtils.isEmpty(deviceSeq)) {
			return Result.failure();
		}
		RegistReqData req = new RegistReqData();
		req.setCustSeq(Long.parseLong(custSeq));
		req.setDeviceSeq(Long.parseLong(deviceSeq));
		req.setPushToken(FcmTokenHelper.getStoredToken(ctx));
		req.setResultCode("1");
		req.setResultMessage(" ");
		CommonResData res = (CommonResData) new TwilioApiHelper(ctx).requestSyncApiServer(8, req, CommonResData.class);
		if (res == null || !"1000".equals(res.getCode())) {
			return Result.retry();
		}
		prefs.putBoolean(AntiTheftUtils.KEY_VOIP_REGISTERED_RESULT, true);
		return Result.success();
	}
}
