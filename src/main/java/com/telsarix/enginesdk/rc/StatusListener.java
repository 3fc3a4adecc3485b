/*
 * Callback that receives a single integer status, as forwarded by ListenerHub.notifyListener.
 */
package com.telsarix.enginesdk.rc;

public interface StatusListener {
    void onStatus(int status);
}
