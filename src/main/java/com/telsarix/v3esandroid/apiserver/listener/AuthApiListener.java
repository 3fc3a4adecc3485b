/*
 * Callback that receives a request type and its parsed AuthResData.
 */
package com.telsarix.v3esandroid.apiserver.listener;

import com.telsarix.v3esandroid.apiserver.auth.AuthResData;

public interface AuthApiListener {
	void onRequestCompleted(int reqtype, AuthResData resData);
}
