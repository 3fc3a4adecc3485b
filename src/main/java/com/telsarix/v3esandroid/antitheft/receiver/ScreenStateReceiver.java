package com.telsarix.v3esandroid.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsarix.v3esandroid.antitheft.listener.OnAlarmListChangeListener;

/**
 * Screen and unlock events while the device is remotely locked. With isSecure, the user's unlock
 * (the system credential) ends the lock; otherwise the lock UI comes back whenever the screen
 * turns on or the keyguard is passed, until the app's own unlock sends UNSECURE_USER_PRESENT.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
	private OnAlarmListChangeListener listener;
	private boolean isSecure;

	public ScreenStateReceiver(OnAlarmListChangeListener listener, boolean isSecure) {
		this.listener = listener;
		this.isSecure = isSecure;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (!isSecure) {
				listener.onItemsUpdated();
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			if (isSecure) {
				listener.onItemsCleared();
			} else {
				listener.onItemsUpdated();
			}
		} else if ("action.UNSECURE_USER_PRESENT".equals(action)) {
			listener.onItemsCleared();
		}
	}
}
