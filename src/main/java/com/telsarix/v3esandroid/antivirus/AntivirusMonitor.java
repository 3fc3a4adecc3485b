package com.telsarix.v3esandroid.antivirus;

import android.content.Context;

import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.service.StaticService;

/**
 * Keeps the device state cards (rooting, screen lock, unknown sources, developer mode) in step
 * with the device. getInstance hands the requested mode to StaticService, which applies it once
 * the service runs: 0 after boot, 1 after a pending update, 2 in normal use.
 */
public class AntivirusMonitor {

	private static AntivirusMonitor instance;
	private final Context context;

	private AntivirusMonitor(Context context) {
		this.context = context;
	}

	public static synchronized AntivirusMonitor getInstance(Context context, int mode) {
		if (instance == null) {
			instance = new AntivirusMonitor(context.getApplicationContext());
		}
		StaticService.registerMonitor(instance.context, instance, mode);
		return instance;
	}

	public void applyState(int mode) {
		checkRoot(mode);
	}

	/**
	 * Checks the device and adds or removes its state cards. Mode 0 keeps cards that already
	 * exist; other modes rebuild them.
	 */
	public void checkRoot(int mode) {
		CardManager.getInstance().checkGuardStatus(mode != 0, null, context);
	}
}
