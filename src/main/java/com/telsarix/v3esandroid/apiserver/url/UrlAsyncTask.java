/*
 * Sends one URL request to the API server in the background and delivers a UrlResData to a
 * UrlApiListener on the UI thread. The reply is decoded with NBABase64. An empty data string is
 * rewritten as an empty object, and the text is parsed leniently with Gson. A null reply, or any
 * exception during decoding or parsing, becomes a UrlResData with code "1100". After cancel(), the
 * listener is not called at all.
 */
package com.telsarix.v3esandroid.apiserver.url;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.apiserver.common.NBABase64;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpConnMgr;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.UrlApiListener;
import com.telsarix.v3esandroid.main.DebugLog;
import com.google.gson.GsonBuilder;

public class UrlAsyncTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private HttpReqData httpReqData;
	private UrlApiListener urlApiListener;

	/**
	 * Only the callback checks this flag, so the HTTP call finishes even after cancel().
	 */
	private boolean cancelState = false;

	public UrlAsyncTask(Context context, HttpReqData httpReqData, UrlApiListener listener) {
		this.context = context;
		this.httpReqData = httpReqData;
		this.urlApiListener = listener;
	}

	public void cancel() {
		cancelState = true;
	}

	@Override
	protected String doInBackground(String... params) {
		return HttpConnMgr.requestApiServer(context, httpReqData);
	}

	@Override
	protected void onPostExecute(String httpJsonData) {
		DebugLog.logMessage("url Result = " + httpJsonData);

		try {
			if (cancelState) {
				return;
			}

			if (httpJsonData == null) {
				handleResultError();
			} else {
				httpJsonData = NBABase64.decode(httpJsonData);
				
				DebugLog.logMessage("url jsonresult = " + httpJsonData);
				
				// an empty "data" string is turned into an empty object so it parses
				if (httpJsonData.contains("\"data\":\"\"")) {
					// For example, {"code":"0","data":""} becomes {"code":"0","data":{}}, which
					// Gson can map onto the data object. The replace covers every occurrence in
					// the text.
					httpJsonData = httpJsonData.replace("\"data\":\"\"", "\"data\":{}");
				}

				UrlResData commonResData = new GsonBuilder().setLenient().create()
						.fromJson(httpJsonData, UrlResData.class);
				
				if (urlApiListener != null) {
					urlApiListener.onRequestCompleted(httpReqData.reqtype, commonResData);
				}
			}
		} catch (Exception e) {
			handleResultError();
		}
	}

	/**
	 * Gives the listener code "1100" with the original reqtype and a null data field.
	 */
	private void handleResultError() {
		UrlResData commonResData = new UrlResData();
		commonResData.setCode(String.valueOf(1100));
		if (urlApiListener != null)
			urlApiListener.onRequestCompleted(httpReqData.reqtype, commonResData);
	}
}
