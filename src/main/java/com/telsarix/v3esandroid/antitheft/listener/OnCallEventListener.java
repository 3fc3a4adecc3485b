package com.telsarix.v3esandroid.antitheft.listener;

/**
 * Called when a lock or alarm is cancelled or timed out.
 */
public interface OnCallEventListener {
	void onEvent();
}
