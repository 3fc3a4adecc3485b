/*
 * Wraps android.util.Log behind one compile-time switch. With DEBUG_ENABLED false, every public
 * method returns without logging and without building a message. When the switch is on, logMessage
 * and logMessageWithTag log the text as given. The other methods prefix it with the calling class
 * and method through buildLogMessage.
 */
package com.telsarix.v3esandroid.main;

import android.util.Log;

public class DebugLog {
	//Debug
	private static final String TAG = "V3EndpointSecurity";
	private static final boolean DEBUG_ENABLED = false;
	
	public static void logMessage(String message) {
		if (DEBUG_ENABLED) {
			Log.d(TAG, message);
		}
	}
	
	public static void logMessageWithTag(String tag, String message) {
		if (DEBUG_ENABLED) {
			Log.d(tag, message);
		}
	}
	
	public static void logDebug(String message) {
		if (DEBUG_ENABLED) {
			Log.d(TAG, buildLogMessage(message));
		}
	}
	
	public static void logDebugWithTag(String tag, String message) {
		if (DEBUG_ENABLED) {
			Log.d(tag, buildLogMessage(message));
		}
	}
	
	public static void logErrorWithTag(String tag, String message, Throwable throwable) {
		if (DEBUG_ENABLED) {
			Log.e(tag, buildLogMessage(message), throwable);
		}
	}
	
	public static void logInfo(String message) {
		if (DEBUG_ENABLED) {
			Log.i(TAG, buildLogMessage(message));
		}
	}
	
	public static void logInfoWithTag(String tag, String message) {
		if (DEBUG_ENABLED) {
			Log.i(tag, buildLogMessage(message));
		}
	}
	
	/**
	 * Takes stack frame index 4 as the caller of the public log method and formats the line as
	 * "class | method | message". Any exception, such as a shorter stack, replaces the whole
	 * result with "LogMakeError", so the message itself is lost.
	 */
	private static String buildLogMessage(String message) {
		String result;
		
		try {
			final StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
			final StackTraceElement callerStackTraceElement = stackTraces[4];
			StringBuilder builder = new StringBuilder();
			result = builder.append(callerStackTraceElement.getClassName())
			.append(" | ")
			.append(callerStackTraceElement.getMethodName())
			.append(" | ")
			.append(message).toString();
		} catch (Exception e) {
			return "LogMakeError";
		}

		return result;
	}
	
	public static void logWarning(String message) {
		if (DEBUG_ENABLED) {
			Log.w(TAG, buildLogMessage(message));
		}
	}
	
	public static void logWarningWithTag(String tag, String message) {
		if (DEBUG_ENABLED) {
			Log.w(tag, buildLogMessage(message));
		}
	}
}
