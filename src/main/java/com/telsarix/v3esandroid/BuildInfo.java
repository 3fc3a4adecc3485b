/*
 * Compile-time constants describing this build: application ID, release type, flavor, version code
 * and name, with debugging off.
 */
package com.telsarix.v3esandroid;

public final class BuildInfo {

	public static final String applicationId = "com.telsarix.v3osandroid";
	public static final String buildType = "release";
	public static final String flavor = "V3OfficeSecurity";
	public static final int versionCode = 190;
	public static final String versionName = "1.2.0.6";
	public static final boolean debug = false;
}
