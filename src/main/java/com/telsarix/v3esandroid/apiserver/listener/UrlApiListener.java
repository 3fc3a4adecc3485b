/*
 * Callback that UrlAsyncTask calls with the request type and a parsed or error UrlResData.
 */
package com.telsarix.v3esandroid.apiserver.listener;

import com.telsarix.v3esandroid.apiserver.url.UrlResData;

public interface UrlApiListener {
	void onRequestCompleted(int reqtype, UrlResData resData);
}
