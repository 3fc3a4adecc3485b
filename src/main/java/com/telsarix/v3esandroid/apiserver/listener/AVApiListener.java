/*
 * Callback that receives a request type and its parsed CommonResData.
 */
package com.telsarix.v3esandroid.apiserver.listener;

import com.telsarix.v3esandroid.apiserver.common.CommonResData;

public interface AVApiListener {
	void onRequestCompleted(int reqtype, CommonResData resData);
}
