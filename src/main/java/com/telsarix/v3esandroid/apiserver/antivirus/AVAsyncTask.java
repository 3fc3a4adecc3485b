/*
 * Runs one antivirus API request off the main thread and hands the parsed reply to an
 * AVApiListener on the main thread. The background step only performs the HTTP call. onPostExecute
 * decodes the reply with NBABase64, patches an empty data string, and parses the result into
 * CommonResData. A null reply, or any decode or parse exception, becomes an error result with code
 * 1100 for the listener instead.
 */
package com.telsarix.v3esandroid.apiserver.antivirus;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.common.NBABase64;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpConnMgr;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.AVApiListener;
import com.telsarix.v3esandroid.main.DebugLog;
import com.google.gson.GsonBuilder;

public class AVAsyncTask extends AsyncTask<String, Integer, String>
{
    private Context context = null;

    private AVApiListener avApiListener = null;
    private HttpReqData httpReqData = null;

    /**
     * Set by cancel() and read only once the request has finished, so the HTTP call itself still
     * runs to completion.
     */
    private boolean cancelState = false;

    public AVAsyncTask(Context context, HttpReqData httpReqData, AVApiListener avApiListener) {
        this.context = context;
        this.httpReqData = httpReqData;
        this.avApiListener = avApiListener;
    }

    public void cancel(){
        cancelState = true;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Passes on whatever HttpConnMgr returns, including null, for onPostExecute to judge.
        return HttpConnMgr.requestApiServer(context, httpReqData);
    }

    @Override
    protected void onPostExecute(String httpJsonData) {

        DebugLog.logMessage("info Result = " + httpJsonData);

        // A cancelled task discards the reply without telling the listener, even when the reply is
        // an error.
        if (cancelState) return;

        try{
            if (httpJsonData == null){
                handleResultError();
                return;
            }

            String jsonResult = NBABase64.decode(httpJsonData);
            DebugLog.logMessage("info jsonresult = " + jsonResult);
            if (jsonResult.contains("\"data\":\"\"")) {
                jsonResult = jsonResult.replace("\"data\":\"\"", "\"data\":{}");
            }

            CommonResData resObj = new GsonBuilder().setLenient().create().fromJson(jsonResult, CommonResData.class);
            // With no listener, the parsed result is simply dropped.
            if (null != avApiListener) {
                avApiListener.onRequestCompleted(httpReqData.reqtype, resObj);
            }
        } catch (Exception ex) {
            handleResultError();
        }
    }

    private void handleResultError()
    {
        // An AuthResData instance carries the error code as a CommonResData, with code 1100 stored
        // as the string "1100".
        CommonResData commonResData = new AuthResData();
        commonResData.setCode(String.valueOf(1100));
        if (null != avApiListener) {
            avApiListener.onRequestCompleted(httpReqData.reqtype, commonResData);
        }
    }
}
