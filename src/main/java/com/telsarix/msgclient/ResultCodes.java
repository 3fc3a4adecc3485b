package com.telsarix.msgclient;

/**
 * Result codes of the analysis server and the type each one falls in. A code is 3 digits: 1xx
 * means safe, 2xx detected, 3xx blocked; any other number is kept as CODE_UNKNOWN.
 */
public final class ResultCodes {
    public static final int TYPE_DETECTED = 1;
    public static final int TYPE_SAFE = 2;
    public static final int TYPE_BLOCKED = 3;
    public static final int TYPE_UNKNOWN = 5;

    public static final int CODE_UNKNOWN = 500;

    private ResultCodes() {
    }

    public static int mapCode(int code) {
        return (code >= 100 && code < 400) ? code : CODE_UNKNOWN;
    }

    /**
     * Null (no code in the reply) gives -1.
     */
    public static int parseCode(Integer code) {
        return code == null ? -1 : mapCode(code);
    }

    public static int typeOf(int code) {
        switch (mapCode(code) / 100) {
            case 1:
                return TYPE_SAFE;
            case 2:
                return TYPE_DETECTED;
            case 3:
                return TYPE_BLOCKED;
            default:
                return TYPE_UNKNOWN;
        }
    }
}
