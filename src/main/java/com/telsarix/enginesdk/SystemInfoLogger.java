package com.telsarix.enginesdk;

import android.content.Context;

/**
 * Writes a sequence of system diagnostics to the log file, one log entry per output line.
 */
class SystemInfoLogger {
	private static final String TAG = "InformationLog";
	private static void logLines(String cmdResult, String logTag) {
		String[] lines = cmdResult.split("\n");
		for (String line : lines) {
			SDKLogger.writeLogToFile(logTag, TAG, line, true);
		}
	}
	/**
	 * Returns 0 on success and -1 on a null argument or the first failing step; output from
	 * earlier steps stays in the log.
	 */
	protected static int logSystemInfo(Context context, String logTag) {
		if (context == null || logTag == null) {
			return -1;
		}
		
		try {
			// The final false argument is passed only on this header write, while every line after
			// it passes true.
			SDKLogger.writeLogToFile(logTag, TAG, "[Information log]", false);
			
			// Application name/packagename
			logLines(DeviceInfo.listInstalledApps(context), logTag);
			// Application package/versioncode
			logLines(DeviceInfo.runCommand("pm list packages" + " -i" + " --show-versioncode"), logTag); 
			// Process List
			logLines(DeviceInfo.runCommand("ps"), logTag); 
			// System file list
			logLines(DeviceInfo.runCommand("ls -l /system/lib"), logTag); 
			logLines(DeviceInfo.runCommand("ls -l /system/lib64"), logTag); 
			logLines(DeviceInfo.runCommand("ls -l /system/framework"), logTag); 
			// Throws if PATH is unset, which aborts the remaining steps through the catch below.
			logLines(DeviceInfo.listPathDirectories(), logTag); 
			// Mount point list
			logLines(DeviceInfo.runCommand("mount"), logTag); 
			// Device information list
			logLines(DeviceInfo.runCommand("getprop"), logTag); 
		} catch (Exception e) {
			return -1;
		}
		
		return 0;
	}

}
