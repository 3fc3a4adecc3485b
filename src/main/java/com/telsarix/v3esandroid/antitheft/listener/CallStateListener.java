package com.telsarix.v3esandroid.antitheft.listener;

/**
 * Phone call state as seen by PhoneStateCallListener.
 */
public interface CallStateListener {
	void onCallEnded();

	void onCallRinging();
}
