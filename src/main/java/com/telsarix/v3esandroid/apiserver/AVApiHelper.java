package com.telsarix.v3esandroid.apiserver;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.apiserver.antivirus.AVAsyncTask;
import com.telsarix.v3esandroid.apiserver.auth.InfoReqData;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.AVApiListener;

/**
 * Helper for the scan reports of the antivirus; the report goes out with the device's identity
 * and device fields, and is not sent while the device is not registered.
 */
public class AVApiHelper extends BaseApiHelper {
    private Context context = null;
    private AVAsyncTask avAsyncTask = null;

    public AVApiHelper(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns -1 when nothing was sent, 0 once the task has started; the listener may be null.
     */
    public int requestAsyncInfo(int req_type, InfoReqData req_data, AVApiListener listener) {
        if (null == req_data || !AuthApiHelper.fillAuthReqData(context, req_data)) return -1;
        HttpReqData httpReqData = getHttpReqData(req_type, req_data);
        if (null == httpReqData) return -1;
        avAsyncTask = new AVAsyncTask(context, httpReqData, listener);
        avAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return 0;
    }
}
