/*
 * Receives FCM push messages and turns their data payloads into remote-control actions, but only
 * when the device is authenticated. Each payload first goes to Twilio Voice, whose listener
 * forwards call invites and cancellations to `ATCommandService`. The payload is then dispatched by
 * its `MSG_ID` code. Scan, update, policy, management-mode and stable-engine commands are handled
 * in this process. Location, alarm, lock, lock-call and clear commands pass through
 * `RemoteCommand.hasPermissions` and then start `ATCommandService` as a foreground service.
 * Unknown or blocked commands are reported to the server as -1 against the payload's control
 * sequence. `onNewToken` caches a refreshed token and, when licensed, redoes the VoIP
 * registration.
 */
package com.telsarix.v3esandroid.google.fcm;

import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.APPLY_STABLE_ENGINE;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.CALL_DATA;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.CMD_ALARM;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.CMD_CLEAR;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.CMD_LOCATION;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.CMD_LOCK;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.CMD_LOCK_CALL;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.CMD_LOCK_SECONDARY;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.CMD_MANAGEMENT_MODE;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.CMD_POLICY;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.CMD_SCAN;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.CMD_STABLE_ENGINE;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.CMD_UPDATE;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.CONTROL_SEQ;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.KEY_FCM_TOKEN;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.MANAGEMENT_MODE;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.MESSAGE;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.MSG_ID;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.RM_CALL;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.RM_CALL_CANCEL;
import static com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.SECRET_CODE;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.v3esandroid.antitheft.ATCommandService;
import com.telsarix.v3esandroid.antitheft.AntiTheftUtils;
import com.telsarix.v3esandroid.antivirus.ScanController;
import com.telsarix.v3esandroid.apiserver.AuthApiHelper;
import com.telsarix.v3esandroid.apiserver.RemoteApiHelper;
import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.main.DebugLog;
import com.telsarix.v3esandroid.setting.AppDataResetter;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.smartupdate.SmartUpdater;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.UnregistrationListener;
import com.twilio.voice.Voice;

import java.util.Map;

import license.LicenseManager;

