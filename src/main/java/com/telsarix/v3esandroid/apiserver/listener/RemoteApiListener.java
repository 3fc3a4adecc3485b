/*
 * Callback that RCAsyncTask calls with the request type and a parsed or error CommonResData.
 */
package com.telsarix.v3esandroid.apiserver.listener;

import com.telsarix.v3esandroid.apiserver.common.CommonResData;

public interface RemoteApiListener {
	void onRequestCompleted(int reqtype, CommonResData resData);
}
