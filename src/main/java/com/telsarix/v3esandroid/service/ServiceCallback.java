/*
 * Receives service status changes; serviceStatus is one of the STATUS_ constants declared here.
 */
package com.telsarix.v3esandroid.service;

import android.content.Context;

public interface ServiceCallback {
    int STATUS_START = 0;
    int STATUS_STOP_REQUEST = 1;
    int STATUS_PAUSE = 2;
    int STATUS_TICK = 3;
    int STATUS_STOP = 4;

    void onServiceStatus(Context context, int serviceStatus);
}
