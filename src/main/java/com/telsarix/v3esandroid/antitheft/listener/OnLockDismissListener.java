package com.telsarix.v3esandroid.antitheft.listener;

/**
 * Called when the lock is dismissed and the anti-theft service may end.
 */
public interface OnLockDismissListener {
	void onDismiss();
}
