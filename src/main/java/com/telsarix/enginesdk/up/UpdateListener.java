/*
 * Receives an update session's progress counts and its final outcome: error, deferral or
 * completion with a LicenseInfo2.
 */
package com.telsarix.enginesdk.up;

public interface UpdateListener {

    void onProgress(int percent, int step, int event, int arg1, int arg2, int arg3);

    void onError(int error, LicenseInfo2 result);

    void onDeferred(int error, LicenseInfo2 result);

    void onComplete(int result, LicenseInfo2 updateResult);

}
