package com.telsarix.v3esandroid.antitheft.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telsarix.v3esandroid.apiserver.TwilioApiHelper;
import com.telsarix.v3esandroid.apiserver.twilio.TokenReqData;
import com.telsarix.v3esandroid.apiserver.twilio.TokenResData;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

/**
 * Fetches the VoIP access token from the server (reqtype 7) and stores it; the registration that
 * follows it in the chain runs only on success.
 */
public class RequestAccTokenWorker extends Worker {

	public RequestAccTokenWorker(@NonNull Context context, @NonNull WorkerParameters params) {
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
		TokenReqData req = new TokenReqData();
		req.setCustSeq(Long.parseLong(custSeq));
		req.setDeviceSeq(Long.parseLong(deviceSeq));
		req.setPushToken(FcmTokenHelper.getStoredToken(ctx));

		TokenResData res = new TwilioApiHelper(ctx).requestSyncToken(7, req);
		if (res == null) {
			return Result.retry();
		}
		if (!"1000".equals(res.getCode()) || res.getData() == null || TextUtils.isEmpty(res.getData().getAccessToken())) {
			return Result.failure();
		}
		DeviceInfo.setTwilio(ctx, res.getData().getAccessToken());
		return Result.success();
	}
}
