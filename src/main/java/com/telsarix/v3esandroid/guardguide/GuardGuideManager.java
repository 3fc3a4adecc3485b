package com.telsarix.v3esandroid.guardguide;

import android.app.KeyguardManager;
import android.content.Context;
import android.provider.Settings;

import com.telsarix.enginesdk.BaseEngine;
import com.telsarix.enginesdk.RootCheckEngine;
import com.telsarix.enginesdk.rc.ScanCallback;
import com.telsarix.enginesdk.rc.ScanRequest;
import com.telsarix.v3esandroid.antivirus.ScanController;

import java.io.File;

/**
 * Reads the device's weak points for the guard cards: installs from unknown sources, root, no
 * secure screen lock, developer mode. A weak point whose guard option (GuardGuidePrefs) is off
 * is not reported.
 */
public class GuardGuideManager {
	private static final int ENGINE_ROOT_CHECK = 2;
	private static final String[] SU_PATHS = {
			"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/su",
			"/system/usr/we-need-root/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
			"/su/bin/su", "/system/app/Superuser.apk"};

	private final Context context;
	private final GuardGuidePrefs prefs;

	/** Answer of a root check started through CardManager.checkGuardStatus. */
	public interface RootCheckCallback {
		void onResult(boolean isRooted);
	}

	public GuardGuideManager(Context context) {
		this.context = context.getApplicationContext();
		this.prefs = new GuardGuidePrefs(context);
	}

	public boolean isUnknownSrcOn() {
		if (!prefs.isOptionOn("preference_unknown_src_on")) return false;
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
	}

	/** True when a PIN, pattern or password protects the device, or the lock guard is off. */
	public boolean isSystemLockSecure() {
		if (!prefs.isOptionOn("preference_system_lock")) return true;
		KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguard != null && keyguard.isDeviceSecure();
	}

	public boolean isDevModeActive() {
		if (!prefs.isOptionOn("preference_dev_mode_on")) return false;
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
	}

	/** The quick file-system look: an su binary or Superuser app where rooting tools put them. */
	public boolean isRooted() {
		if (!prefs.isOptionOn("preference_rooted")) return false;
		for (String path : SU_PATHS) {
			if (new File(path).exists()) return true;
		}
		return false;
	}

	/*
	 * The guard options, turned on and off on the settings screen (fromSettings true) or from a
	 * card's own warning (false); both are stored alike, and the caller rechecks the cards.
	 */
	public void applyRootState(boolean on, boolean fromSettings) {
		prefs.saveOption("preference_rooted", on);
	}

	public void applySystemLockState(boolean on, boolean fromSettings) {
		prefs.saveOption("preference_system_lock", on);
	}

	public void applyDevModeState(boolean on, boolean fromSettings) {
		prefs.saveOption("preference_dev_mode_on", on);
	}

	public void applyUnknownSrcState(boolean on, boolean fromSettings) {
		prefs.saveOption("preference_unknown_src_on", on);
	}

	/**
	 * Confirms root through the engine's root check; the answer arrives on the callback. Without a
	 * root-check engine nothing is reported.
	 */
	public void checkRootAsync(ScanCallback callback) {
		BaseEngine engine = ScanController.getInstance(context).getEngine(ENGINE_ROOT_CHECK);
		if (!(engine instanceof RootCheckEngine)) return;
		((RootCheckEngine) engine).runCheck(new ScanRequest.Builder(context).build(), callback);
	}
}
