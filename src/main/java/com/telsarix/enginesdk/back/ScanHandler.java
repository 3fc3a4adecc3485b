/*
 * Relays messages that reach this handler to the ScanController that created it and passed it to
 * its background list scan.
 */
package com.telsarix.enginesdk.back;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

/**
 * <code>ScanController</code>의 백그라운드 서비스 이벤트 처리를 위한 핸들러 객체
 */
public class ScanHandler extends Handler {
    private ScanController controller;

    ScanHandler(ScanController ctrl) {
        controller = ctrl;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        // Passes the message's what code and obj payload on to the controller's onMessage
        // callback.
        controller.onMessage(msg.what, msg.obj);
    }
}
