/*
 * Submits URL scan requests to the API server in one of two ways. A blocking call returns the
 * reply parsed into a UrlResData. An async call runs a UrlAsyncTask that reports to a
 * UrlApiListener. The blocking path decodes the reply with NBABase64, rewrites an empty-string
 * data field as an empty object, and parses the result leniently with Gson.
 */
package com.telsarix.v3esandroid.apiserver;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telsarix.v3esandroid.apiserver.common.NBABase64;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpConnMgr;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.UrlApiListener;
import com.telsarix.v3esandroid.apiserver.url.UrlAsyncTask;
import com.telsarix.v3esandroid.apiserver.url.UrlResData;
import com.telsarix.v3esandroid.main.DebugLog;
import com.google.gson.GsonBuilder;

public class UrlApiHelper extends BaseApiHelper
{
    private Context context = null;

    private UrlAsyncTask urlAsyncTask = null;

    public UrlApiHelper(Context context) {
        super(context);
        this.context = context;
    }

    public void cancelAsync() {
        if (urlAsyncTask == null) return;
        urlAsyncTask.cancel();
    }

    /**
     * Runs the HTTP call on the calling thread. Returns null for null data, for data that yields
     * no HttpReqData, for an empty reply, or for any exception while decoding or parsing.
     */
    public UrlResData reqeustSyncUrlScan(int req_type, Object req_data) {

        if( null == req_data ) return null;

        HttpReqData httpReqData = getHttpReqData(req_type, req_data);
        if (null == httpReqData){
            return null;
        }

        String httpJsonData = HttpConnMgr.requestApiServer(context, httpReqData);
        if (TextUtils.isEmpty(httpJsonData)) {
            return null;
        }

        try {
            String jsonResult = NBABase64.decode(httpJsonData);
            DebugLog.logMessage("url jsonresult = " + jsonResult);
            // Turns "data":"" into "data":{} so an empty payload can still be read into a field
            // typed as an object.
            if (jsonResult.contains("\"data\":\"\"")) {
                jsonResult = jsonResult.replace("\"data\":\"\"", "\"data\":{}");
            }

            // Lenient mode lets Gson accept slightly malformed JSON, such as unquoted names,
            // instead of failing.
            return new GsonBuilder().setLenient().create().fromJson(jsonResult, UrlResData.class);
        } catch (Exception ex){

        }

        return null;
    }

    /**
     * Returns -1 for null data, a null listener or an unbuildable request; otherwise cancels any
     * earlier task, starts a new one and returns 0.
     */
    public int requestAsyncUrlScan(int req_type, Object req_data, UrlApiListener listener) {
        if( null == req_data || null == listener ) return -1;

        HttpReqData httpReqData = getHttpReqData(req_type, req_data);
        if (null == httpReqData){
            return -1;
        }

        if (null != urlAsyncTask){
            cancelAsync();
            urlAsyncTask = null;
        }

        urlAsyncTask = new UrlAsyncTask(context, httpReqData, listener);
        urlAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return 0;
    }
}
