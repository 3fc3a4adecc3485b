/*
 * Sends one token request to the API server in the background and gives a TokenResData to a
 * TwilioApiListener on the UI thread. The reply text is decoded with NBABase64. An empty data
 * string is turned into an empty object, and the text is then parsed leniently with Gson. A null
 * reply, or any exception in these steps, is reported as a TokenResData whose code is "1100".
 * cancel() only sets a flag. The request still runs, but no callback is made for it, neither a
 * result nor an error.
 */
package com.telsarix.v3esandroid.apiserver.twilio;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.apiserver.common.NBABase64;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpConnMgr;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.TwilioApiListener;
import com.telsarix.v3esandroid.main.DebugLog;
import com.google.gson.GsonBuilder;

public class TwilioAsyncTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private HttpReqData httpReqData;
    private TwilioApiListener tApiListener;

    /**
     * Set by cancel() and read once at the start of onPostExecute.
     */
    private boolean cancelState = false;

    public TwilioAsyncTask(Context context, HttpReqData httpReqData, TwilioApiListener listener) {
        this.context = context;
        this.httpReqData = httpReqData;
        this.tApiListener = listener;
    }

    public void cancel() {
        cancelState = true;
    }

    @Override
    protected String doInBackground(String... params) {
        // Runs on a worker thread. A null return here selects the error path in onPostExecute.
        return HttpConnMgr.requestApiServer(context, httpReqData);
    }

    @Override
    protected void onPostExecute(String httpJsonData) {
        DebugLog.logMessage("Twilio Result = " + httpJsonData);

        try {
            if (cancelState) {
                return;
            }

            if (httpJsonData == null) {
                handleResultError();
            } else {
                httpJsonData = NBABase64.decode(httpJsonData);

                DebugLog.logMessage("Twilio jsonresult = " + httpJsonData);

                // an empty "data" string is turned into an empty object so it parses
                if (httpJsonData.contains("\"data\":\"\"")) {
                    // For example, {"code":"0","data":""} becomes {"code":"0","data":{}}. Without
                    // this, Gson would fail because it would get a string where the data object is
                    // expected.
                    httpJsonData = httpJsonData.replace("\"data\":\"\"", "\"data\":{}");
                }

                // Lenient mode accepts loosely formed JSON. A body that still cannot be parsed
                // throws and is reported through handleResultError.
                TokenResData commonResData = new GsonBuilder().setLenient().create().fromJson(httpJsonData, TokenResData.class);

                if (tApiListener != null) {
                    tApiListener.onRequestCompleted(httpReqData.reqtype, commonResData);
                }
            }
        } catch (Exception e) {
            handleResultError();
        }
    }

    /**
     * The error result has code "1100" and a null data field, so a listener that reads getData()
     * gets null in this case.
     */
    private void handleResultError() {
        TokenResData commonResData = new TokenResData();
        commonResData.setCode(String.valueOf(1100));
        if (tApiListener != null)
            tApiListener.onRequestCompleted(httpReqData.reqtype, commonResData);
    }
}
