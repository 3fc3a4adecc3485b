package com.telsarix.v3esandroid.antitheft.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin component of the anti-theft lock and wipe.
 */
public class ATAdminReceiver extends DeviceAdminReceiver {
}
