package com.telsarix.v3esandroid.guardguide;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Whether the user has set a screen lock (PIN, pattern or password).
 */
public class PasswordLockUtil {

	public static boolean isDeviceSecure(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.isDeviceSecure();
	}
}
