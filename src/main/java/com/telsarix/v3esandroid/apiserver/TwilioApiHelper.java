/*
 * Talks to the API server for tokens and registration results, either asynchronously through a
 * TwilioAsyncTask or synchronously through the inherited requestSyncApiServer. The registration
 * report reads the customer and device sequence numbers from stored settings and adds the stored
 * FCM push token. Each helper tracks one task, which every async call overwrites. Only
 * requestAsyncToken cancels the previous task first.
 */
package com.telsarix.v3esandroid.apiserver;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.TwilioApiListener;
import com.telsarix.v3esandroid.apiserver.twilio.RegistReqData;
import com.telsarix.v3esandroid.apiserver.twilio.TokenResData;
import com.telsarix.v3esandroid.apiserver.twilio.TwilioAsyncTask;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

public class TwilioApiHelper extends BaseApiHelper
{
    private Context context = null;

    private com.telsarix.v3esandroid.apiserver.twilio.TwilioAsyncTask tAsyncTask = null;

    public TwilioApiHelper(Context context) {
        super(context);
        this.context = context;
    }

    public void cancelAsync() {
        if (tAsyncTask == null) return;
        tAsyncTask.cancel();
    }

    /**
     * Returns -1 when the data or the listener is null or no HttpReqData can be built; otherwise
     * it starts the task on the thread pool and returns 0.
     */
    public int requestAsyncToken(int req_type, Object req_data, TwilioApiListener listener) {
        if( null == req_data || null == listener ) return -1;

        HttpReqData httpReqData = getHttpReqData(req_type, req_data);
        if (null == httpReqData){
            return -1;
        }

        // The old task is cancelled before being dropped, because once the field is reassigned it
        // can no longer be reached.
        if (null != tAsyncTask){
            cancelAsync();
            tAsyncTask = null;
        }

        tAsyncTask = new TwilioAsyncTask(context, httpReqData, listener);
        tAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return 0;
    }

    /**
     * Blocks the calling thread until the server answers; the cast relies on requestSyncApiServer
     * having built an object of the TokenResData class passed in.
     */
    public TokenResData requestSyncToken(int req_type, Object req_data){
        return (TokenResData)requestSyncApiServer(req_type, req_data, TokenResData.class);
    }

    /**
     * Returns without sending anything when either sequence number is missing or empty in
     * settings.
     */
    public void simpleAsyncSend(boolean isSuccess, String errmsg){

        SettingManager settingManager = new SettingManager(context);

        String cust_seq = settingManager.getString("preference_cust_seq", null);
        if(TextUtils.isEmpty(cust_seq)){
            return;
        }

        String device_seq = settingManager.getString("preference_device_seq", null);
        if(TextUtils.isEmpty(device_seq)){
            return;
        }

        RegistReqData req_data = new com.telsarix.v3esandroid.apiserver.twilio.RegistReqData();
        // Long.parseLong throws NumberFormatException to the caller if a stored sequence is not a
        // decimal number.
        req_data.setCustSeq(Long.parseLong(cust_seq));
        req_data.setDeviceSeq(Long.parseLong(device_seq));
        req_data.setPushToken(FcmTokenHelper.getStoredToken(context));
        // Success is sent as code "1" with a single-space message, and failure as "-1" with the
        // caller's errmsg.
        if (isSuccess) {
            req_data.setResultCode("1");
            req_data.setResultMessage(" ");
        } else {
            req_data.setResultCode("-1");
            req_data.setResultMessage(errmsg);
        }

        // Request type 8 is fixed, and no listener is attached, so the reply is not reported back.
        HttpReqData httpReqData = getHttpReqData(8, req_data);
        if (null == httpReqData) return;

        // The running task is not cancelled; only its reference is replaced.
        if (null != tAsyncTask){
            tAsyncTask = null;
        }

        tAsyncTask = new TwilioAsyncTask(context, httpReqData, null);
        tAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
