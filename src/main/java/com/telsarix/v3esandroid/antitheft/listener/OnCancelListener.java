package com.telsarix.v3esandroid.antitheft.listener;

/**
 * Called when the anti-theft action is cancelled from the lock UI.
 */
public interface OnCancelListener {
	void onCancel();
}
