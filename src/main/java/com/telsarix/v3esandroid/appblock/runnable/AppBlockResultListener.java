package com.telsarix.v3esandroid.appblock.runnable;

/**
 * Called on the UI thread when the app list upload has finished.
 */
public interface AppBlockResultListener {
    void onComplete(Object result);
}
