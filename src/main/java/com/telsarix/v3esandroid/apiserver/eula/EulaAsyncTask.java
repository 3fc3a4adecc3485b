/*
 * Runs one API request off the main thread and delivers the parsed reply to an EulaApiListener.
 * doInBackground hands httpReqData to HttpConnMgr.requestApiServer. onPostExecute URL-decodes the
 * text, passes it through NBABase64.decode, parses the JSON with lenient Gson into EulaResData and
 * calls onRequestCompleted with the request's reqtype. A null body or any exception in that chain
 * reports an EulaResData holding only code 1100 instead.
 */
package com.telsarix.v3esandroid.apiserver.eula;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.apiserver.common.NBABase64;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpConnMgr;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.EulaApiListener;
import com.telsarix.v3esandroid.main.DebugLog;
import com.google.gson.GsonBuilder;

import java.net.URLDecoder;

public class EulaAsyncTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private HttpReqData httpReqData;
    private EulaApiListener eulaApiListener;
    private boolean cancelState = false;

    public EulaAsyncTask(Context context, HttpReqData httpReqData, EulaApiListener eulaApiListener) {
        this.context = context;
        this.httpReqData = httpReqData;
        this.eulaApiListener = eulaApiListener;
    }

    /**
     * Sets only the local flag and does not interrupt doInBackground, unlike
     * AsyncTask.cancel(boolean). The request still runs, but onPostExecute then returns without
     * calling the listener, not even with the error result.
     */
    public void cancel() {
        cancelState = true;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... strings) {
        return HttpConnMgr.requestApiServer(this.context, this.httpReqData);
    }

    @Override
    protected void onPostExecute(String result) {
        DebugLog.logMessage("EULA Result = " + result);

        if(cancelState) {
            return;
        }

        try {
            if(result == null) {
                handleResultError();
                return;
            }

            String urldecoder = null;
            // URLDecoder uses form encoding, so each %XX sequence becomes bytes read as UTF-8 and
            // each '+' becomes a space. A malformed % sequence throws into the catch below.
            urldecoder = URLDecoder.decode(result, "UTF-8");
            if(urldecoder == null) {
                handleResultError();
                return;
            }
            DebugLog.logMessage("EULA urldecode = " + urldecoder);
            String jsonresult = NBABase64.decode(urldecoder);
            DebugLog.logMessage("EULA jsonresult = " + jsonresult);

            // An empty "data" string is turned into an empty object so it can be parsed
            String changedurldecoder = jsonresult.contains("\"data\":\"\"")
                    ? jsonresult.replace("\"data\":\"\"", "\"data\":{}") : jsonresult;
            EulaResData resdata = new GsonBuilder().setLenient().create().fromJson(changedurldecoder, EulaResData.class);
            this.eulaApiListener.onRequestCompleted(this.httpReqData.reqtype, resdata);
        }
        catch(Exception e) {
            handleResultError();
        }
    }

    /**
     * Failure reply: only code is set, so a listener reading getData() on it gets null.
     */
    private void handleResultError() {
        EulaResData eularesdata = new EulaResData();
        eularesdata.setCode(String.valueOf(1100));
        this.eulaApiListener.onRequestCompleted(this.httpReqData.reqtype, eularesdata);
    }
}
