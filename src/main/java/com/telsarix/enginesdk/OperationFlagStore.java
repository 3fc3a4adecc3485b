package com.telsarix.enginesdk;

import android.content.Context;

/**
 * 오퍼레이션 플래그를 다루기 위한 클래스입니다. 이 클래스는
 * UpdaterEngine을 통해 alac의 플래그를 읽어오고/업데이트하거나 직접 설정하게 됩니다.
 */
class OperationFlagStore {
    protected static class OperationFlags {
        /**
         * Each flag is one bit, from 0x1 (scan) up to 0x200 (reserved), so they combine with | and
         * &.
         */
        protected static final int FLAG_SCAN = Integer.parseInt("1", 2);
        protected static final int FLAG_UPDATE = Integer.parseInt("10", 2);
        protected static final int FLAG_LOG = Integer.parseInt("100", 2);
        protected static final int FLAG_POLICY = Integer.parseInt("1000", 2);
        protected static final int FLAG_ALERT = Integer.parseInt("10000", 2);
        protected static final int FLAG_CLEAN = Integer.parseInt("100000", 2);
        protected static final int FLAG_SYNC = Integer.parseInt("1000000", 2);
        protected static final int FLAG_UPLOAD = Integer.parseInt("10000000", 2);
        protected static final int FLAG_DEBUG_OUT = Integer.parseInt("100000000", 2);
        protected static final int FLAG_RESERVED = Integer.parseInt("1000000000", 2);
    }

    private static OperationFlagStore instance = new OperationFlagStore();
    private int flags;
    private boolean initialized = false;

    private static final String TAG = "l0";

    /**
     * Alac의 플래그를 읽어옵니다.
     *
     * @param context Application Context
     * @return 성공하면 0, 실패하면 0이 아닌 값
     */
    private int readFlags(Context context, StringBuffer strBuf) {
        int result = 0;

        try {
            UpdaterEngine updaterEngine = UpdaterEngine.getInstance();
            if (updaterEngine == null) {
                return -1;
            }
            result = updaterEngine.getAlacInfo(context, strBuf);
            if (result != 0) {
                SDKLogger.writeLogEntry(TAG, "Failed to read operation flag on alac.");
                return result;
            }

            // Assumes the buffer holds a decimal integer; a NumberFormatException is caught below
            // and turned into -1 even though the read succeeded.
            SDKLogger.writeLogEntry(TAG, "read operation flag on alac. flag: " + String.format("0x%08x", Integer.parseInt(strBuf.toString())));
        } catch (Exception e) {
            SDKLogger.writeLogEntry(TAG, "Exception occurred( " + e.getMessage() + " )");
            result = -1;
        }

        return result;
    }

    /**
     * Alac의 플래그 값을 업데이트합니다.
     *
     * @param context Application Context
     * @param newFlags 새로운 플래그 값
     */
    private void writeFlags(Context context, int newFlags) {
        try {
            UpdaterEngine updaterEngine = UpdaterEngine.getInstance();
            if (updaterEngine == null) {
                return;
            }
            // writeFlags never reports failure to the caller; the in-memory flags are already
            // changed either way.
            if (updaterEngine.getAlacStatus(context, newFlags) != 0) {
                SDKLogger.writeLogEntry(TAG, "Failed to write operation flag on alac.");
            } else {
                SDKLogger.writeLogEntry(TAG, "write operation flag on alac. flag: " + String.format("0x%08x", newFlags));
            }
        } catch (Exception e) {
            SDKLogger.writeLogEntry(TAG, "Exception occurred( " + e.getMessage() + " )");
        }
    }

    /**
     * 해당 플래그 값을 비활성화 합니다.
     */
    void disableFlag(Context context, int flag) {
        // Locks on the class object, so all instances share one lock.
        synchronized (OperationFlagStore.class) {
            this.flags &= (~ flag);
            SDKLogger.writeLogEntry(TAG, "disable operation flag: " + String.format("0x%08x", flag));
            this.writeFlags(context, this.flags);
        }
    }

    /**
     * 해당 플래그 값을 활성화합니다.
     */
    void enableFlag(Context context, int flag) {
        synchronized (OperationFlagStore.class) {
            SDKLogger.writeLogEntry(TAG, "enable operation flag: " + String.format("0x%08x", flag));
            this.flags |= flag;
            this.writeFlags(context, this.flags);
        }
    }

    /**
     * 해당 플래그 값이 설정되어 있는지 여부를 반환합니다.
     *
     * @return 플래그 설정 여부. 활성화 시 true, 아니면 false
     */
    protected boolean isFlagSet(int flag) {
        synchronized (OperationFlagStore.class) {
            // With more than one bit in flag this is true if any of them is set; a set sign bit
            // gives a negative result and returns false.
            return (flag & this.flags) > 0;
        }
    }

    /**
     * 해당 플래그 값이 활성화가 가능한지 여부를 반환합니다.
     *
     * @return 플래그 활성화 가능 여부. 가능하면 true, 아니면 false
     */
    boolean isFlagAllowed(int flag) {
        synchronized (OperationFlagStore.class) {
            // Before initFlags runs every flag is allowed.
            if (!this.initialized) {
                return true;
            }
            return (flag & this.flags) > 0;
        }
    }


    /**
     * 오퍼레이션 플래그를 초기화합니다.
     */
    protected void initFlags(Context aContext, int aFlags) {
        synchronized (OperationFlagStore.class) {
            this.flags = aFlags;
            this.initialized = true;
        }
    }

    protected static OperationFlagStore getInstance() {
        return instance;
    }
}
