/*
 * Holds the string keys under which the app's settings are stored and read, plus three small int
 * option values. Each key constant is a plain literal, so it can be used wherever a key string is
 * expected. Some code reads these keys by retyping the literal: the smart-update receiver reads
 * "preference_smart_update" directly. Changing a value here therefore splits that setting between
 * two keys. Values do not always follow their constant names mechanically, so a key string should
 * be taken from the constant and not rebuilt from its name.
 */
package com.telsarix.v3esandroid.settingmgr;

public class PreferenceKeys {
    /**
     * Start-up and install-state keys; the values are the stored identifiers, so editing one
     * leaves any value written under the old string unread.
     */
    public static final String MAIN_INIT_STEP = "main_init_step";
    public static final String PRODUCT_VERSION = "productversion";

    public static final String VERSION_CODE = "versioncode";
    public static final String BUILD_VERSION = "buildversion";
    public static final String PRODUCT_INIT_STATE = "product_init_state";
    public static final String PREFERENCE_APP_START_TIME = "preference_app_start_time";

    public static final String MSDK_ENGINE_VERSION = "msdk_engine_version";

    /**
     * Agreement state and version keys, then language-specific file names, with one English and
     * one Korean key each for the agreement text and the privacy text.
     */
    public static final String EULA_AGREE_STATE = "eula_agree_state";
    public static final String EULA_VERSION = "eula_version";
    public static final String EULA_ENG_FILENAME = "eula_eng_filename";
    public static final String EULA_KOR_FILENAME = "eula_kor_filename";
    public static final String PRIVACY_ENG_FILENAME = "privacy_eng_filename";
    public static final String PRIVACY_KOR_FILENAME = "privacy_kor_filename";

    public static final String RECONFIG_INIT_STATE = "reconfig_init_state";

    public static final String ANALYTICS_COLLECTION_ENABLED = "analytics_collection_enabled";

    /**
     * Server address and patch-notice keys share the same value prefix as their constant prefix,
     * unlike some keys below.
     */
    public static final String V3ES_API_SERVER_URL = "v3es_api_server_url";
    public static final String V3ES_PATCH_NOTICE_STATE = "v3es_patch_notice_state";
    public static final String V3ES_PATCH_NOTICE_URL = "v3es_patch_notice_url";
    public static final String V3ES_PATCH_NOTICE_VERSION = "v3es_patch_notice_version";

    public static final String V3ES_SDK_LICENSE_VERSION = "v3es_sdk_license_version";
    /**
     * The value drops the underscores that the constant name has, so a key built from the name
     * would not match.
     */
    public static final String V3ES_SET_MAIN = "v3essetmain";

    /**
     * The value joins "default" and "setting" without the underscore that the name has.
     */
    public static final String PREFERENCE_CATE_DEFAULT_SETTING = "preference_cate_defaultsetting";
    public static final String PREFERENCE_NOTI_ICON_STATE = "preference_noti_icon_state";
    public static final String PREFERENCE_NOTI_ICON_STATE_USE = "preference_noti_icon_state_use";
    public static final String PREFERENCE_PREINSTALL_NOTI = "preference_preinstall_noti";
    public static final String PREFERENCE_SCAN_DETAIL = "preference_scan_detail";

    public static final String PREFERENCE_SCAN_PUA = "preference_scan_pua";

