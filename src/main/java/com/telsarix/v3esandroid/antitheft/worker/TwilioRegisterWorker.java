package com.telsarix.v3esandroid.antitheft.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telsarix.v3esandroid.antitheft.AntiTheftUtils;
import com.telsarix.v3esandroid.apiserver.TwilioApiHelper;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.RegistrationListener;
import com.twilio.voice.Voice;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Registers the stored access token and FCM token for incoming VoIP calls. Success marks the
 * registration and its time and queues the result report; a failure is reported at once.
 */
public class TwilioRegisterWorker extends Worker {

	public TwilioRegisterWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public Result doWork() {
		Context ctx = getApplicationContext();
		SettingManager prefs = new SettingManager(ctx);
		String accessToken = DeviceInfo.getTwilio(ctx);
		String fcmToken = FcmTokenHelper.getStoredToken(ctx);
		if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(fcmToken)) {
			return Result.failure();
		}
		final boolean[] registered = {false};
		final CountDownLatch done = new CountDownLatch(1);
		Voice.register(accessToken, Voice.RegistrationChannel.FCM, fcmToken, new RegistrationListener() {
			@Override
			public void onRegistered(@NonNull String accessToken, @NonNull String fcmToken) {
				registered[0] = true;
				done.countDown();
			}

			@Override
			public void onError(@NonNull RegistrationException error, @NonNull String accessToken, @NonNull String fcmToken) {
				new TwilioApiHelper(ctx).simpleAsyncSend(false, error.getMessage());
				done.countDown();
			}
		});
		try {
			done.await(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return Result.retry();
		}
		prefs.putBoolean(AntiTheftUtils.KEY_VOIP_REGISTERED, registered[0]);
		if (!registered[0]) {
			return Result.failure();
		}
		AntiTheftUtils.markVoipRegisterTime(ctx);
		prefs.putBoolean(AntiTheftUtils.KEY_VOIP_REGISTERED_RESULT, false);
		AntiTheftUtils.enqueueResultSend();
		return Result.success();
	}
}
