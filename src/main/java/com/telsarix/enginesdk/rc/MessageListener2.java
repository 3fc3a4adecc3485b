package com.telsarix.enginesdk.rc;

/**
 * Receives an int code together with a message string.
 */
public interface MessageListener2 {

	void onMessage(int code, String message);
}
