/*
 * Carries an integer code, a name, an optional byte array and a flag, and groups integer constants
 * for result codes, error codes and on/off values. The no-argument and code-only constructors
 * leave data null and flagged false. No public constructor assigns name; package code such as
 * SymbolRegistrar sets it directly.
 */
package com.telsarix.enginesdk.rc;

public class EngineInfo {
    int code;
    String name;

    private final byte[] data;
    private final boolean flagged;

    public String getName() {
        return this.name;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Returns the stored array itself, so a caller that changes its contents changes this object's
     * data.
     */
    public byte[] getData() {
        return this.data;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    EngineInfo() {
        this.data = null;
        this.flagged = false;
    }

    public EngineInfo(int code) {
        this.code = code;
        this.data = null;
        this.flagged = false;
    }

    public EngineInfo(int code, byte[] data, boolean flagged) {
        this.code = code;
        this.data = data;
        this.flagged = flagged;
    }

    /**
     * These inner classes hold only compile-time constants, so code reads them as
     * EngineInfo.ResultCode.SUCCESS without creating any instance.
     */
    public class ResultCode {
        public static final int ABORTED = -3;

        public static final int ERROR = -1;

        public static final int NONE = 0;

        public static final int SUCCESS = 1;

        public static final int TIMEOUT = -2;
    }

    public class ErrorCode {
        public static final int ERROR_CODE_1 = 2001;
        public static final int ERROR_CODE_2 = 2002;
        public static final int ERROR_CODE_3 = 2003;
        public static final int ERROR_CODE_4 = 2004;
        public static final int ERROR_CODE_5 = 2005;
    }

    public class BinaryChoice {
        public static final int OFF = 0;
        public static final int ON = 1;
    }

    public class BinarySetting {
        public static final int OFF = 0;
        public static final int ON = 1;
    }

    public class BinaryOption {
        public static final int OFF = 0;
        public static final int ON = 1;
    }

    public static final int HASH_SEED = 997;
}
