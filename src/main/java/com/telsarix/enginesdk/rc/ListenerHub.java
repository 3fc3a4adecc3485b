/*
 * Keeps one process-wide StatusListener in a static field and forwards status values to it.
 * Setting a listener replaces the old one, and null removes it.
 */
package com.telsarix.enginesdk.rc;

import androidx.annotation.Nullable;

public class ListenerHub {
	private static StatusListener listener = null;

	public static void notifyListener(int status) {
		// Copying into a local first means a concurrent setListener(null) cannot cause a
		// NullPointerException here.
		StatusListener statusListener = ListenerHub.listener;
		if (statusListener != null) {
			statusListener.onStatus(status);
		}
	}

	public static void setListener(@Nullable StatusListener sl) {
		ListenerHub.listener = sl;
	}
}
