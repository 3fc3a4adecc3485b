/*
 * Runs one API server request off the main thread and hands a CommonResData to a
 * RemoteApiListener. doInBackground passes the HttpReqData to HttpConnMgr.requestApiServer.
 * onPostExecute runs on the UI thread: it decodes the returned text with NBABase64, turns an empty
 * data string into an empty object, and parses the result leniently with Gson. A null reply, or
 * any exception while decoding or parsing, produces a result whose code is "1100" instead.
 */
package com.telsarix.v3esandroid.apiserver.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.common.NBABase64;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpConnMgr;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.RemoteApiListener;
import com.telsarix.v3esandroid.main.DebugLog;
import com.google.gson.GsonBuilder;

public class RCAsyncTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private HttpReqData httpReqData;
	private RemoteApiListener rcApiListener;

	/**
	 * Read only in onPostExecute, so cancel() does not stop the HTTP call; it only keeps the
	 * listener from hearing about it.
	 */
	private boolean cancelState = false;

	public RCAsyncTask(Context context, HttpReqData httpReqData, RemoteApiListener listener) {
		this.context = context;
		this.httpReqData = httpReqData;
		this.rcApiListener = listener;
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
		DebugLog.logMessage("Remote Result = " + httpJsonData);

		try {
			// Checked before anything else, so a cancelled task reports nothing, not even the
			// error result.
			if (cancelState) {
				return;
			}

			if (httpJsonData == null) {
				handleResultError();
			} else {
				httpJsonData = NBABase64.decode(httpJsonData);
				
				DebugLog.logMessage("Remote jsonresult = " + httpJsonData);
				
				// an empty "data" string is turned into an empty object so it parses
				if (httpJsonData.contains("\"data\":\"\"")) {
					httpJsonData = httpJsonData.replace("\"data\":\"\"", "\"data\":{}");
				}

				// A malformed body throws here and falls into the catch, which turns it into the
				// "1100" error result.
				CommonResData commonResData = new GsonBuilder().setLenient().create().fromJson(httpJsonData, CommonResData.class);

				if (rcApiListener != null)
					rcApiListener.onRequestCompleted(httpReqData.reqtype, commonResData);
			}
		} catch (Exception e) {
			handleResultError();
		}
	}

	/**
	 * The error result carries only code "1100" and the original reqtype; its other fields keep
	 * the CommonResData defaults.
	 */
	private void handleResultError() {
		CommonResData commonResData = new CommonResData();
		commonResData.setCode(String.valueOf(1100));
		if (rcApiListener != null)
			rcApiListener.onRequestCompleted(httpReqData.reqtype, commonResData);
	}
}
