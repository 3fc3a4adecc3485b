/*
 * Plays a looping alarm sound on the alarm stream at full volume, with vibration, and puts the
 * audio settings back afterwards. start() saves the audio mode, ringer mode and alarm volume,
 * raises the volume, and begins asynchronous preparation and vibration. It also posts a runnable
 * to fire after ALARM_TIMEOUT_MS. The sound begins in onPrepared, which also sets playing and
 * registers the settings observer. stop() and onError undo all of this and cancel the pending
 * runnable.
 */
package com.telsarix.v3esandroid.antitheft;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;

import com.telsarix.v3esandroid.antitheft.listener.OnCallEventListener;
import com.telsarix.v3esandroid.antitheft.runnable.ListenerRunnable;
import com.telsarix.v3osandroid.R;

import java.io.IOException;

/**
 * Anti-theft 비프음 발생/제어 클래스
 */
public class AlarmPlayer implements
		OnCallEventListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {

	private Context context;
	private OnCallEventListener listener;
	private boolean playing = false;
	/**
	 * The same value sets the vibration length and the runnable delay, so both end at 30,000 ms.
	 */
	private static final int ALARM_TIMEOUT_MS = 30 * 1000;// 경보음은 30초 후 리스너에 통지됨

	// 볼륨 키 처리
	private SettingsObserver volumeObserver;
	/**
	 * Created in the constructor, so it uses the constructing thread's Looper; the delayed
	 * runnable runs on it and it is passed to the settings observer.
	 */
	private Handler handler;

	private Vibrator vibrator;
	private MediaPlayer mediaPlayer;

	private AudioManager audioManager;
	/**
	 * Saved by prepareAudio before anything is changed, so that stop() can write the old values
	 * back.
	 */
	private int savedAudioMode;
	private int savedRingerMode;
	private int savedStreamVolume;
	private ListenerRunnable stopRunnable;

	/**
	 * 생성자
	 */
	public AlarmPlayer(Context context, OnCallEventListener listener) {
		this.context = context;
		this.listener = listener;

		handler = new Handler();
	}

	/**
	 * prepareAudio
	 */
	private void prepareAudio() {
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

		savedAudioMode = audioManager.getMode();
		savedRingerMode = audioManager.getRingerMode();
		savedStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

		volumeObserver = new SettingsObserver(context, handler); // 볼륨 옵저버 생성

		// Flag 0 raises the alarm stream to its maximum without showing the volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
		// The ringer mode is changed only with Do Not Disturb access, because the system can
		// refuse the change without it; stop() uses the same check when restoring.
		if (AntiTheftUtils.isNotificationPolicyGranted(context) == true) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
	}

	/**
	 * startPlayback
	 */
	private void startPlayback() {
		mediaPlayer = new MediaPlayer();

		AssetFileDescriptor afd = null;
		try {
			afd = context.getResources().openRawResourceFd(R.raw.alarm);
			if (afd == null) return;

			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The player holds its own handle, so the descriptor can be closed as soon as
			// setDataSource returns.
			afd.close();

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setLooping(true);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			// Returns at once and onPrepared starts the sound later; an exception anywhere above
			// leaves playing false.
			mediaPlayer.prepareAsync();

		} catch (Exception e) {
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * startVibration
	 */
	private void startVibration() {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(ALARM_TIMEOUT_MS);
	}

	/**
	 * isPlaying
	 */
	public boolean isPlaying() {
		return playing;
	}

	/**
	 * onEvent
	 */
	@Override
	public void onEvent() {
		// Only clears the flag and passes the event to the listener given at construction; the
		// player and the vibration are left running.
		playing = false;
		listener.onEvent();
	}

	/**
	 * start
	 */
	public void start() {
		// playing becomes true only in onPrepared, so it tracks whether sound has started, not
		// whether start was called.
		if (playing == true) {
			return;
		}

		prepareAudio();
		startPlayback();
		startVibration();

		// 30초 뒤 리스너 호출
		stopRunnable = new ListenerRunnable(this);
		handler.postDelayed(stopRunnable, ALARM_TIMEOUT_MS);
	}

	/**
	 * stop
	 */
	public void stop() {
		try {
			// Stopping before onPrepared, or when playback failed to set up, can throw. This is
			// ignored so that release, vibration cancel and audio restore still run.
			mediaPlayer.stop();
		} catch (Exception e) {
		}
		try {
			mediaPlayer.release();
		} catch (Exception e) {
		}
		try {
			vibrator.cancel();
		} catch (Exception e) {
		}

		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.unregisterContentObserver(volumeObserver);

		audioManager.setMode(savedAudioMode);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedStreamVolume, 0);
		if (AntiTheftUtils.isNotificationPolicyGranted(context) == true) {
			audioManager.setRingerMode(savedRingerMode);
		}

		playing = false;
		// Removing the stored runnable stops the timeout from firing after an early stop.
		handler.removeCallbacks(stopRunnable);
	}

	/**
	 * onError
	 */
	@Override
	public boolean onError(MediaPlayer player, int error, int extra) {
		stop();
		// Returning false reports the error as not handled by this listener.
		return false;
	}

	/**
	 * onPrepared
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		try {
			mediaPlayer.start();
			playing = true;

			ContentResolver contentResolver = context.getContentResolver();
			// The observer is registered only after playback has started, and it covers every
			// setting under Settings.System.
			contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
		} catch (Exception e) {
			playing = false;
		}
	}
}
