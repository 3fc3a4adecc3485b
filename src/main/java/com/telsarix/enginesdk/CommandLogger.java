/*
 * Keeps one status record per logger (module id, verbose flag, session id, state, error code and
 * line number) and writes it to the Android info log under the tag MSDK as six comma-separated
 * integers each time it changes. logErrorCode sets state 1 with a code the caller gives, logReset
 * returns to state 0 with code 0, and logException sets state 2 and takes the code and line number
 * from a throwable. Module id, verbose flag and session id are fixed at construction, while state,
 * code and line number are overwritten by each log call, so every logged line shows the latest
 * call.
 */
package com.telsarix.enginesdk;

import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CommandLogger {
	
	private int moduleId;
	private int verbose;
	private int sessionId;
	/**
	 * Starts at 0; log calls set it to 1 for an explicit code, 2 for an exception, or back to 0 on
	 * reset.
	 */
	private int state = FLAG_OFF;
	private int errorCode = DEFAULT_ERROR_CODE;
	/**
	 * Stays 0 whenever no stack line is known, including after logErrorCode and logReset.
	 */
	private int lineNumber = 0;
	
	private static final int DEFAULT_ERROR_CODE = 0;
	
	private static final String SEPARATOR = ",";
	private static final String LOG_TAG = "MSDK";	
	
	static final int LEVEL_NONE = 0;
	static final int LEVEL_SIMPLE = 1;
	static final int LEVEL_DETAIL = 2;
	
	static final int FLAG_OFF = 0;
	static final int FLAG_ON = 1;
	
	public static final int MODULE_ID_0 = 0;
	public static final int MODULE_ID_1 = 1;
	public static final int MODULE_ID_2 = 2;
	public static final int MODULE_ID_3 = 3;
	public static final int MODULE_ID_4 = 4;
	
	/**
	 * Only 0 to 3 are accepted, so MODULE_ID_4 lies outside the allowed range.
	 */
	public CommandLogger(@IntRange(from=MODULE_ID_0, to=MODULE_ID_3) int moduleId, 
						  boolean verboseFlag ,int sessionId) {
		
		// Rejects 4 and above as well as negatives, so new CommandLogger(4, true, 1) throws before
		// any field is set.
		if ((MODULE_ID_4 <= moduleId) || (moduleId < MODULE_ID_0)) {
			throw new IllegalArgumentException("Invalid Module ID for SDKCommandLogger.");
		}
		
		this.moduleId = moduleId;
		this.sessionId = sessionId;
		
		if (verboseFlag == true) {
			this.verbose = FLAG_ON;
		} else {
			this.verbose = FLAG_OFF;
		}
	}
	
	/**
	 * Takes the line of the top frame of the throwable's stack trace; a null throwable leaves it
	 * at 0.
	 */
	private void recordLineNumber(@Nullable Throwable tr) {
		lineNumber = 0;
		if (tr != null) {
			StackTraceElement[] elem = tr.getStackTrace();
			if (elem != null) {
				lineNumber = elem[0].getLineNumber();
			}
		}
	}
	
	/**
	 * Matches the exact runtime class name, so a subclass doesn't inherit its parent's code: a
	 * FileNotFoundException gets 9 rather than IOException's 8, and any unlisted class, even a
	 * subclass of a listed one, falls back to 0.
	 */
	private void recordErrorCode(Throwable tr) {
		String name = tr .getClass().getName();
		
		if (name.equals("java.lang.IllegalStateException")) {
			errorCode = 1;
		}else if (name.equals("java.lang.IllegalArgumentException")) {
			errorCode = 2;
		}else if (name.equals("java.security.InvalidParameterException")) {
			errorCode = 3;
		}else if (name.equals("java.util.InvalidPropertiesFormatException")) {
			errorCode = 4;
		}else if (name.equals("java.lang.UnsupportedOperationException")) {
			errorCode = 5;
		}else if (name.equals("java.lang.NullPointerException")) {
			errorCode = 6;
		}else if (name.equals("java.lang.Exception")) {
			errorCode = 7;
		}else if (name.equals("java.io.IOException")) {
			errorCode = 8;
		}else if (name.equals("java.io.FileNotFoundException")) {
			errorCode = 9;
		}else if (name.equals("org.json.JSONException")) {
			errorCode = 10;
		}else if (name.equals("java.util.NoSuchElementException")) {
			errorCode = 11;
		}else if (name.equals("java.security.SignatureException")) {
			errorCode = 12;
		}else if (name.equals("java.security.NoSuchAlgorithmException")) {
			errorCode = 13;
		}else if (name.equals("java.io.UnsupportedEncodingException")) {
			errorCode = 14;
		}else if (name.equals("java.lang.InstantiationException")) {
			errorCode = 15;
		}else if (name.equals("java.lang.ExceptionInInitializerError")) {
			errorCode = 16;
		}else if (name.equals("android.os.RemoteException")) {
			errorCode = 17;
		}else if (name.equals("java.lang.RuntimeException")) {
			errorCode = 18;
		}else if (name.equals("java.lang.SecurityException")) {
			errorCode = 19;
		}else if (name.equals(ExceptionCodeMapper.ExceptionClassNames.INTEGRITY_EXCEPTION_NAME)) {
			errorCode = 100;
		}else if (name.equals(ExceptionCodeMapper.ExceptionClassNames.INVALID_DATA_EXCEPTION_NAME)) {
			errorCode = 101;
		}else if (name.equals(ExceptionCodeMapper.ExceptionClassNames.PATCH_REQUIRED_EXCEPTION_NAME)) {
			errorCode = 102;
		} else {
			errorCode = DEFAULT_ERROR_CODE;
		}
		
	}
	
	/**
	 * No throwable is involved here, so the line number is cleared rather than kept from an
	 * earlier exception.
	 */
	public void logErrorCode(int errCode) {
		state = FLAG_ON;
		errorCode = errCode;
		lineNumber = 0;
		Log.i(LOG_TAG, toString());
	}

	public void logReset() {
		state = FLAG_OFF;
		errorCode = DEFAULT_ERROR_CODE;
		lineNumber = 0;
		Log.i(LOG_TAG, toString());
	}
	
	/**
	 * If a caller passes null despite the annotation, nothing is logged and the previous record
	 * stays as it was.
	 */
	public void logException(@NonNull final Throwable tr) {
		if (tr == null) {
			return;
		}
		
		state = 2;
		recordErrorCode(tr);
		recordLineNumber(tr);
		Log.i(LOG_TAG, toString());
	}
	
	@Override
	public String toString() {
		String commandString = String.valueOf(moduleId) + SEPARATOR +
				String.valueOf(verbose) + SEPARATOR + String.valueOf(sessionId) + SEPARATOR +
				String.valueOf(state) + SEPARATOR + String.valueOf(errorCode) +
				SEPARATOR + String.valueOf(lineNumber);
		
		return commandString;
	}
}
