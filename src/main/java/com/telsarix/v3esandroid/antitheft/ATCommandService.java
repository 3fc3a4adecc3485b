/*
 * Foreground service that carries out remote anti-theft commands delivered as intent extras. Each
 * start maps the msg_id extra to a command number and hands the work to an AntiTheftController.
 * For most commands it reports 0 or -1 against control_seq through RemoteApiHelper. callActive
 * blocks alarms and second calls during a call. The static hasRemoteCommand keeps stopIfIdle from
 * stopping the service once anything other than a locate has arrived. Failures and the
 * controller's dismiss callback stop the service, and onDestroy resets the controller and clears
 * AT_USING.
 */
package com.telsarix.v3esandroid.antitheft;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.telsarix.v3esandroid.antitheft.listener.OnLockDismissListener;
import com.telsarix.v3esandroid.apiserver.RemoteApiHelper;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3osandroid.R;
import com.twilio.voice.CallInvite;

public class ATCommandService extends Service implements OnLockDismissListener
{
	boolean	callActive = false;
	AntiTheftController controller = null;
	private static boolean hasRemoteCommand = false;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private Notification buildNotification(Context ctx)
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "real_time_service");
		builder.setSmallIcon(R.drawable.v3_icon_notification).
				setContentTitle(ctx.getString(R.string.COM_PRODUCT_SHORT_NAME)).
				setPriority(2).
				setShowWhen(false).
				setContentText(getString(R.string.LOCA_NOTI_DES01)).
				setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.LOCA_NOTI_DES01)));
		return builder.build();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Promotes the service at once with notification 9999. The controller receives this
		// service as its dismiss listener.
		startForeground(9999, buildNotification(this));
		controller = new AntiTheftController(this, this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		controller.resetAll();

		SettingManager settings = new SettingManager(getApplicationContext());
		settings.putBoolean("AT_USING", false);
		callActive = false;
		hasRemoteCommand = false;

		stopForeground(true);
	}

	private void sendResult(long pushSeq, int result)
	{
		new RemoteApiHelper(this).simpleAsyncSend(pushSeq, result);
	}

	/**
	 * Stops the service unless a command other than locate has been received.
	 *
	 * @param ctx
	 */
	public static void stopIfIdle(Context ctx)
	{
		// Example: after only SCM1004 messages the flag is still false and the service stops.
		// After any other msg_id, recognized or not, it keeps running.
		if (false == hasRemoteCommand)
			ctx.stopService(new Intent(ctx, ATCommandService.class));
	}

	@Override
	public void onDismiss()
	{
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent means the system restarted the service without one, so nothing runs.
		if (intent == null)
			return START_REDELIVER_INTENT;

		boolean bootCompleted = intent.getBooleanExtra("ATBootCompleted", false);
		if (bootCompleted)
		{
			controller.showLockOrLocate();
		}
		intent.removeExtra("ATBootCompleted");

		int commandId = -1;
		String messageId = intent.getStringExtra("msg_id");
		String message = intent.getStringExtra("message");
		intent.removeExtra("message");
		long pushSeq = intent.getLongExtra("control_seq", 0);
		// The message and secret_code extras are removed from the intent after reading;
		// secret_code itself is not read here.
		intent.removeExtra("secret_code");

		if (messageId != null)
		{
			if ("SCM1004".equals(messageId))
				commandId = 0; // locate
			else if ("SCM1005".equals(messageId))
				commandId = 1; // alarm
			else if ("SCM1006".equals(messageId))
				commandId = 2; // lock
			else if ("SCM1007".equals(messageId))
				commandId = 3;
			else if ("SCM1008".equals(messageId))
				commandId = 4; // wipe
			else if ("RM_CALL_CANCEL".equals(messageId))
				commandId = 6;
			else if ("SCM1010".equals(messageId))
				commandId = 5;
			else if ("RM_CALL".equals(messageId))
				commandId = 7;

			// Set for any msg_id except SCM1004, including ids that match no command, and cleared
			// only in onDestroy.
			hasRemoteCommand |= !"SCM1004".equals(messageId);

			switch (commandId)
			{
				case 0: // LOCATE
				{
					// A locate also locks the screen before queuing location work under the same
					// pushSeq. No result is sent from here.
					controller.lockScreen();
					controller.enqueueLocationWork(pushSeq);
					break;
				}

				case 1: // ALARM
				{
					// An alarm is refused with -1 while the lock is active or a call is in
					// progress.
					if (controller.isLockActive()) {
						sendResult(pushSeq, -1);
						break;
					}
					if (false == callActive)
					{
						controller.lockScreen();
						controller.startAlarm();
						sendResult(pushSeq, 0);
					}
					else
					{
						sendResult(pushSeq, -1);
					}
					break;
				}

				case 2: // LOCK
				case 3:
				{
					boolean lockOK;
					// Ids 2 and 3 share this path: lock now, show the optional message, and stop
					// the service if locking failed.
					lockOK = controller.lockDeviceNow(true);

					if (! TextUtils.isEmpty(message))
					{
						controller.showLockMessage(message);
					}
					if (lockOK) {
						sendResult(pushSeq, 0);
					} else {
						sendResult(pushSeq, -1);
						onDismiss();
					}
					break;
				}

				case 6: // RM_CALL_CANCEL
				{
					controller.dismissCall(true);
					callActive = false;
					break;
				}

				case 7: // RM_CALL
				{
					// Any call request first stops the alarm, even when the call is then refused.
					controller.stopAlarm();

					if (callActive) {
						sendResult(pushSeq, -1);
						break;
					}
					CallInvite callInvite = intent.getParcelableExtra("call_data");
					if (callInvite == null)
						break;
					// While locked, the invite is rejected and callActive stays false. Otherwise
					// call_data is removed and the controller takes the call.
					if (controller.isLockActive()) {
						callInvite.reject(this);
						break;
					} else {
						intent.removeExtra("call_data");
						controller.onIncomingCall(callInvite);
						callActive = true;
					}
					break;
				}

				case 4: // WIPE
					controller.lockScreen();
					// wipeDevice receives pushSeq itself. Only failure is reported here, followed
					// by stopping the service.
					if (false == controller.wipeDevice(getApplicationContext(), pushSeq)) {
						sendResult(pushSeq, -1);
						onDismiss();
					}
					break;

				case 5: // SCM1010
					if (controller.lockScreen()) {
						sendResult(pushSeq, 0);
					} else {
						sendResult(pushSeq, -1);
						onDismiss();
					}
					break;
			}
		}

		// The base class's return value decides restart behaviour here, unlike the
		// START_REDELIVER_INTENT used for a null intent.
		return super.onStartCommand(intent, flags, startId);
	}
}
