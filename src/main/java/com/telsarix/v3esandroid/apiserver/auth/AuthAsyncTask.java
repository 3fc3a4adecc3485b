/*
 * Sends one auth request on a background thread and hands the server's reply to the listener as an
 * AuthResData. doInBackground passes the prepared HttpReqData to HttpConnMgr. onPostExecute then
 * runs on the main thread: it Base64-decodes the reply, parses it with lenient Gson and reports it
 * with the request's reqtype. A null reply, or any exception while decoding, parsing or reporting,
 * produces a result whose code is "1100". cancel() only sets a flag, so the request still runs but
 * its result is dropped with no callback.
 */
package com.telsarix.v3esandroid.apiserver.auth;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.apiserver.common.NBABase64;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpConnMgr;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.AuthApiListener;
import com.telsarix.v3esandroid.main.DebugLog;
import com.google.gson.GsonBuilder;

public class AuthAsyncTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private HttpReqData httpReqData;
    private AuthApiListener authApiListener = null;

    /**
     * Set by cancel(). Once it is true, onPostExecute returns before any listener call.
     */
    private boolean cancelState = false;

    public AuthAsyncTask(Context context, HttpReqData httpReqData, AuthApiListener authApiListener) {
        this.context = context;
        this.httpReqData = httpReqData;
        this.authApiListener = authApiListener;
    }

    public void cancel() {
        this.cancelState = true;
    }

    /**
     * Builds an otherwise empty response that carries only code "1100", so on failure the listener
     * still gets a result object instead of nothing.
     */
    private void handleResultError() {

        AuthResData authResData = new AuthResData();
        authResData.setCode(String.valueOf(1100));

        if (authApiListener != null)
            authApiListener.onRequestCompleted(httpReqData.reqtype, authResData);

    }

    @Override
    protected String doInBackground(String... strings) {

        return HttpConnMgr.requestApiServer(context, httpReqData);
    }

    @Override
    protected void onPostExecute(String s) {
        DebugLog.logMessage("Auth Result = " + s);

        // This check comes before the null test, so a canceled task stays silent even when the
        // request failed.
        if (cancelState == true)
            return;

        try {

            if (s == null) {
                handleResultError();
                return;
            }

            String strEncJson = s;

            // 응답 문자열 Base 64 디코딩 처리
            String decodeString = NBABase64.decode(strEncJson);
            DebugLog.logMessage("auth jsonresult = " + decodeString);

            // An empty-string data value is rewritten as an empty object before parsing. For
            // example, {"code":"0","data":""} becomes {"code":"0","data":{}}.
            if (decodeString.contains("\"data\":\"\"")) {
                decodeString = decodeString.replace("\"data\":\"\"", "\"data\":{}");
            }

            // JSON 파싱
            AuthResData authResData = new GsonBuilder().setLenient().create().fromJson(decodeString, AuthResData.class);

            if (authApiListener != null)
                authApiListener.onRequestCompleted(httpReqData.reqtype, authResData);

        } catch (Exception e) {
            // This also catches an exception thrown by the listener during the success call, after
            // which the listener is called a second time with the error result.
            handleResultError();
        }

    }
}
