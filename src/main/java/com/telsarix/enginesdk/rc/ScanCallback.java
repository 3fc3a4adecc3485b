/*
 * Callback with a start notice and events carrying a status, the ScanRequest and a RootCheckInfo.
 */
package com.telsarix.enginesdk.rc;

public interface ScanCallback {
    void onStart();

    void onEvent(int status, ScanRequest request, RootCheckInfo info);
}
