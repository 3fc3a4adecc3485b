/*
 * Sends remote-control results to the API server on background tasks. Both send paths turn their
 * data into an HttpReqData through the inherited getHttpReqData and run an RCAsyncTask on the
 * shared thread pool. Only the feedback path attaches a listener and cancels the earlier task
 * before starting a new one.
 */
package com.telsarix.v3esandroid.apiserver;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.RemoteApiListener;
import com.telsarix.v3esandroid.apiserver.remote.RCAsyncTask;
import com.telsarix.v3esandroid.apiserver.remote.RCReqData;
import com.telsarix.v3esandroid.auth.DeviceInfo;

public class RemoteApiHelper extends BaseApiHelper
{
    private Context context = null;

    /**
     * Most recently started task; every send overwrites it, so cancelAsync reaches only the latest
     * one.
     */
    private RCAsyncTask rcAsyncTask = null;

    public RemoteApiHelper(Context context) {
        super(context);
        this.context = context;
    }

    public void cancelAsync() {
        if (rcAsyncTask == null) return;
        rcAsyncTask.cancel();
    }

    /**
     * Returns -1, starting nothing, when the data or the listener is null or the data maps to no
     * request; otherwise returns 0, and the outcome reaches the listener later.
     */
    public int requestAsyncFeedback(int req_type, Object req_data, RemoteApiListener listener) {
        if( null == req_data || null == listener ) return -1;

        HttpReqData httpReqData = getHttpReqData(req_type, req_data);
        if (null == httpReqData){
            return -1;
        }

        // The earlier task is cancelled before its reference is overwritten, since afterwards it
        // could no longer be reached.
        if (null != rcAsyncTask){
            cancelAsync();
            rcAsyncTask = null;
        }

        rcAsyncTask = new RCAsyncTask(context, httpReqData, listener);
        // THREAD_POOL_EXECUTOR lets this request run alongside other tasks instead of queuing
        // behind them on AsyncTask's serial default executor.
        rcAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return 0;
    }

    /**
     * Wraps a control sequence and its result with the device's engine version, then sends it with
     * no listener.
     */
    public void simpleAsyncSend(long controlSeq, int result){
        RCReqData reqData = new RCReqData();
        reqData.setControlSeq(controlSeq);
        reqData.setResult(result);

        String engineVersion = DeviceInfo.getEngineVersion(context);
        reqData.setEngineVersion(engineVersion);

        simpleAsyncSend(reqData);
    }

    public void simpleAsyncSend(RCReqData reqData){
        // Request type 5 is fixed here, and the null listener means the outcome is not reported
        // back.
        HttpReqData httpReqData = getHttpReqData(5, reqData);
        if (null == httpReqData) return;

        // The previous task is not cancelled here; only its reference is replaced.
        if (null != rcAsyncTask){
            rcAsyncTask = null;
        }

        rcAsyncTask = new RCAsyncTask(context, httpReqData, null);
        rcAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
