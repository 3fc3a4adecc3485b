package com.telsarix.v3esandroid.antivirus.scanlog;

import com.telsarix.v3esandroid.database.DatabaseRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.antivirus.db.AvEventLog;
import app.antivirus.db.ScanLog;

/**
 * Writes the scan logs: detections and device weak points go to the scan-log table, finished
 * scans, package scans and engine updates to the event-log table. LogItemView shows both.
 */
public class ScanLogWriter {

	/** Device weak point rows carry this status; their scan type is the kind event (16..19). */
	private static final int STATUS_WEAK_POINT = 13;

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static AvEventLog buildEvent(int result, int eventType, int scanned, int infected, int weak,
			String subText) {
		AvEventLog log = new AvEventLog();
		log.setTime(now());
		log.setEventType(eventType);
		log.setResultCode(result);
		log.setScannedCount(scanned);
		log.setInfectedCount(infected);
		log.setWeakCount(weak);
		log.setSubText(subText == null ? "" : subText);
		return log;
	}

	/** Weak point found by the device check: 16 unknown sources, 17 rooted, 18 no screen lock, 19 developer mode. */
	public static void insertKindEvent(int kind) {
		ScanLog log = new ScanLog();
		log.setTime(now());
		log.setScanType(kind);
		log.setMalStatus(STATUS_WEAK_POINT);
		new DatabaseRepository().insertScanLog(log);
	}

	public static void insertScanResult(int result, int scanType, int scanned, int detected, int weak,
			String engineVersion) {
		new DatabaseRepository().insertEventLog(buildEvent(result, scanType, scanned, detected, weak, engineVersion));
	}

	public static ScanLog buildDetectionLog(int category, String malName, int kind, String path,
			String engineVersion, String packageName) {
		ScanLog log = new ScanLog();
		log.setTime(now());
		log.setScanType(kind);
		log.setMalName(malName == null ? "" : malName);
		log.setMalFile(path == null ? "" : path);
		log.setMalStatus(category);
		log.setEngineVersion(engineVersion);
		log.setPackageName(packageName);
		return log;
	}

	public static void insertDetection(int category, String malName, int kind, String path,
			String engineVersion, String packageName) {
		new DatabaseRepository().insertScanLog(buildDetectionLog(category, malName, kind, path, engineVersion, packageName));
	}

	public static void insertLogs(List<ScanLog> logs) {
		new DatabaseRepository().insertScanLogs(logs);
	}

	/** One scanned package or file: event type 2 for an installed app, 11 for a downloaded file. */
	public static void insertPackageResult(int result, int eventType, String target, int infected) {
		new DatabaseRepository().insertEventLog(buildEvent(result, eventType, 1, infected, 0, target));
	}

	/** Engine update result: result 0 done, -2/-3 failed, -7 current, -8 cancelled; code is the updater's. */
	public static void insertEngineResult(int result, int eventType, String version, int code) {
		AvEventLog log = buildEvent(result, eventType, 0, 0, 0, version);
		log.setSubInteger(code);
		new DatabaseRepository().insertEventLog(log);
	}

	/** New state of the detection logged for a file: 1 deleted, -1 delete failed. */
	public static void updateFileState(int state, String path) {
		new DatabaseRepository().updateStateByPath(path, state);
	}

	/** Category 0 counts scan logs, 1 event logs, any other both. */
	public static long countLogs(int category) {
		return new DatabaseRepository().getCountByCategory(category);
	}
}
