package com.telsarix.v3esandroid.antitheft.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telsarix.v3esandroid.antitheft.AntiTheftUtils;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.UnregistrationListener;
import com.twilio.voice.Voice;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Withdraws the VoIP registration of the stored tokens.
 */
public class TwilioUnregisterWorker extends Worker {

	public TwilioUnregisterWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public Result doWork() {
		Context ctx = getApplicationContext();
		String accessToken = DeviceInfo.getTwilio(ctx);
		String fcmToken = FcmTokenHelper.getStoredToken(ctx);
		if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(fcmToken)) {
			return Result.failure();
		}
		final boolean[] unregistered = {false};
		final CountDownLatch done = new CountDownLatch(1);
		Voice.unregister(accessToken, Voice.RegistrationChannel.FCM, fcmToken, new UnregistrationListener() {
			@Override
			public void onUnregistered(String accessToken, String fcmToken) {
				unregistered[0] = true;
				done.countDown();
			}

			@Override
			public void onError(RegistrationException error, String accessToken, String fcmToken) {
				done.countDown();
			}
		});
		try {
			done.await(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return Result.retry();
		}
		if (!unregistered[0]) {
			return Result.retry();
		}
		new SettingManager(ctx).putBoolean(AntiTheftUtils.KEY_VOIP_REGISTERED, false);
		return Result.success();
	}
}
