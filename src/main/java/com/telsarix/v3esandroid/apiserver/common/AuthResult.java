/*
 * Defines the integer codes used to read authentication outcomes, dialog results, server response
 * codes and registration status. The groups overlap in range, such as dialog results 0 to 21 and
 * registration status 0 and 1. A code therefore only has meaning together with the group it was
 * returned from.
 */
package com.telsarix.v3esandroid.apiserver.common;

public class AuthResult {
    // auth comman result value
    public static final int AUTH_PREMIUM_OK = 52;
    /**
     * Authentication outcomes: the OK codes sit below 70, and the expired and not-registered
     * states are in the 70s. The OS, device-limit and device-deleted states are at 80, 90 and 91,
     * and 255 marks a query error.
     */
    public static final int AUTH_TRIAL_OK = 62;
    public static final int AUTH_PREMIUM_EXPIRED = 70;
    public static final int AUTH_TRIAL_EXPIRED = 71;
    public static final int AUTH_NOT_REG = 72;
    public static final int AUTH_NOT_SERVICE = 73;
    public static final int AUTH_OS_EXPIRED = 80;
    public static final int AUTH_DEVICE_EXCEEED = 90;
    public static final int AUTH_DEVICE_DELETED = 91;
    public static final int AUTH_QUERY_ERROR = 255;


    //dialog return valu
    public static final int DLG_RET_CANCEL = 0;
    /**
     * Dialog results run consecutively from 0 to 21 and each value is distinct, so they can serve
     * as separate switch cases.
     */
    public static final int DLG_RET_REG = 1;
    public static final int DLG_RET_CLOSE = 2;
    public static final int DLG_RET_COMPL_CLOSE = 3;
    public static final int DLG_RET_SKIP = 4;
    public static final int DLG_RET_JOIN_MEMBER = 5;
    public static final int DLG_RET_LOGIN = 6;
    public static final int DLG_RET_REODER = 7;
    public static final int DLG_RET_MYAHNLAB = 8;
    public static final int DLG_RET_SUCCESS_MYAHNLAB = 9;
    public static final int DLG_RET_INAPP_READD = 10;
    public static final int DLG_RET_ACODE_READD = 11;
    public static final int DLG_RET_SHOW_MAIL = 12;
    public static final int DLG_RET_SEND_MAIL = 13;
    public static final int DLG_RET_COMPL_MAIL = 14;
    public static final int DLG_RET_FOTMATERR_MAIL = 15;
    public static final int DLG_RET_LOGIN_FAIL = 16;
    public static final int DLG_RET_LOGIN_SUCC = 17;
    public static final int DLG_RET_EMAIL_CANCEL = 18;
    public static final int DLG_RET_EMAIL_WARNING_OK = 19;
    public static final int DLG_RET_REG_SUCCESS = 20;
    public static final int DLG_REG_DEV_CHANGE = 21;

