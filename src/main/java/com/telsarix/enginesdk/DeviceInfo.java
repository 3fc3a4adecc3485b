package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.telsarix.enginesdk.up.EngineManagerWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Builds plain-text diagnostic reports (device, installed apps, shell command output) for logging
 * and upload.
 */
public class DeviceInfo {
	@SuppressLint("HardwareIds")
	protected static String buildDeviceReport(Context context) {
		if (context == null)
			throw new IllegalArgumentException("context is null.");

		PackageManager pkgManager = context.getPackageManager();

		String engineVersion = EngineManagerWrapper.getEngineVersion();

		String packageName = context.getPackageName();
		// May be null when no installer is recorded, which then prints as "null" in the report.
		String installMarket = pkgManager.getInstallerPackageName(packageName);
		StringBuilder sb = new StringBuilder();

		try {
			PackageInfo pkgInfo;
			pkgInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
			// get device information
			sb.append("[DEVICE INFORMATION]");
			sb.append("\n - OS_VERSION: " + Build.VERSION.RELEASE);
			sb.append("\n - API_LEVEL: " + Build.VERSION.SDK_INT);

			sb.append("\n - DEVICE_MODEL: " + Build.MANUFACTURER + " " + Build.MODEL);
			sb.append("\n - FIRMWARE_STRING: " + Build.FINGERPRINT);
			// Byte counts are divided by 1024 twice with integer division, so values round down to
			// whole MB; for example 1,572,864 bytes shows as 1.
			sb.append("\n - INTERNAL_MEMORY_SIZE: " + FileUtils.getDataAvailableBytes() / 1024
					/ 1024 + "(MB) FREE / " + FileUtils.getDataTotalBytes() / 1024 / 1024
					+ "(MB) TOTAL");
			sb.append("\n - EXTERNAL_MEMORY_SIZE: " + FileUtils.getExternalAvailableBytes() / 1024
					/ 1024 + "(MB) FREE / " + FileUtils.getExternalTotalBytes() / 1024 / 1024
					+ "(MB) TOTAL");

			// application information
			sb.append("\n[APPLICATION INFORMATION]");
			sb.append("\n - PACKAGE_NAME: " + packageName);
			sb.append("\n - APPLICATION_VERSION: " + pkgInfo.versionName + " (versionCode "
					+ pkgInfo.versionCode + ")");
			sb.append("\n - INSTALL_MARKET: " + installMarket);
			// The field is labelled APPLICATION_ABI but holds the engine version string.
			sb.append("\n - APPLICATION_ABI: " + engineVersion);
			sb.append("\n - CPU_ABI:");
			String[] abis = FileUtils.getSupportedAbis(context);
			if (abis != null && abis.length > 0) {
				for (String abi : abis) {
					sb.append(" " + abi);
				}
			} else {
				// No leading space here, so an empty result reads "CPU_ABI:ERROR".
				sb.append("ERROR");
			}

		} catch (PackageManager.NameNotFoundException e) {
			// Discards everything built so far; callers must handle a null report.
			return null;
		}

		// Any Throwable is caught so that a missing ID or a formatting failure still leaves a PCID
		// line, carrying the exception message instead.
		try {
			String deviceId = FileUtils.toReversedHex(Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID), 16);

			sb.append("\n - PCID: " + deviceId).append("\n");
		} catch (Throwable e) {
			sb.append("\n - PCID: " + e.getMessage()).append("\n");
		}

		return sb.toString();
	}

	/**
	 * Lists every installed application with its label, package and APK path, and whether that
	 * path currently exists on disk.
	 */
	protected static String listInstalledApps(Context context) {
		StringBuilder strBuilder = new StringBuilder();

		if (context == null)
			return null;

		List<ApplicationInfo> list = context.getPackageManager().getInstalledApplications(
				PackageManager.GET_UNINSTALLED_PACKAGES);
		strBuilder.append("[getInstalledApplications]\n");
		// An entry that throws while being formatted is still written as an empty line, so the
		// line count stays one per application.
		for (ApplicationInfo applicationInfo : list) {
			String s = "";
			try {
				String applicationLabel = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
				// Prefers publicSourceDir, falls back to sourceDir, and prints label and package
				// only when neither is set.
				if (applicationInfo.publicSourceDir != null) {

					s = applicationLabel + ("(" + applicationInfo.packageName + ")\n"
							+ applicationInfo.publicSourceDir + ", isExist: " + new File(
							applicationInfo.publicSourceDir).exists());
				} else if (applicationInfo.sourceDir != null) {
					s = applicationLabel + "(" + applicationInfo.packageName + ")\n" + applicationInfo.sourceDir
							+ ", isExist: " + new File(applicationInfo.sourceDir).exists();
				} else {
					s = applicationLabel + "(" + applicationInfo.packageName + ")";
				}

			} catch (Throwable ignored) {

			}
			strBuilder.append(s).append("\n");
		}

		return strBuilder.toString();
	}

	/**
	 * Throws if PATH is unset. Each PATH entry is listed through a separate process, so the cost
	 * grows with the number of entries.
	 */
	protected static String listPathDirectories() throws Exception {
		String dirList[] = System.getenv("PATH").split(":");
		StringBuilder strBuilder = new StringBuilder();

		for (String dir : dirList) {
			strBuilder.append(runCommand("ls -l " + dir));
		}

		return strBuilder.toString();
	}

	/**
	 * Returns only stdout, headed by the command in brackets; stderr is not read. Returns null for
	 * a null command.
	 */
	protected static String runCommand(String command) throws Exception {
		if (command == null)
			return null;

		Runtime runtime = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String s = null;
		StringBuilder builder = new StringBuilder();

		try {
			runtime = Runtime.getRuntime();
			is = runtime.exec(command).getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			builder.append("[" + command + "]\n");
			while ((s = br.readLine()) != null)
				builder.append(s + "\n");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}

			if (isr != null) {
				try {
					isr.close();
				} catch (Exception e) {
				}

			}

			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}

			}
		}
		return builder.toString();
	}
}
