/*
 * Holds the payload keys and command codes shared by the push-message handler, and caches this
 * device's FCM token in `SettingManager` under `KEY_FCM_TOKEN`. `fetchTokenIfMissing` reads the
 * cached token and, only when it is empty, asks Firebase for the instance ID. The success listener
 * then writes the token back through the same `SettingManager`. `getStoredToken` reads that
 * setting with an empty-string default, so "missing" and "never stored" look the same to callers.
 */
package com.telsarix.v3esandroid.google.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.telsarix.v3esandroid.main.V3EndpointSecurityApp;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class FcmTokenHelper {

    /**
     * Keys looked up in the push data map by the messaging service.
     */
    public static final String MSG_ID = "msg_id";
    public static final String CONTROL_SEQ = "control_seq";
    public static final String MESSAGE = "message";
    public static final String SECRET_CODE = "secret_code";
    public static final String APPLY_STABLE_ENGINE = "apply_stable_engine";
    public static final String MANAGEMENT_MODE = "management_mode";

    /**
     * Possible values of the `MSG_ID` entry, matched in the service's command switch.
     */
    public static final String CMD_SCAN            = "SCM1001";
    public static final String CMD_UPDATE          = "SCM1002";
    public static final String CMD_POLICY          = "SCM1003";
    public static final String CMD_LOCATION        = "SCM1004";
    public static final String CMD_ALARM           = "SCM1005";
    public static final String CMD_LOCK            = "SCM1006";
    public static final String CMD_LOCK_SECONDARY  = "SCM1007";
    public static final String CMD_CLEAR           = "SCM1008";
    public static final String CMD_STABLE_ENGINE   = "SCM1009";
    public static final String CMD_LOCK_CALL       = "SCM1010";
    public static final String CMD_MANAGEMENT_MODE  = "SCM1011";

    /**
     * `MSG_ID` values that the service itself puts on voice-call intents, as opposed to values
     * read from the payload.
     */
    public static final String RM_CALL              = "RM_CALL";
    public static final String RM_CALL_CANCEL       = "RM_CALL_CANCEL";
    public static final String CALL_DATA            = "call_data";

    public static final String KEY_FCM_TOKEN = "KEY_FCM_TOKEN";

    /**
     * The `SettingManager` is created before the check so the success lambda below can capture it.
     */
    public static void fetchTokenIfMissing() {
        SettingManager settingManager = new SettingManager(V3EndpointSecurityApp.getInstance());

        String storedToken = getStoredToken(V3EndpointSecurityApp.getInstance());
        // `TextUtils.isEmpty` treats both null and "" as absent, so either one triggers a fetch.
        if (!TextUtils.isEmpty(storedToken)) {
            return;
        }
        // Only a success listener is attached. If the request fails nothing is stored, the cached
        // value stays empty, and the next call requests the token again.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> storeToken(settingManager, result));
    }

    public static String getStoredToken(Context ctx) {
        SettingManager settingManager = new SettingManager(ctx);
        String defStr = "";
        return settingManager.getString(KEY_FCM_TOKEN, defStr);
    }

    private static void storeToken(SettingManager settingManager, InstanceIdResult result) {
        settingManager.putString(KEY_FCM_TOKEN, result.getToken());
    }


}
