package com.telsarix.v3esandroid.antitheft.runnable;

import com.telsarix.v3esandroid.antitheft.listener.OnCallEventListener;

/**
 * Posted with a delay; notifies the listener when it runs.
 */
public class ListenerRunnable implements Runnable {
	private OnCallEventListener listener;

	public ListenerRunnable(OnCallEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.onEvent();
	}
}
