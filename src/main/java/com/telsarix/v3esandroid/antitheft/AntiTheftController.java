package com.telsarix.v3esandroid.antitheft;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.telsarix.v3esandroid.antitheft.listener.CallStateListener;
import com.telsarix.v3esandroid.antitheft.listener.OnAlarmListChangeListener;
import com.telsarix.v3esandroid.antitheft.listener.OnCallEventListener;
import com.telsarix.v3esandroid.antitheft.listener.OnCancelListener;
import com.telsarix.v3esandroid.antitheft.listener.OnLockDismissListener;
import com.telsarix.v3esandroid.antitheft.listener.PhoneStateCallListener;
import com.telsarix.v3esandroid.antitheft.receiver.ScreenStateReceiver;
import com.telsarix.v3esandroid.antitheft.view.ATCallingReceiveActivity;
import com.telsarix.v3esandroid.antitheft.view.ATLockActivity;
import com.telsarix.v3esandroid.antitheft.worker.FindLocationWorker;
import com.telsarix.v3esandroid.apiserver.RemoteApiHelper;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.remote.RCReqData;
import com.telsarix.v3esandroid.guardguide.PasswordLockUtil;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3osandroid.R;
import com.google.gson.Gson;
import com.twilio.voice.CallInvite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Anti-theft 로컬 제어 클래스
 */
