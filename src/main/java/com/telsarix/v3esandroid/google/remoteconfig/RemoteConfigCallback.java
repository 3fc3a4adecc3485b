package com.telsarix.v3esandroid.google.remoteconfig;

/**
 * Told when a remote-config fetch ends: true when the fetched values were stored.
 */
public interface RemoteConfigCallback {
    void notifyResult(boolean isInitialized);
}
