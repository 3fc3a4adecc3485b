/*
 * Shared constants for app blocking: package names that the list loader maps onto one another,
 * preference and file names for the lock list, and int result and request codes. Most fields are
 * final; appPackageName is a mutable static that AppLockListManager fills with the app's own
 * package name when it is built.
 */
package com.telsarix.v3esandroid.appblock;

public class AppBlockConstants {

    /**
     * Each mapped pair here is resolved by AppListLoader.mapPackage: Photos to Plus, Downloads UI
     * to Documents UI, Felica to Felica main, and call log to Contacts.
     */
    public static final String PHOTOS_PACKAGE = "com.google.android.apps.photos";
    public static final String PLUS_PACKAGE = "com.google.android.apps.plus";

    public static final String DOWNLOADS_UI_PACKAGE = "com.android.providers.downloads.ui";   // 다운로드 메니저 패키지
    public static final String DOCUMENTS_UI_PACKAGE = "com.android.documentsui";

    public static final String FELICA_MAIN_PACKAGE = "com.felicanetworks.mfm.main";            // Felica 패키지
    public static final String FELICA_PACKAGE = "com.felicanetworks.mfm";       // Felica.Main 패키지로 매핑됨

    public static final String CALL_LOG_PACKAGE = "com.sec.android.createcalllog";          // contacts 패키지로 매핑됨
    public static final String CONTACTS_PACKAGE = "com.android.contacts";           // 전화번호부

    public static final String VENDING_PACKAGE = "com.android.vending";             // PlayStore

    /**
     * Empty until the AppLockListManager constructor assigns ctx.getPackageName(); code that reads
     * it earlier sees "".
     */
    public static String appPackageName = "";



    /**
     * Preference key for the stored locked-app count, written by setLockedCount and read back with
     * a default of 0.
     */
    public static final String PREF_LOCKED_COUNT = "prefer_locked_cnt";



    /**
     * The lock list file lives under the private directory named by APP_LOCK_DIR and holds one
     * package name per line.
     */
    public static final String APP_LOCK_LIST_FILE = "applocklist";
    public static final String APP_CONTROL_LIST_FILE = "appcontrollist";
    public static final String EXCEPT_APP_FILE = "exceptappfile";
    public static final String APP_LOCK_DIR = "applock";


    /**
     * Zero means success and every error code is negative; saveLockedList returns RESULT_OK or
     * RESULT_ERROR_WRITE.
     */
    public static final int RESULT_OK = 0;

    public static final int RESULT_ERROR = -1;
    public static final int RESULT_ERROR_CONFIG = -2;
    public static final int RESULT_ERROR_SERVER = -3;
    public static final int RESULT_ERROR_NETWORK = -4;
    public static final int RESULT_ERROR_STORAGE = -5;
    public static final int RESULT_ERROR_WRITE = -6;       // 파일에 정보를 저장할 수 없음

    public static final int REQUEST_APP_LIST = 10001;
    public static final int REQUEST_APP_LOCK = 10002;
    public static final int REQUEST_APP_UNLOCK = 10003;


}
