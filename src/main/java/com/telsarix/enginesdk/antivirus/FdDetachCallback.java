/*
 * Forwards a storage callback's int[] payload to the attached EngineManagerWrapper's scanByIds and
 * returns its result. It first checks the state code, that a wrapper is set, and that the device
 * runs API level 29 or newer.
 */
package com.telsarix.enginesdk.antivirus;

import android.os.Build;

import storage.FdConsumer;
import storage.StorageAccessManager;

public class FdDetachCallback implements FdConsumer {

    private EngineManagerWrapper wrapper;

    @Override
    public int consume(int state, Object obj) {
        if (state != StorageAccessManager.limit) {
            throw new IllegalStateException("Unknown state (" + state + ").");
        }
        if (wrapper == null) {
            throw new IllegalStateException("Set EngineManagerWrapper first.");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            throw new UnsupportedOperationException("Cannot support detachFd() for native library.");
        }
        // A payload that is not an int[] fails here with ClassCastException.
        return wrapper.scanByIds((int[]) obj);
    }

    void setWrapper(EngineManagerWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
