package com.telsarix.v3esandroid.permission;

import android.Manifest;

/**
 * The permissions and system settings the app asks for. Runtime permissions carry the manifest
 * names they are requested with; the others are granted on a settings screen
 * (PermissionSettingsLauncher). A required one is asked for through the request dialog.
 */
public enum PermissionType {
	STORAGE(false, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
	LOCATION(true, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
	BACKGROUND_LOCATION(true, Manifest.permission.ACCESS_BACKGROUND_LOCATION),
	RECORD_AUDIO(true, Manifest.permission.RECORD_AUDIO),
	NOTIFICATION(false, Manifest.permission.POST_NOTIFICATIONS),
	ACCESSIBILITY(false),
	GPS(false),
	ACCESS_NOTI_POLICY(false),
	ADMIN(false),
	OVERLAY(false),
	USAGE_ACCESS(false),
	VPN_START(false),
	VPN_PREPARE(false),
	BATTERY(false);

	private final boolean required;
	private final String[] manifestPermissions;

	PermissionType(boolean required, String... manifestPermissions) {
		this.required = required;
		this.manifestPermissions = manifestPermissions;
	}

	public boolean isRequired() {
		return required;
	}

	String[] getManifestPermissions() {
		return manifestPermissions;
	}
}
