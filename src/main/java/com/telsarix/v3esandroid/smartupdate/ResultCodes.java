/*
 * Integer result codes shared across the update code: zero means success, negative values mark
 * failures. Some names share one value: ERR_GENERIC and ERR_NETWORK are both -2, RESULT_NONE and
 * RESULT_NONE_ALT are both -1, and RESULT_OK and RESULT_ZERO_ALT are both 0. A comparison against
 * either name of a pair therefore matches both.
 */
package com.telsarix.v3esandroid.smartupdate;

public class ResultCodes {
    public static final int ERR_202 = -202;
    public static final int ERR_203 = -203;
    public static final int ERR_206 = -206;
    public static final int ERR_51 = -51;
    public static final int ERR_CANCELLED = -3;
    public static final int ERR_CERT = -310;
    public static final int ERR_CHECKSUM = -306;
    public static final int ERR_CORRUPT = -308;
    /**
     * SmartUpdater.mapAuthResult returns this value and the ERR_CERT, ERR_LICENSE_INVALID,
     * ERR_LICENSE_EXPIRED and ERR_FILE_WRITE values as literals, so changing a number here does
     * not change what it returns.
     */
    public static final int ERR_DEVICE_CHECK = -207;
    public static final int ERR_FILE_MISSING = -301;
    public static final int ERR_FILE_WRITE = -302;
    public static final int ERR_GENERIC = -2;
    public static final int ERR_INTERNAL = -330;
    public static final int ERR_LICENSE_EXPIRED = -57;
    public static final int ERR_LICENSE_INVALID = -56;
    public static final int ERR_MEMORY = -314;
    public static final int ERR_NETWORK = -2;
    public static final int ERR_QUOTA = -309;
    public static final int ERR_TIMEOUT = -55;
    public static final int ERR_UNPACK = -311;
    public static final int ERR_VERSION = -307;
    public static final int RESULT_NONE = -1;
    public static final int RESULT_NONE_ALT = -1;
    public static final int RESULT_OK = 0;
    public static final int RESULT_ONE = 1;
    public static final int RESULT_TEN = 10;
    public static final int RESULT_ZERO_ALT = 0;
}
