/*
 * Holds shared constants for registration and authentication: storage key names, patch and notice
 * keys, notification day counts, registration modes, device type codes, command and result values,
 * and query-string fragments. The values are plain ints and strings, so some coincide across
 * groups. CMD_AUTH and DEVICE_TYPE_ANDROID_PHONE are both 30, and RESULT_PREMIUM equals
 * AuthResult.HTTP_RES_SUCCESS at 1000, so a comparison must know which group a value came from.
 */
package com.telsarix.v3esandroid.apiserver.common;

public class AuthDef {
    // preference 에 쓰기위한 값들

    public static final String PREFER_LOGIN_STATE = "preference_login_state";
    /**
     * Each key string identifies a stored value. Renaming one leaves data saved under the old
     * string unreachable through this key. The strings do not share a single prefix, so they must
     * be matched exactly as written.
     */
    public static final String PREFER_SERVER_DATE = "preference_serverdate";
    public static final String PREFER_DUE_DATE = "preference_duedt";
    public static final String PREFER_ACT_DATE = "preference_actdt";
    public static final String PREFER_DEVICE_CD = "preference_device_cd";
    public static final String PREFER_DEVICE_SEQ = "preference_device_seq";
    public static final String PREFER_SEL_DEVICE_SEQ = "preference_sel_device_seq";
    public static final String PREFER_APP_TOKEN = "app_token";
    public static final String PREFER_MTI_CI = "preference_mti_ci";
    public static final String PREFER_INAPP_STATE = "inappstatealj";
    public static final String PREFER_SERVICE_DATE = "servicedate";
    public static final String PREFER_REMAINING_DAYS = "preference_remaining_dyas";
    public static final String PREFER_EXPIRED_DATE = "preference_expireddate";
    public static final String PREFER_DISTRIBUTE_CODE = "distributorcode";
    public static final String PREFER_BRANCH_NAME = "preference_branch_name";
    public static final String PREFER_IAB_PTOKEN = "iabptoken";
    public static final String PREFER_IAP_ODERID = "iaboderid";
    public static final String PREFER_SUB_DUR = "preference_subscriptionduration";
    public static final String PREFER_PREMIUM_TYPE = "preference_premium_type";
    public static final String PREFER_TRIAL_DUEDATE = "preference_trial_duedate";
    public static final String PREFER_DEVICE_CNT = "preference_device_cnt";
    public static final String PREFER_DEV_USED_CNT = "preference_dev_used_cnt";
    public static final String PREFER_TEST_ODERID = "testorderid";
    public static final String PREFER_INSTALLED_TIME = "preference_installed_time";
    public static final String PREFER_ACCESS_TOKEN = "access_token";
    public static final String PREFER_ACCESS_TOKEN_PINCODE = "access_token_pincode";
    public static final String PREFER_MIGRATION_STATE = "migration_state";

    /**
     * Keys for patch and notice information, used as storage keys in the same way as the
     * preference keys above.
     */
    public static final String PATCH_OPTION = "patch_optionYN";
    public static final String PATCH_VERSION = "patch_version";
    public static final String CURR_VERSION = "patch_current_version";
    public static final String PATCH_URL = "patch_url";
    public static final String PATCH_EOS = "patch_eos";
    public static final String NOTICE_URL = "notice_url";
    /**
     * Unlike its neighbours, this is a full web address and not a storage key.
     */
    public static final String CUSTOMER_URL = "http://www.vendor.example/customer";
    public static final String AMS_DSR = "ams.dsr";

    public static final String LAST_TIME_AUTH = "lasttimeauth";
    public static final String LAST_RESULT_AUTH = "lastresultauth";
    /**
     * Day counts in ascending order from 1 to 30.
     */
    public static final int NOTI_DUE_DATE_1 = 1;
    public static final int NOTI_DUE_DATE_4 = 4;
    public static final int NOTI_DUE_DATE_7 = 7;
    public static final int NOTI_DUE_DATE_10 = 10;
    public static final int NOTI_DUE_DATE_15 = 15;
    public static final int NOTI_DUE_DATE_30 = 30;

    /**
     * Registration modes, numbered 0 to 2 without gaps.
     */
    public static final int REG_MODE_INAPP = 0;
    public static final int REG_MODE_ACODE = 1;
    public static final int REG_MODE_FINDPINCODE = 2;

    /**
     * The tens digit groups device families: 1x for Windows, 2x for Mac, 3x for Android, 4x for
     * iPhone and iPad, and 50 for unknown. The units digit picks the model within the family.
     */
    public static final int DEVICE_TYPE_WINPC = 10;
    public static final int DEVICE_TYPE_WINLAPTOP = 11;
    public static final int DEVICE_TYPE_IMAC = 20;
    public static final int DEVICE_TYPE_MACBOOK = 21;
    public static final int DEVICE_TYPE_MAC = 22;
    public static final int DEVICE_TYPE_ANDROID_PHONE = 30;
    public static final int DEVICE_TYPE_ANDROID_TAB = 31;
    public static final int DEVICE_TYPE_IPHONE = 40;
    public static final int DEVICE_TYPE_IPAD = 41;
    public static final int DEVICE_TYPE_UNKNOWN = 50;

    // AP Server 상 권한
    public static final int CMD_AUTH = 30;

    // AP 에서 받은 명령부터 처리하기 위한 값
    public static final int AUTH_CMD_APPLOCK = 1;

    // process command value
    public static final String AUTH_SEND_COMMAND = "AUTH_COMMAND";

    /**
     * FAILURE is -1 here, whereas AuthResult.REG_STATUS_FAILURE is 1.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;

    public static final String AUTH_ALERT_STATUS = "auth_alert_status";


    /**
     * Fragments for building a query string. Joining pkg= with a package name, then & and
     * engver=3, gives for example pkg=com.example.app&engver=3.
     */
    public static final String PACKAGE_NAME_FIELD = "pkg=";
    public static final String ENGINE_VER_FIELD = "engver=3";
    public static final String HTTP_QUERY_AND = "&";

    public static final String ALJ_NATION_CODE = "318";

    // AP result code
    public static final int RESULT_PREMIUM = 1000;
}
