package com.telsarix.v3esandroid.antitheft;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Watches system settings while the alarm plays and puts the alarm volume back to its maximum
 * when it is turned down.
 */
public class SettingsObserver extends ContentObserver {
	private Context context;

	public SettingsObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) < max) {
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, max, 0);
		}
	}
}
