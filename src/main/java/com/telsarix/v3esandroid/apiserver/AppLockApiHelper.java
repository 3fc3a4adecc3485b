package com.telsarix.v3esandroid.apiserver;

import android.content.Context;

import com.telsarix.v3esandroid.apiserver.applock.AppLockReqData;
import com.telsarix.v3esandroid.apiserver.applock.AppLockResData;

/**
 * Helper for the app-lock requests: app list (reqtype 9) and icon (reqtype 10).
 */
public class AppLockApiHelper extends BaseApiHelper
{
    public AppLockApiHelper(Context context) {
        super(context);
    }

    /**
     * Blocking call; null when the request can't be built or the server can't be reached.
     */
    public AppLockResData requestSync(int req_type, AppLockReqData req_data) {
        return (AppLockResData)requestSyncApiServer(req_type, req_data, AppLockResData.class);
    }
}