    // HTTP response code
    public static final int HTTP_RES_SUCCESS = 1000;
    /**
     * Server response codes are grouped by thousands, starting from success at 1000. The 1xxx
     * codes are general request and system errors, 2xxx are ACODE and subscription errors, and
     * 3xxx are e-mail and account errors. The 5xxx codes cover device, push, URL and passcode
     * errors, 6xxx cover sale, OS and device-use errors, and 7xxx cover branch and policy errors.
     */
    public static final int HTTP_RES_FILENOTFOUND = 1001;
    public static final int HTTP_RES_BAD_REQUEST = 1002;
    public static final int HTTP_RES_REST_CONN_ERROR = 1003;
    public static final int HTTP_RES_UNKNOWN_ERROR = 1100;
    public static final int HTTP_RES_BUSINESS_SYS_ERROR = 1101;
    public static final int HTTP_RES_REQMSG_CONVERT_ERROR = 1102;
    public static final int HTTP_RES_NOT_ACCEPT_TYPE = 1103;
    public static final int HTTP_RES_ACCESS_DENIED = 1104;
    public static final int HTTP_RES_EXIST_REG_INFO = 1105;
    public static final int HTTP_RES_DEV_COUNTER_OVER = 1106;
    public static final int HTTP_RES_WRONG_COUNTRY_CODE = 1107;
    public static final int HTTP_RES_NOT_EXIST_ACODE = 2001;
    public static final int HTTP_RES_USED_ACODE = 2002;
    public static final int HTTP_RES_EXPIRED_ACODE = 2003;
    public static final int HTTP_RES_NOT_USED_ACODE = 2004;
    public static final int HTTP_RES_NOT_ISSUED_ACODE = 2005;
    public static final int HTTP_RES_INSUFFICIENT_ACODE = 2006;
    public static final int HTTP_RES_EXIST_REG_TRANS_ID = 2007;
    public static final int HTTP_RES_EMPTY_ACODE = 2008;
    public static final int HTTP_RES_REGISTED_ACODE = 2009;
    public static final int HTTP_RES_SERVICE_MATCH = 2010;
    public static final int HTTP_RES_SUBS_ACCOUNT_NOT_MATCH = 2011;
    /**
     * 2101 is the only MDM code and sits apart from the 2001 to 2011 run.
     */
    public static final int HTTP_RES_MDM_NOT_MATCH = 2101;
    public static final int HTTP_RES_INVALID_EMAIL_FORMAT = 3001;
    public static final int HTTP_RES_NOT_CERT_EMAIL = 3002;
    public static final int HTTP_RES_EXIST_REG_FORMAT = 3003;
    public static final int HTTP_RES_NOT_AGREE_TERM = 3004;
    public static final int HTTP_RES_CERT_EMAIL_USER = 3005;
    public static final int HTTP_RES_INVALID_URL_FORMAT = 3006;
    public static final int HTTP_RES_EXPIRED_MAIL_VALIDITY_PERIOD = 3007;
    public static final int HTTP_RES_SUSPENDEDD_USER = 3008;
    public static final int HTTP_RES_NOT_ACCOUNT = 3101;
    public static final int HTTP_RES_NOT_OWN_V3_INFO = 5001;
    public static final int HTTP_RES_FAILED_TO_SEND_MAIL = 5002;
    public static final int HTTP_RES_NOT_REG_DEV_INFO = 5003;
    public static final int HTTP_RES_NOT_SUPPORTED_DEVICE = 5202;
    public static final int HTTP_RES_NO_PUSH_TOKEN = 5203;
    public static final int HTTP_RES_WHITE_URL_ALREADY_REG = 5401; // White URL 이미 등록된 url
    public static final int HTTP_RES_NOCHANGES = 5402;
    public static final int HTTP_RES_NOT_PASSCODE = 5500;
    public static final int HTTP_RES_EXIST_PASSCODE = 5501;
    public static final int HTTP_RES_INVALID_PASSCODE = 5502;
    public static final int HTTP_RES_INVALID_MKEY_FORMAT = 5503;
    /**
     * Declared after 5503 although its value, 5201, lies just below 5202, so the list is not
     * sorted by value. Check any new code against every entry, not only its neighbours.
     */
    public static final int HTTP_RES_FAILED_TO_SEND_PUSH = 5201;
    public static final int HTTP_RES_ACODE_NOT_SALE = 6001;
    public static final int HTTP_RES_NOT_SUPPORT_OS = 6002;
    public static final int HTTP_RES_USED_DEV = 6003;
    public static final int HTTP_RES_EXIST_EXPIRED_BRANCH_NAME = 7001;
    public static final int HTTP_RES_NOT_EXIST_ACODE_POLICY = 7002;

    /**
     * Registration status uses 1 for failure, unlike AuthDef.FAILURE, which is -1.
     */
    public static final int REG_STATUS_SUCCESS = 0;
    public static final int REG_STATUS_FAILURE = 1;
}
