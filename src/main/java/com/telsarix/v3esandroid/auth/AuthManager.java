package com.telsarix.v3esandroid.auth;

import android.content.Context;
import android.text.TextUtils;

import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.common.AuthDef;
import com.telsarix.v3esandroid.apiserver.common.AuthResult;
import com.telsarix.v3esandroid.setting.AppDataResetter;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The device's authentication state, read from what the last management-server reply left in the
 * settings (AppDataResetter stores the reply; the server code is kept under
 * AuthDef.LAST_RESULT_AUTH). The auth code is the AuthResult form of it: 52 licensed, 70 expired
 * (by the server or by the expiry date since), 72 not registered or refused, 255 anything else.
 */
public class AuthManager {
    private static final String PREF_EXPIRE_DATE = "preference_expired_date";

    /**
     * Stores an AUTH reply. 1000 also keeps the sequences and install key the next authentication
     * sends; 2003 marks the licence expired; 3008, 3101 and 5003 (suspended, no account, device
     * not registered) mark the device refused. Other codes (transport errors) change nothing.
     */
    public static void applyAuthResult(Context context, AuthResData res) {
        if (res == null || res.getCode() == null) return;
        AppDataResetter resetter = new AppDataResetter();
        switch (res.getCode()) {
            case "1000": {
                SettingManager settings = new SettingManager(context);
                settings.putString("preference_cust_seq", String.valueOf(res.getCustSeq()));
                settings.putString("preference_device_seq", String.valueOf(res.getDeviceSeq()));
                if (res.getClientSeq() != null) settings.putString("preference_client_seq", String.valueOf(res.getClientSeq()));
                if (res.getInstallKey() != null) settings.putString("preference_install_key", res.getInstallKey());
                resetter.applyAuthResult(context, res);
                break;
            }
            case "2003":
                resetter.markAuthExpired(context);
                break;
            case "3008":
            case "3101":
            case "5003":
                resetter.markAuthRejected(context);
                break;
            default:
                break;
        }
    }

    /**
     * Stores an auth code (AuthResult) worked out elsewhere, such as from an engine update error.
     */
    public static void applyAuthResult(Context context, int authCode) {
        new SettingManager(context).putString(AuthDef.LAST_RESULT_AUTH, String.valueOf(authCode));
    }

    public static int getAuthCode(Context context) {
        String code = new SettingManager(context).getString(AuthDef.LAST_RESULT_AUTH, null);
        if (TextUtils.isEmpty(code)) return AuthResult.AUTH_NOT_REG;
        switch (code) {
            case "1000":
                return !isUnlimitedExpiry(context) && getRemainDays(context) < 0
                        ? AuthResult.AUTH_PREMIUM_EXPIRED : AuthResult.AUTH_PREMIUM_OK;
            case "2003":
                return AuthResult.AUTH_PREMIUM_EXPIRED;
            case "3008":
            case "3101":
            case "5003":
                return AuthResult.AUTH_NOT_REG;
            default:
                // A code stored in AuthResult form (below the server's 1000 range) is kept.
                try {
                    int value = Integer.parseInt(code);
                    return value < AuthResult.HTTP_RES_SUCCESS ? value : AuthResult.AUTH_QUERY_ERROR;
                } catch (NumberFormatException e) {
                    return AuthResult.AUTH_QUERY_ERROR;
                }
        }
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
        return isAuthenticated(context) && isUnlimitedExpiry(context);
    }

    private static boolean isUnlimitedExpiry(Context context) {
        return expireTime(context) < 0;
    }

    /**
     * Whole days left until the licence expires (0 on its last day), negative once it has; -1
     * when there is no expiry date.
     */
    public static int getRemainDays(Context context) {
        long expire = expireTime(context);
        if (expire < 0) return -1;
        return (int) Math.floorDiv(expire - System.currentTimeMillis(), TimeUnit.DAYS.toMillis(1));
    }

    public static int getDueDate(Context context) {
        return getRemainDays(context);
    }

    /**
     * End of the stored expiry day ("yyyyMMdd", separators ignored), UTC; -1 when there is none.
     */
    private static long expireTime(Context context) {
        String date = new SettingManager(context).getString(PREF_EXPIRE_DATE, null);
        if (TextUtils.isEmpty(date)) return -1L;
        String digits = date.replaceAll("[^0-9]", "");
        if (digits.length() < 8) return -1L;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(digits.substring(0, 8)).getTime() + TimeUnit.DAYS.toMillis(1) - 1;
        } catch (Exception e) {
            return -1L;
        }
    }
}
