/*
 * Callback that receives an integer code together with a text message.
 */
package com.telsarix.enginesdk.rc;

public interface TamperDetectionCallback {

	void onMessage(int code, String message);
}
