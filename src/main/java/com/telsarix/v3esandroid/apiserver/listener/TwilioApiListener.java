/*
 * Callback that TwilioAsyncTask calls with the request type and a parsed or error TokenResData.
 */
package com.telsarix.v3esandroid.apiserver.listener;

import com.telsarix.v3esandroid.apiserver.twilio.TokenResData;

public interface TwilioApiListener {
	void onRequestCompleted(int reqtype, TokenResData resData);
}
