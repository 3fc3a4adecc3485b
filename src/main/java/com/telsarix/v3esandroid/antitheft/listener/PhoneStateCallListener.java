package com.telsarix.v3esandroid.antitheft.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Passes ringing and idle call states on to a CallStateListener.
 */
public class PhoneStateCallListener extends PhoneStateListener {
	private CallStateListener listener;

	public PhoneStateCallListener(CallStateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCallStateChanged(int state, String phoneNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			listener.onCallRinging();
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			listener.onCallEnded();
		}
	}
}
