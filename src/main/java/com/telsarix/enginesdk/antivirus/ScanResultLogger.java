/*
 * Appends scan results to two log files, one for AV results and one for MDTI results, through
 * SDKLogger.writeLogToFile. init must run first: getInstance returns null until then, and the
 * paths given to the first successful init stay fixed. The list scan methods read counters and
 * entries from a ListScanResult, and logFileScan records a single file scan with its optional
 * detection.
 */
package com.telsarix.enginesdk.antivirus;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.mdti.ThreatAppInfo;

public class ScanResultLogger
{
    private final String avLogPath;
    private final String mdtiLogPath;

    private static final String AV_LOG_TAG = "AV SCAN RESULT";
    private static final String MDTI_LOG_TAG = "MDTI SCAN RESULT";

    /**
     * volatile is needed for the double-checked locking in init, so other threads see a fully
     * built instance.
     */
    private static volatile ScanResultLogger instance;

    private ScanResultLogger(@NonNull String avLogPath, @NonNull String mdtiLogPath) {
        this.avLogPath = avLogPath;
        this.mdtiLogPath = mdtiLogPath;
    }

    public static ScanResultLogger getInstance() {
        return instance;
    }

    /**
     * Only avLogPath is checked for blankness. Once an instance exists, later calls are ignored,
     * even with different paths.
     */
    public static void init(@NonNull String avLogPath, @NonNull String mdtiLogPath) {
        if (FileUtils.isBlank(avLogPath)) {
            throw new IllegalArgumentException("logPath cannot be empty.");
        }

        if (instance == null) {
            synchronized (ScanResultLogger.class) {
                if (instance == null) {
                    instance = new ScanResultLogger(avLogPath, mdtiLogPath);
                }
            }
        }
    }

    protected void logListScanAv(int ret, @NonNull ListScanResult result) {
        SDKLogger.writeLogToFile(this.avLogPath, AV_LOG_TAG, "============== LIST SCAN RESULT ==============", true);
        SDKLogger.writeLogToFile(this.avLogPath, AV_LOG_TAG, "scan result: " + ret, true);
        SDKLogger.writeLogToFile(this.avLogPath, AV_LOG_TAG, "total count: " + result.getTotalCount(), true);
        SDKLogger.writeLogToFile(this.avLogPath, AV_LOG_TAG, "completed count: " + result.getCompletedCount(), true);
        SDKLogger.writeLogToFile(this.avLogPath, AV_LOG_TAG, "detected count: " + result.getDetectedCount(), true);

        // Detections are listed only when detectedCount is non-zero, so the list is not printed if
        // the counter is 0 even when detections exist.
        if (result.getDetectedCount() == 0) {
            SDKLogger.writeLogToFile(this.avLogPath, AV_LOG_TAG, "no malware is detected.", true);
        } else {
            for (ScanDetection detection : result.getDetections()) {
                SDKLogger.writeLogToFile(this.avLogPath, AV_LOG_TAG, "--------------------", true);
                SDKLogger.writeLogToFile(this.avLogPath, AV_LOG_TAG, detection.toString(), true);
            }
        }
    }

    protected void logListScanMdti(int ret, @NonNull ListScanResult result) {
        SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "============== MDTI SCAN RESULT ==============", true);
        SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "scan result: " + ret, true);
        SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "total count: " + result.getTotalCount(), true);
        SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "completed count: " + result.getCompletedCount(), true);
        // Threat apps minus reports, so excluded detections are included: 5 entries with 2 reports
        // gives 3.
        SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "mdti detect count(include excluded app): " + (result.getThreatAppCount() - result.getReportCount()), true);
        SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "mdti detect count: " + result.getMdtiDetectCount(), true);
        SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "mdti detect excluded count: " + result.countExcluded(), true);
        SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "mdti report count: " + result.getReportCount(), true);

        if (result.getThreatAppCount() == 0) {
            SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "no threat app is detected.", true);
        } else {
            SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "============== MDTI DETECT ==============", true);

            // Used first as the non-report count to choose between listing and "no detect.", then
            // reset and reused as the printed index.
            int appIdx = result.getThreatAppCount() - result.getReportCount();
            if (appIdx > 0) {
                appIdx = 0;
                for (ThreatAppInfo app : result.getThreatApps()) {
                    // detect type 2 entries are reports, logged below
                    if (app.detectType == 2) continue;
                    SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "idx: " + appIdx + ", " + app.toString(), true);
                    ++appIdx;
                }
            } else {
                SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "no detect.", true);
            }

            SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "============== MDTI REPORT ==============", true);
            if (result.getReportCount() > 0) {
                // Report numbering restarts at 0, so detect and report sections each have their
                // own indices.
                appIdx = 0;
                for (ThreatAppInfo app : result.getThreatApps()) {
                    if (app.detectType != 2) continue;
                    SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "idx: " + appIdx + ", " + app.toString(), true);
                    ++appIdx;
                }
            } else {
                SDKLogger.writeLogToFile(this.mdtiLogPath, MDTI_LOG_TAG, "no report.", true);
            }
        }
    }

    /**
     * With no detection only the target path is written. Otherwise the detection's own string,
     * which contains its file path, replaces the path line.
     */
    public void logFileScan(int ret, @NonNull ScanTarget target, @Nullable ScanDetection detection) {
        SDKLogger.writeLogToFile(this.avLogPath, AV_LOG_TAG, "============== FILE SCAN RESULT ==============", true);
        SDKLogger.writeLogToFile(this.avLogPath, AV_LOG_TAG, "scan result: " + ret, true);
        if (detection == null) {
            SDKLogger.writeLogToFile(this.avLogPath, AV_LOG_TAG, "scan file path: " + target.getPath(), true);
            SDKLogger.writeLogToFile(this.avLogPath, AV_LOG_TAG, "no malware is detected.", true);
            return;
        }

        SDKLogger.writeLogToFile(this.avLogPath, AV_LOG_TAG, detection.toString(), true);
    }
}
