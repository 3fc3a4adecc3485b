package com.telsarix.v3esandroid.appblock.view;

import android.content.Context;

import com.telsarix.v3esandroid.appblock.AppBlockCallback;

/**
 * Passes the result of the app-lock screen back to the monitor that launched it.
 */
public class OverlayController {
    private static AppBlockCallback callback;

    public static void setCallback(AppBlockCallback cb) {
        callback = cb;
    }

    public static void notifyResult(Context ctx, int result) {
        if (callback != null)
            callback.onResult(ctx, result);
    }
}