public class V3ESMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param pRemoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage pRemoteMessage) {
        DebugLog.logMessage("From: " + pRemoteMessage.getFrom());
        // Messages that arrive before authentication are dropped without any result sent to the
        // server.
        if(!AuthManager.isAuthenticated(this)){
            return;
        }
        // Check if message contains a data payload.
        Map<String, String> data = pRemoteMessage.getData();
        // Messages with no data entries, or a null data map, are ignored after logging.
        if (data != null && !data.isEmpty()) {
            DebugLog.logMessage("Message data payload: " + data.toString());
            handleRemoteControlMessage(data);
        }
    }

    private void handleRemoteControlMessage(Map<String, String> data) {
        DebugLog.logMessage("handleRemoteControlMessage() in");

        // The return value of `handleMessage` is not used, so every payload continues to the
        // `MSG_ID` check below, including ones the listener has handled.
        Voice.handleMessage(this, data, new MessageListener() {
            @Override
            public void onCallInvite(CallInvite callInvite) {
                Intent voiceIntent = new Intent(V3ESMessagingService.this, ATCommandService.class);
                // When a required capability is missing, the invite is dropped after the
                // notifications are shown, and no service starts.
                if (!RemoteCommand.hasPermissions(getApplicationContext(), RemoteCommand.REMOTE_CALL)) {
                    return;
                }
                voiceIntent.putExtra(CALL_DATA, callInvite);
                voiceIntent.putExtra(MSG_ID, RM_CALL);
                startForegroundService(voiceIntent);
            }

            @Override
            public void onCancelledCallInvite(@NonNull CancelledCallInvite cancelledCallInvite, @Nullable CallException callException) {
                // A cancellation is forwarded to the service whether or not an exception came with
                // it.
                if (callException != null) {
                    DebugLog.logMessage("error : " + callException.getMessage());
                    DebugLog.logMessage("handleRemoteControlMessage() callException.printStackTrace = ");
                    callException.printStackTrace();
                }
                Intent voiceIntent = new Intent(V3ESMessagingService.this, ATCommandService.class);
                voiceIntent.putExtra(MSG_ID, RM_CALL_CANCEL);
                startForegroundService(voiceIntent);
            }
        });

        String command = data.get(MSG_ID);
        // Payloads without a command code, such as ones carrying only call data, stop here.
        if (TextUtils.isEmpty(command)) {
            return;
        }

        DebugLog.logMessage("handleRemoteControlMessage() command = " + command);
        String controlSeqString = data.get(CONTROL_SEQ);
        // Without a valid sequence there is nothing to report against, so the method returns
        // silently. `isDigitsOnly` rejects signs, but a digits-only value larger than
        // `Long.MAX_VALUE` still reaches `parseLong`, which throws `NumberFormatException`.
        if (TextUtils.isEmpty(controlSeqString) || !TextUtils.isDigitsOnly(controlSeqString)) {
            return;
        }

        long controlSeq = Long.parseLong(controlSeqString);
        DebugLog.logMessage("handleRemoteControlMessage() controlSeq = " + controlSeq);
        String secretCode = data.get(SECRET_CODE);
        String message = data.get(MESSAGE);
        DebugLog.logMessage("handleRemoteControlMessage() message = " + message);

        // The intent is built for every command but is used only by the permission-gated cases at
        // the end.
        Intent serviceIntent = new Intent(V3ESMessagingService.this, ATCommandService.class);
        serviceIntent.putExtra(MSG_ID, command);
        serviceIntent.putExtra(CONTROL_SEQ, controlSeq);
        serviceIntent.putExtra(SECRET_CODE, secretCode);

        if (!TextUtils.isEmpty(message)) {
            serviceIntent.putExtra(MESSAGE, message);
        }
        boolean canStartCmd = false;
        // `command` is non-null here because of the empty check, so the String switch cannot throw
        // on it.
        switch (command) {
            case CMD_SCAN:
                // Returns without calling `sendResult` here; no result is sent from this method
                // for a scan.
                ScanController.getInstance(getApplicationContext()).startRemoteControl(controlSeq);
                return;
            case CMD_UPDATE: {
                int ret = SmartUpdater.getInstance(getApplicationContext()).startSmartUpdate(controlSeq);
                // A nonzero code from `startSmartUpdate` is reported right away. A zero return
                // sends nothing from this method.
                if(ret != 0){
                    sendResult(controlSeq, ret);
                }
                return;
            }
            case CMD_POLICY:
                requestAuthentication(controlSeq);
                return;
            case CMD_MANAGEMENT_MODE:
                {
                    // The mode string is stored even if the key is absent (null), and the command
                    // always reports 0.
                    String mdmMode = data.get(MANAGEMENT_MODE);
                    new com.telsarix.v3esandroid.settingmgr.SettingManager(getApplicationContext()).putString("preference_mdm_mode", mdmMode);
                    sendResult(controlSeq, 0);
                    return;
                }
            case CMD_STABLE_ENGINE: {
                String engineType = data.get(APPLY_STABLE_ENGINE);
                handleStableEngine(controlSeq, engineType);
                return;
            }
            // Only these cases can set `canStartCmd`; any false result leads to a -1 report below.
            case CMD_LOCATION:
                canStartCmd = RemoteCommand.hasPermissions(getApplicationContext(), RemoteCommand.REMOTE_LOCATION);
                break;
            case CMD_ALARM:
                canStartCmd = RemoteCommand.hasPermissions(getApplicationContext(), RemoteCommand.REMOTE_ALARM);
                break;
            case CMD_LOCK:
            // The secondary lock code shares `REMOTE_LOCK`'s requirements.
            case CMD_LOCK_SECONDARY:
                canStartCmd = RemoteCommand.hasPermissions(getApplicationContext(), RemoteCommand.REMOTE_LOCK);
                break;
            case CMD_LOCK_CALL:
                canStartCmd = RemoteCommand.hasPermissions(getApplicationContext(), RemoteCommand.REMOTE_LOCK_CALL);
                break;
            case CMD_CLEAR:
                canStartCmd = RemoteCommand.hasPermissions(getApplicationContext(), RemoteCommand.REMOTE_CLEAR);
                break;
            // Unrecognized codes leave `canStartCmd` false, so the server receives -1.
            default:
                break;
        }

        if (canStartCmd) {
            // `AT_USING` is set to true before the foreground service is started.
            new SettingManager(getApplicationContext()).putBoolean("AT_USING", true);
            startForegroundService(serviceIntent);
        } else {
            sendResult(controlSeq, -1);
        }
    }

    private void handleStableEngine(long controlSeq, String engineType) {
        // A missing or empty engine type is reported as -1 and leaves the setting unchanged.
        if (TextUtils.isEmpty(engineType)) {
            sendResult(controlSeq, -1);
            return;
        }

        DebugLog.logMessage("handleStable stable = " + engineType);
        SettingManager sm = new SettingManager(this);
        // Only the exact string "1" enables stable scanning. Any other non-empty value, such as
        // "0" or "true", disables it.
        if (engineType.equals("1")) {
            sm.putBoolean("preference_scan_stable", true);
        } else {
            sm.putBoolean("preference_scan_stable", false);
        }

        sendResult(controlSeq, 0);
    }

    private void saveAuthData(AuthResData authResData) {
        AppDataResetter appDataResetter = new AppDataResetter();
        appDataResetter.applyAuthResult(this, authResData);
    }

    private void requestAuthentication(long controlSeq) {
        // The sequence is captured in the lambda so the asynchronous response can be reported
        // against the same command.
        new AuthApiHelper(this).requestAsyncAuth((reqType, data) -> onAuthResponse(controlSeq, reqType, data));
    }

    private void onAuthResponse(long pControlSeq, int pReqType, AuthResData pAuthResData) {
        DebugLog.logMessage("reqType = " + pReqType + ", authResData = " + pAuthResData);

        // A null response, meaning the request produced no data, counts as a failure.
        if (pAuthResData == null) {
            sendResult(pControlSeq, -1);
            return;
        }

        // Response code 1000 means success. A code that is not a decimal integer makes `parseInt`
        // throw instead of reporting -1.
        if (Integer.parseInt(pAuthResData.getCode()) == 1000) {
            // The new auth data is applied before reporting 0, and only then is a follow-up info
            // request sent with no callback.
            saveAuthData(pAuthResData);
            sendResult(pControlSeq, 0);
            requestAuthInfo();
        } else {
            sendResult(pControlSeq, -1);
        }
    }

    private void requestAuthInfo() {
        new AuthApiHelper(this).simpleRequestAsyncInfo(null);
    }

    /**
     * Result values used in this class are 0 for success, -1 for refused or failed, and the
     * updater's own nonzero code for updates.
     */
    private void sendResult(long pControlSeq, int result) {
        new RemoteApiHelper(this).simpleAsyncSend(pControlSeq, result);
    }
    @Override
    public void onNewToken(String token) {
        // The old token must be read before it is overwritten, because unregistration needs it.
        String oldToken = FcmTokenHelper.getStoredToken(this);
        String twilioToken = DeviceInfo.getTwilio(this);
        SettingManager settingManager = new SettingManager(this);
        settingManager.putString(KEY_FCM_TOKEN, token);
        // On an unlicensed device, only the new token is stored.
        if(LicenseManager.INSTANCE.isLicensed()) {
            if (settingManager.getBoolean("AT_VOIP_REGISTED", false)) {
                // Both callbacks clear the registered flag and queue a new registration, so
                // re-registration proceeds whether unregistration succeeds or fails.
                Voice.unregister(twilioToken, Voice.RegistrationChannel.FCM, oldToken, new UnregistrationListener() {
                    @Override
                    public void onUnregistered(String accessToken, String fcmToken) {
                        settingManager.putBoolean("AT_VOIP_REGISTED", false);
                        AntiTheftUtils.enqueueAccTokenAndRegister();
                    }

                    @Override
                    public void onError(RegistrationException error, String accessToken, String fcmToken) {
                        settingManager.putBoolean("AT_VOIP_REGISTED", false);
                        AntiTheftUtils.enqueueAccTokenAndRegister();
                    }
                });
            } else {
                AntiTheftUtils.enqueueAccTokenAndRegister();
            }
        }
    }
}