    public static final String PREFERENCE_SCAN_CLOUD = "preference_scan_cloud";
    public static final String PREFERENCE_SCAN_STABLE = "preference_scan_stable";
    public static final String PREFERENCE_DATA_NETWORK = "preference_data_network";
    /**
     * The smart-update receiver reads this same string as a literal and treats a missing value as
     * true.
     */
    public static final String PREFERENCE_SMART_UPDATE = "preference_smart_update";
    public static final String PREFERENCE_SMART_UPDATE_USE = "preference_smart_update_use";
    /**
     * The scan and update scheduling keys form two parallel sets with matching suffixes: on,
     * mod_on, cycle, weekly option, daily option and time. A new field added to one set is usually
     * mirrored in the other.
     */
    public static final String PREFERENCE_RESERV_SCAN_ON = "preference_reserv_scan_on";
    public static final String PREFERENCE_RESERV_SCAN_MOD_ON = "preference_reserv_scan_mod_on";
    public static final String PREFERENCE_RESERV_SCAN_CYCLE = "preference_reserv_scan_cycle";
    public static final String PREFERENCE_RESERV_SCAN_CYCLE_OPTION_WEEK = "preference_reserv_scan_cycle_option_week";
    public static final String PREFERENCE_RESERV_SCAN_CYCLE_OPTION_DAY = "preference_reserv_scan_cycle_option_day";
    public static final String PREFERENCE_RESERV_SCAN_CYCLE_TIME = "preference_reserv_scan_cycle_time";
    public static final String PREFERENCE_RESERV_UPDATE_ON = "preference_reserv_update_on";
    public static final String PREFERENCE_RESERV_UPDATE_MOD_ON = "preference_reserv_update_mod_on";
    public static final String PREFERENCE_RESERV_UPDATE_CYCLE = "preference_reserv_update_cycle";
    public static final String PREFERENCE_RESERV_UPDATE_CYCLE_OPTION_WEEK = "preference_reserv_update_cycle_option_week";
    public static final String PREFERENCE_RESERV_UPDATE_CYCLE_OPTION_DAY = "preference_reserv_update_cycle_option_day";
    public static final String PREFERENCE_RESERV_UPDATE_CYCLE_TIME = "preference_reserv_update_cycle_time";
    public static final String PREFERENCE_UNKNOWN_SRC_ON = "preference_unknown_src_on";
    public static final String PREFERENCE_ROOTED = "preference_rooted";
    public static final String PREFERENCE_ROOTED_USE = "preference_rooted_use";
    public static final String PREFERENCE_SYSTEM_LOCK = "preference_system_lock";
    public static final String PREFERENCE_DEV_MODE_ON = "preference_dev_mode_on";
    public static final String PREFERENCE_APP_CONTROL = "preference_app_control";
    public static final String PREFERENCE_APP_CONTROL_USE_YN = "preference_app_control_use_yn";
    public static final String PREFERENCE_APP_CONTROL_ENABLED = "preference_app_control_enabled";
    public static final String PREFERENCE_APP_CONTROL_WHITE_LIST_YN = "preference_app_control_white_list_yn";
    public static final String PREFERENCE_WEB_FILTERING = "preference_web_filtering";
    public static final String PREFERENCE_WEB_FILTER_USE_YN = "preference_web_filter_use_yn";
    public static final String PREFERENCE_WEB_FILTER_TYPE = "preference_web_filter_type";
    /**
     * Marked deprecated, so the compiler warns at each use while existing references still build.
     */
    @Deprecated
    public static final String PREFERENCE_WHITE_LIST_YN = "preference_white_list_yn";
    public static final String PREFERENCE_ABOUT = "preference_about";
    public static final String PREFERENCE_ADMIN = "preference_admin";
    public static final String PREFERENCE_REMOVE = "preference_remove";
    public static final String PREFERENCE_SEND_USER_DATA_STATE = "preference_send_user_data_state";
    public static final String PREFERENCE_SET_RATE_DONE = "preference_set_rate_done";
    public static final String PREFERENCE_CUST_SEQ = "preference_cust_seq";
    public static final String PREFERENCE_DEVICE_SEQ = "preference_device_seq";
    public static final String PREFERENCE_START_DATE = "preference_start_date";
    public static final String PREFERENCE_SERVER_DATE = "preference_server_date";
    public static final String PREFERENCE_EXPIRED_DATE = "preference_expired_date";
    public static final String PREFERENCE_PAYMENT_TYPE = "preference_payment_type";
    public static final String PREFERENCE_ENABLE_PAYMENT = "preference_enable_payment";
    public static final String PREFERENCE_INSTALL_KEY = "preference_install_key";
    public static final String PREFERENCE_CLIENT_SEQ = "preference_client_seq";
    public static final String PREFERENCE_USER_EMAIL = "preference_user_email";
    public static final String PREFERENCE_SIP_ID = "preference_sip_id";
    public static final String PREFERENCE_TWILIO = "preference_twilio";

    /**
     * The stored value is spelled as it stands here, not as the constant name reads; readers must
     * use this constant so both sides agree.
     */
    public static final String PREFERENCE_REMAINING_DAYS = "preference_remaining_dyas";
    public static final String PREFERENCE_CONFIG_REV = "preference_config_rev";
    public static final String PREFERENCE_IS_MDM = "preference_is_mdm";
    public static final String PREFERENCE_MDM_MODE = "preference_mdm_mode";
    public static final String PREFERENCE_VPN_DNS_ADDRESS = "preference_vpn_dns_address";
    /**
     * These are int values, not setting keys, so they are not valid arguments where a key string
     * is expected.
     */
    public static final int OPTION_ONE = 1;
    public static final int OPTION_TWO = 2;
    public static final int OPTION_THREE = 3;
}
