/*
 * Callback that receives a request type and its parsed EulaResData.
 */
package com.telsarix.v3esandroid.apiserver.listener;

import com.telsarix.v3esandroid.apiserver.eula.EulaResData;

public interface EulaApiListener {
	void onRequestCompleted(int reqtype, EulaResData resData);
}
