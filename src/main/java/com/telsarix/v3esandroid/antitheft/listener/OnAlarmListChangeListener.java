package com.telsarix.v3esandroid.antitheft.listener;

/**
 * Changes of the stored lock message list.
 */
public interface OnAlarmListChangeListener {
	void onItemsUpdated();

	void onItemsCleared();
}