public class AntiTheftController implements
		OnCallEventListener, // 잠금, 경보 취소시 발생하는 리스너
		OnAlarmListChangeListener,
		OnCancelListener,
		CallStateListener {

	private Context context;
	private SettingManager prefs;

	private OnLockDismissListener stopServiceCallback;// 잠금화면 해제 및 Anti-Theft 서비스 해제시 발생하는 리스너

	private CallInvite pendingInvite;

	private PhoneStateCallListener phoneStateListener;
	private TelephonyManager telephonyManager;
	private AlarmPlayer alarmPlayer = null;// 경보음 플레이어
	private AntiTheftOverlay remoteControl = null;// 잠금 UI
	private ScreenStateReceiver screenReceiver = null;// 화면 On/Off 발생
	private boolean receiverArmed = false;
	private boolean lockActive = false;

	/**
	 * 생성자
	 */
	public AntiTheftController(Context context, OnLockDismissListener stopServiceCallbackListener) {
		this.context = context;
		prefs = new SettingManager(this.context);

		remoteControl = new AntiTheftOverlay(this.context, this);
		stopServiceCallback = stopServiceCallbackListener;
	}

	/**
	 * showPasswordSetting
	 */
	private void launchPasswordChange() {
		// This is a one-shot flag. It is cleared after the settings screen is launched, so the
		// screen opens at most once per time the flag is set.
		if (prefs.getBoolean(AntiTheftUtils.KEY_PASSWORD_CHANGE, false)) {
			Intent intent = new Intent(context, ATSystemSettingActivity.class);
			// A non-Activity context needs NEW_TASK to start an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			prefs.putBoolean(AntiTheftUtils.KEY_PASSWORD_CHANGE, false);
		}
	}

	/**
	 * 화면 On/Off Receiver 해제
	 */
	private void unregisterScreenReceiver() {
		if (screenReceiver != null) {
			context.unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	/**
	 * 문자열을 AntiTheftMessage 객체로 역직렬화
	 */
	private AntiTheftMessage parseMessage(String jsonString) {
		// Empty input means no stored entry, because getMessages reads with "" as its default. A
		// null argument would throw here.
		if (jsonString.equals("")) {
			return null;
		}

		return new Gson().fromJson(jsonString, AntiTheftMessage.class);
	}

	/**
	 * AntiTheftMessage 객체를 문자열로 직렬화
	 */
	private String toJson(AntiTheftMessage item) {
		return new Gson().toJson(item);
	}

	/**
	 * clearLock
	 */
	private void clearLock() {
		lockActive = false;
		remoteControl.restoreHiddenView();
	}

	/**
	 * 메시지를 다음 위치에 저장
	 */
	private void storeMessage(AntiTheftMessage item) {
		if (item == null) {
			return;
		}

		// Messages are stored 1-based: with a count of 2, the new item goes under key suffix 3 and
		// the count becomes 3. Suffix 0 is never written.
		int position = getMessageCount();
		String message = toJson(item);

		// The count is written before the data, so a failure between the two leaves a counted
		// entry with no data, and getMessages stops at it.
		prefs.putInt(AntiTheftUtils.KEY_MESSAGE_POSITION, ++position);
		prefs.putString(AntiTheftUtils.KEY_MESSAGE_DATA + position, message);
	}

	/**
	 * wipeDeviceCallback
	 */
	private static void wipeDeviceCallback(final DevicePolicyManager manager, final RemoteApiHelper helper, long requestSeq, int errCode, CommonResData resData) {
		// The wipe only runs from the server feedback callback, once the result has been reported.
		if (resData == null || !"1000".equals(resData.getCode())) {
			return;
		}
		try {
			// If wipeData throws, a -1 result is sent for the same request sequence.
			manager.wipeData(0);
		} catch (Exception e) {
			helper.simpleAsyncSend(requestSeq, -1);
		}
	}

	/**
	 * lockDevice
	 */
	private void lockDevice() {
		// The lock flag is set before onEvent and dismissCall run, so isLockActive already reports
		// true while they run.
		lockActive = true;

		onEvent();
		dismissCall(false);

		remoteControl.hide();
	}

	/**
	 * lockScreen
	 */
	boolean lockScreen() {
		return lockDeviceNow(false);
	}

	/**
	 * 단말기 잠금
	 */
	boolean lockDeviceNow(boolean secureMode) {
		// 단말기 잠금시 사진 촬영 설정
		prefs.putBoolean(AntiTheftUtils.KEY_MUGSHOT_ENABLED, true);

		// 경보 울릴때는 UI 감추기
		if (alarmPlayer != null && alarmPlayer.isPlaying()) {
			// A lock that arrives during an alarm hides the overlay UI before anything else is
			// checked, even if the lock itself later fails.
			remoteControl.setShowing(false);
			remoteControl.removeCurrentView();
		}

		// 디바이스 관리자가 아니면 잠금 불가
		if (!AntiTheftUtils.isDeviceAdminActive(context) == true) {
			return false;
		}

		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm == null) {
			return false;
		}

		// 보안 잠금을 설정해놓았을때
		if(PasswordLockUtil.isDeviceSecure(context)) {
			// 즉시 락을 걸고 화면 On/Off 이벤트 리시버를 등록한다.
			dpm.lockNow();
			registerScreenReceiver(context, true);

		// 보안 잠금을 설정하지 않았을때
		} else {

			// 화면 On/Off 이벤트 리시버를 등록한 후 즉시 락을 걸도록 시도한다.
			// Once the lock ends, the user is asked to set a screen lock (launchPasswordChange).
			prefs.putBoolean(AntiTheftUtils.KEY_PASSWORD_CHANGE, true);
			registerScreenReceiver(context, !secureMode);
			try {
				dpm.lockNow();
			} catch (Exception e) {
				return false;
			}
		}

		return true;
	}

	/**
	 * FindLocationWorker
	 */
	public void enqueueLocationWork(long contSeq) {
		// PARAM_TYPE 1 and PARAM_SEQ are the keys that FindLocationWorker reads. The work waits
		// for a network and retries with linear 10-second backoff steps.
		Data input = new Data.Builder().putInt("PARAM_TYPE", 1).putLong("PARAM_SEQ", contSeq).build();
		Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FindLocationWorker.class).setInputData(input).setConstraints(constraints).setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS).build();
		WorkManager.getInstance().enqueue(request);
	}

	/**
	 * 경보 중지
	 */
	public void stopAlarm() {
		if (alarmPlayer == null)
			return;

		alarmPlayer.stop();
		alarmPlayer = null;
	}

	/**
	 * 전화기 착신 해제
	 */
	public void dismissCall(boolean isFinish) {
		if (pendingInvite != null) {
			// false rejects the pending invite and drops it. true only tells the
			// calling screen to close with RM_CALL_CANCEL and then drops the invite.
			if (isFinish == false) {
				pendingInvite.reject(context);
				pendingInvite = null;
			} else {
				Intent intent = new Intent(context, ATCallingReceiveActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("msg_id", "RM_CALL_CANCEL");
				context.startActivity(intent);

				pendingInvite = null;
			}
		}

		// While the keyguard is still locked the service keeps running. It is only told to dismiss
		// once the device is unlocked.
		if (AntiTheftUtils.isKeyguardLocked(context)) {
			return;
		}

		if (stopServiceCallback != null) {
			stopServiceCallback.onDismiss();
		}
	}

	/**
	 * AntiTheft Cancel
	 */
	@Override
	public void onCancel() {
		stopAlarm();

		remoteControl.setShowing(false);
		stopRemoteSession();

		// stopServiceCallback is not null-checked here, unlike in dismissCall, so the constructor
		// must receive a listener.
		stopServiceCallback.onDismiss();
	}

	/**
	 * 리스트 변경 이벤트
	 */
	@Override
	public void onItemsUpdated() {
		// While a call invite is pending, a list change does not replace the calling screen.
		if (pendingInvite == null) { // 착신 전화 없는 경우
			showLockOrLocate();
		}
	}

	/**
	 * 조치 취소 시 발생
	 */
	@Override
	public void onEvent() {
		stopAlarm();
		remoteControl.setShowing(false);

		// receiverArmed is only set in onItemsCleared. Until then a cancel stops the alarm and
		// hides the UI but keeps the receiver and the service.
		if (receiverArmed) {
			unregisterScreenReceiver();

			stopServiceCallback.onDismiss();
			if (screenReceiver != null) {
				context.unregisterReceiver(screenReceiver);
			}

			stopRemoteSession();
		}
	}

	/**
	 * 리스트 삭제 후
	 */
	@Override
	public void onItemsCleared() {

		// This arms onEvent to tear down the receiver and service on the next cancel.
		receiverArmed = true;// 조치 취소 시 화면 On/Off Receiver 해제
		prefs.putBoolean(AntiTheftUtils.KEY_MUGSHOT_ENABLED, false);// 화면 락 후 사용자가 풀었을 경우 사진 촬영하지 않음

		if (alarmPlayer != null) {											// 경보 중에 락을 호출한 경우
			remoteControl.showForType("SCM1005");
			remoteControl.showLockScreen();
		} else {
			stopServiceCallback.onDismiss();

			unregisterScreenReceiver();
			launchPasswordChange();
		}
	}

	/**
	 * VOIP 전화 끊김
	 */
	@Override
	public void onCallEnded() {
		clearLock();
	}

	/**
	 * VOIP 전화 벨이 울림
	 */
	@Override
	public void onCallRinging() {
		lockDevice();
	}

	/**
	 * 현재 Lock 상태인지 여부 반환
	 */
	public boolean isLockActive() {
		return lockActive;
	}

	/**
	 * clearMessages
	 */
	public void clearMessages() {
		int position = getMessageCount();

		// storeMessage writes suffixes 1 to count, so those are removed.
		for (int i = 1; i <= position; ++i) {
			prefs.remove(AntiTheftUtils.KEY_MESSAGE_DATA + i);
		}
		prefs.putInt(AntiTheftUtils.KEY_MESSAGE_POSITION, 0);
	}

	/**
	 * stopRemoteSession
	 */
	public void stopRemoteSession() {

		try {
			if (remoteControl != null) {
				remoteControl.removeCurrentView();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * resetAll
	 */
	public void resetAll() {

		if (pendingInvite != null) {
			remoteControl.removeCurrentView();
		}

		clearMessages();

		try {
			if (screenReceiver != null) {
				context.unregisterReceiver(screenReceiver);
				screenReceiver = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * getMessageCount
	 */
	public int getMessageCount() {
		return prefs.getInt(AntiTheftUtils.KEY_MESSAGE_POSITION, 0);
	}

	/**
	 * getMessages
	 */
	public List<AntiTheftMessage> getMessages() {

		List<AntiTheftMessage> result = new ArrayList<>();

		final int MAX_COUNT = 10;
		final int position = getMessageCount();

		int count = 0;
		// Walks backwards from the newest entry and returns at most 10 messages, newest first.
		// With a count of 15 it reads suffixes 15 down to 6.
		for (int i = position; count < MAX_COUNT; i--, count++) {
			if (i < 1)
				break;

			String item = prefs.getString(AntiTheftUtils.KEY_MESSAGE_DATA + i, "");
			AntiTheftMessage message = parseMessage(item);
			// An empty or missing entry stops the walk, so a gap in the suffixes hides every older
			// message.
			if (message == null)
				break;
			result.add(message);
		}

		return result;
	}

	/**
	 * startPhoneStateListener
	 */
	public void startPhoneStateListener() {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}

		phoneStateListener = new PhoneStateCallListener(this);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * register ScreenReceiver
	 */
	public void registerScreenReceiver(Context context, boolean isSecure) {
		// Registration is idempotent. While a receiver exists, a new isSecure value is ignored.
		if (screenReceiver == null) {
			screenReceiver = new ScreenStateReceiver(this, isSecure);

			IntentFilter filter = new IntentFilter();

			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			// Besides the system screen and unlock broadcasts, this also listens for the
			// app-defined UNSECURE_USER_PRESENT action, so the receiver must say it is not exported.
			filter.addAction("action.UNSECURE_USER_PRESENT");

			try {
				context.registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * showLockOrLocate
	 */
	public void showLockOrLocate() {
		// With stored messages the lock activity is shown. Otherwise the overlay shows the empty
		// alarm list.
		if (getMessages().size() > 0) {
			Intent intent = new Intent(context, ATLockActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			context.startActivity(intent);

		} else {
			remoteControl.showForType("SCM1007");
			remoteControl.showAlarmList(this.getMessages());
		}
	}

	/**
	 * showLockMessage
	 */
	public void showLockMessage(String message) {

		AntiTheftMessage item = new AntiTheftMessage();
		item.setTitle(context.getString(R.string.THEF_MSG_TTL01));
		item.setIcon(R.drawable.lockscreen_message);
		item.setTime(System.currentTimeMillis());
		item.setMessage(message);

		storeMessage(item);

		Intent intent = new Intent(context, ATLockActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(intent);
	}

	/**
	 * startAlarm
	 */
	public void startAlarm() {
		if (context == null)
			return;
		// Only one player exists at a time. A repeated start while one is active does nothing.
		if (alarmPlayer != null)
			return;

		if (alarmPlayer == null) {
			alarmPlayer = new AlarmPlayer(context, this);
			alarmPlayer.start();
		}
	}

	/**
	 * onIncomingCall
	 */
	public void onIncomingCall(CallInvite callInvite) {
		pendingInvite = callInvite;

		Intent intent = new Intent(context, ATCallingReceiveActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("call_data", callInvite);
		context.startActivity(intent);
	}

	/**
	 * wipeDevice
	 */
	public boolean wipeDevice(Context context, final long contSeq) {

		DevicePolicyManager dpm = (DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm == null) {
			return false;
		}

		RCReqData user = new RCReqData();
		user.setControlSeq(contSeq);
		user.setResult(0);

		RemoteApiHelper helper = new RemoteApiHelper(context);
		// A return of 0 means only that the feedback request was queued. The wipe itself happens
		// later in the callback.
		final int result = helper.requestAsyncFeedback(5, user, (errCode, resData) -> {
			AntiTheftController.wipeDeviceCallback(dpm, helper, contSeq, errCode, resData);
		});

		// wipe
		return result == 0;
	}

}
