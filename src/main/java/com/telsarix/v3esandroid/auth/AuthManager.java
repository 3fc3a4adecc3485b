package com.telsarix.v3esandroid.auth;

import android.content.Context;
import android.text.TextUtils;

import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.common.AuthDef;
import com.telsarix.v3esandroid.apiserver.common.AuthResult;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The device's authentication state as the last management-server reply left it: the auth code
 * (AuthResult 52 premium, 70 expired, 72 not registered), the sequences and install key of a
 * successful authentication, and the licence's expiry date.
 */
public class AuthManager {
    private static final String PREF_EXPIRE_TIME = AuthDef.PREFER_EXPIRED_DATE;
    private static final long NO_EXPIRY = -1L;

    /**
     * Stores what an AUTH reply says. 1000 stores the sequences, install key, dates and the code
     * (52, or 70 once the expiry date has passed); 2003 marks the licence expired; 3008, 3101 and
     * 5003 (suspended, no account, device not registered) mark the device not registered. Other
     * codes (transport errors) leave the state as it was.
     */
    public static void applyAuthResult(Context context, AuthResData res) {
        if (res == null || res.getCode() == null) return;
        SettingManager settings = new SettingManager(context);
        switch (res.getCode()) {
            case "1000": {
                settings.putString("preference_cust_seq", String.valueOf(res.getCustSeq()));
                settings.putString("preference_device_seq", String.valueOf(res.getDeviceSeq()));
                if (res.getClientSeq() != null) settings.putString("preference_client_seq", String.valueOf(res.getClientSeq()));
                if (res.getInstallKey() != null) settings.putString("preference_install_key", res.getInstallKey());
                if (res.getUserEmail() != null) settings.putString("preference_user_email", res.getUserEmail());
                if (res.getManagementMode() != null) settings.putString("preference_mdm_mode", res.getManagementMode());
                settings.putString(AuthDef.PREFER_ACT_DATE, res.getActivateDate());
                settings.putString(AuthDef.PREFER_DUE_DATE, res.getExpireDate());
                settings.putLong(AuthDef.PREFER_SERVER_DATE, res.getServerDate());
                settings.putLong(PREF_EXPIRE_TIME, parseDate(res.getExpireDate()));
                settings.putLong(AuthDef.LAST_TIME_AUTH, System.currentTimeMillis());
                settings.putInt(AuthDef.LAST_RESULT_AUTH, AuthResult.AUTH_PREMIUM_OK);
                if (!isUnlimited(context) && getRemainDays(context) < 0) {
                    settings.putInt(AuthDef.LAST_RESULT_AUTH, AuthResult.AUTH_PREMIUM_EXPIRED);
                }
                break;
            }
            case "2003":
                settings.putInt(AuthDef.LAST_RESULT_AUTH, AuthResult.AUTH_PREMIUM_EXPIRED);
                break;
            case "3008":
            case "3101":
            case "5003":
                settings.putInt(AuthDef.LAST_RESULT_AUTH, AuthResult.AUTH_NOT_REG);
                break;
            default:
                break;
        }
    }

    /**
     * Stores an auth code (AuthResult) worked out elsewhere, such as from an engine update error.
     */
    public static void applyAuthResult(Context context, int authCode) {
        new SettingManager(context).putInt(AuthDef.LAST_RESULT_AUTH, authCode);
    }

    /**
     * Expiry "yyyyMMdd" (any separators ignored) as the end of that day, UTC; -1 when there is
     * none.
     */
    private static long parseDate(String date) {
        if (TextUtils.isEmpty(date)) return NO_EXPIRY;
        String digits = date.replaceAll("[^0-9]", "");
        if (digits.length() < 8) return NO_EXPIRY;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(digits.substring(0, 8)).getTime() + TimeUnit.DAYS.toMillis(1) - 1;
        } catch (Exception e) {
            return NO_EXPIRY;
        }
    }

    public static int getAuthCode(Context context) {
        return new SettingManager(context).getInt(AuthDef.LAST_RESULT_AUTH, AuthResult.AUTH_NOT_REG);
    }

    /**
     * Registered and last authenticated with a licence (premium or trial).
     */
    public static boolean isAuthenticated(Context context) {
        int code = getAuthCode(context);
        return code == AuthResult.AUTH_PREMIUM_OK || code == AuthResult.AUTH_TRIAL_OK;
    }

    public static boolean isAuthorized(Context context) {
        return isAuthenticated(context);
    }

    public static boolean isActivated(Context context) {
        return isAuthenticated(context);
    }

    public static boolean isLoggedIn(Context context) {
        return isAuthenticated(context);
    }

    /**
     * Authenticated, and the licence has not run out since.
     */
    public static boolean isAuthValid(Context context) {
        return isAuthenticated(context) && (isUnlimited(context) || getRemainDays(context) >= 0);
    }

    /**
     * A licence without an expiry date.
     */
    public static boolean isUnlimited(Context context) {
        return isAuthenticated(context) && new SettingManager(context).getLong(PREF_EXPIRE_TIME, NO_EXPIRY) == NO_EXPIRY;
    }

    /**
     * Whole days left until the licence expires (0 on its last day), negative once it has; -1
     * when there is no expiry date.
     */
    public static int getRemainDays(Context context) {
        long expire = new SettingManager(context).getLong(PREF_EXPIRE_TIME, NO_EXPIRY);
        if (expire == NO_EXPIRY) return -1;
        return (int) Math.floorDiv(expire - System.currentTimeMillis(), TimeUnit.DAYS.toMillis(1));
    }

    public static int getDueDate(Context context) {
        return getRemainDays(context);
    }
}
