/*
 * Turns crash, error, exception and event reports into ReportRecord objects and hands them to
 * native code through a ReportSender job run by an AsyncTaskRunner. initialize has to succeed
 * before the report* methods will build records. Those methods read the shared dataPath,
 * initialized and errorReportEnabled fields, and return -18 at once when reporting is disabled.
 * sendReport drops some LEVEL_1 and LEVEL_2 sub codes before anything is queued.
 * ReportSender.onResult passes the resulting code to an optional ProgressListener. Two helpers
 * create and look up marker files whose names are built from an id and optional suffixes.
 */
package com.telsarix.enginesdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class AHLOHAClient {
    private static final String logTag = "AHLOHAClient";
    /**
     * Set by every initialize call that gets past its guards, even when the native init fails, and
     * copied into each built record as its report path.
     */
    private static String dataPath;
    /**
     * True only after bp returned 0, and cleared by shutdown. The report* methods test it inside
     * their try blocks, so when it is false they log and return -1 instead of throwing.
     */
    private static boolean initialized = false;
    /**
     * Only ever switched to false, by initialize; while it is false each report* method returns
     * -18 before building a record.
     */
    private static boolean errorReportEnabled = true;

    /**
     * Creates an empty marker file named id, then _path and _sub when those are not blank; e.g. id
     * 7, path "scan" and a null sub give dirPath/7_scan. Returns false if the directory can't be
     * made, if the file already exists, or if anything throws.
     */
    static boolean createStateFile(String dirPath, int id, @Nullable String path, @Nullable String sub) {
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return false;
                }
            }

            String statePath = dirPath + File.separator + String.valueOf(id);
            if (!FileUtils.isBlank(path)) {
                statePath += "_" + path;
            }

            if (!FileUtils.isBlank(sub)) {
                statePath += "_" + sub;
            }
            SDKLogger.writeLogEntry(logTag, "ahloha statistics statePath: " + statePath);

            return (new File(statePath)).createNewFile();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Calls the native teardown only when initialized, but clears the flag either way so a later
     * initialize can run again.
     */
    static synchronized void shutdown() {
        if (initialized) {
            bq();
        }
        initialized = false;
    }

    /**
     * Builds the same name createStateFile would, then scans the directory listing for an exact
     * match. A missing directory, an unreadable listing or any exception gives false.
     */
    static boolean hasStateFile(String dirPath, int id, @Nullable String path, @Nullable String sub) {
        boolean exists = false;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                return false;
            }

            String fileName = String.valueOf(id);
            if (!FileUtils.isBlank(path)) {
                fileName += "_" + path;
            }

            if (!FileUtils.isBlank(sub)) {
                fileName += "_" + sub;
            }

            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().equals(fileName)) {
                        exists = true;
                        break;
                    }
                }
            }
        } catch (Throwable t) { }
        return exists;
    }

    /**
     * Returns -18, and turns reporting off, when a SignatureRequest exists whose isMode() is
     * false. Returns -16 if already initialized; otherwise returns the native result, where 0
     * marks success and also stores the path.
     */
    static synchronized int initialize(@NonNull String path) {
        SignatureRequest instance = SignatureRequest.instance;
        if (instance != null && !instance.isMode()) {
            errorReportEnabled = false;
            SDKLogger.writeLogEntry(logTag, "Error Report disabled");
            return -18;
        }
        if (initialized) {
            SDKLogger.writeTaggedLog(logTag, "AHLOHA already initialized");
            return -16;
        }
        int ret = bp(path);

        if (ret == 0) {
            SDKLogger.writeTaggedLog(logTag, "AHLOHA initialize success");
            initialized = true;
        }
        dataPath = path;
        return ret;
    }

    /**
     * Job that hands one record to the native sender and routes the result code to the listener.
     */
    static class ReportSender implements AsyncTaskRunner.Job {
        ReportRecord report;
        ProgressListener callback;

        ReportSender(ReportRecord record, @Nullable ProgressListener cb) {
            report = record;
            callback = cb;
        }

        @Override
        public int runJob() {
            return AHLOHAClient.br(report);
        }

        /**
         * With a listener, the raw code is passed on, success included; without one, only nonzero
         * codes are logged. The record reference is then dropped.
         */
        @Override
        public void onResult(int ret) {
            if (callback != null) {
                callback.onProgress(ret);
            } else if (ret != 0) {
                SDKLogger.writeLogEntry(logTag, "Fail to send error report. ret = " + ret);
            }
            this.report = null;
        }
    }

    /**
     * Goes straight to sendReport, so the ignore filter applies but the enabled and initialized
     * checks do not.
     */
    static int submitReport(ReportRecord record) {
        return sendReport(record, null);
    }

    static int reportCrash(int moduleId, int functionId, int pid, String dumpPath) {
        return reportCrashWithCallback(moduleId, functionId, pid, dumpPath, null);
    }

    /**
     * Builds a LEVEL_0 record with pid as sub code and the dump path as detail. Returns -18 when
     * disabled, -1 when not initialized or when anything throws, and otherwise the sendReport
     * result.
     */
    public static int reportCrashWithCallback(int moduleId, int functionId, int pid, String dumpPath, @Nullable ProgressListener cb) {
        if (! errorReportEnabled)
        {   SDKLogger.writeTaggedLog(logTag, "Error Log report disabled.");
            return -18;
        }

        int ret = -1;
        try {
            if (!initialized) {
                throw new IllegalStateException("AHLOHAClient not initialized");
            }
            ReportRecord.FaultBuilder builder = new ReportRecord.FaultBuilder();
            builder.setFaultType(ReportRecord.Levels.LEVEL_0);
            builder.setModuleId(moduleId);
            builder.setFuncId(functionId);
            builder.setSubCode(pid);
            builder.setReport(dataPath);
            builder.setDetail(dumpPath);
            ReportRecord record = builder.build();

            ret = AHLOHAClient.sendReport(record, cb);
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(logTag, "fail to send error report for crash" + t.toString());
        }

        return ret;
    }

    static int reportError(int moduleId, int functionId, int errorId) {
        return reportErrorFull(moduleId, functionId, errorId, null, null);
    }

    public static int reportErrorWithCallback(int moduleId, int functionId, int errorId, @Nullable ProgressListener cb) {
        return reportErrorFull(moduleId, functionId, errorId, null, cb);
    }

    static int reportErrorWithMessage(int moduleId, int functionId, int errorId, String message) {
        return reportErrorFull(moduleId, functionId, errorId, message, null);
    }

    /**
     * Same flow at LEVEL_1 with errorId as sub code; the detail is set only for a non-null
     * message. Listed errorIds are dropped in sendReport and yield 0.
     */
    static int reportErrorFull(int moduleId, int functionId, int errorId, String message, @Nullable ProgressListener cb) {
        if (! errorReportEnabled)
        {   SDKLogger.writeTaggedLog(logTag, "Error Log report disabled.");
            return -18;
        }

        int ret = -1;
        try {
            if (!initialized) {
                throw new IllegalStateException("AHLOHAClient not initialized");
            }
            ReportRecord.FaultBuilder builder = new ReportRecord.FaultBuilder();
            builder.setFaultType(ReportRecord.Levels.LEVEL_1);
            builder.setModuleId(moduleId);
            builder.setFuncId(functionId);
            builder.setSubCode(errorId);
            builder.setReport(dataPath);
            if (message != null) {
                builder.setDetail(message);
            }
            ReportRecord record = builder.build();

            ret = AHLOHAClient.sendReport(record, cb);
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(logTag, "fail to send error report for error" + t.toString());
        }
        return ret;
    }

    static int reportException(int moduleId, int functionId, Throwable throwable) {
        return reportExceptionFull(moduleId, functionId, throwable, null, null);
    }

    public static int reportExceptionWithCallback(int moduleId, int functionId, Throwable throwable, @Nullable ProgressListener cb) {
        return reportExceptionFull(moduleId, functionId, throwable, null, cb);
    }

    static int reportExceptionWithMessage(int moduleId, int functionId, Throwable throwable, String message) {
        return reportExceptionFull(moduleId, functionId, throwable, message, null);
    }

    /**
     * LEVEL_2 record whose sub code is mapped from the throwable by ExceptionCodeMapper; a mapped
     * code of 1 is dropped by sendReport and returns 0.
     */
    static int reportExceptionFull(int moduleId, int functionId, Throwable throwable, String message, @Nullable ProgressListener cb) {
        if (! errorReportEnabled)
        {   SDKLogger.writeTaggedLog(logTag, "Error Log report disabled.");
            return -18;
        }

        int ret = -1;
        try {
            if (!initialized) {
                throw new IllegalStateException("AHLOHAClient not initialized");
            }
            ReportRecord.FaultBuilder builder = new ReportRecord.FaultBuilder();
            int errorId = ExceptionCodeMapper.codeForThrowable(throwable);
            builder.setFaultType(ReportRecord.Levels.LEVEL_2);
            builder.setModuleId(moduleId);
            builder.setFuncId(functionId);
            builder.setSubCode(errorId);
            builder.setReport(dataPath);
            if (message != null) {
                builder.setDetail(message);
            }
            ReportRecord record = builder.build();

            ret = AHLOHAClient.sendReport(record, cb);
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(logTag, "fail to send error report for exception" + t.toString());
        }
        return ret;
    }

    /**
     * Filters by fault type and sub code before queuing. For example, a LEVEL_1 record with sub
     * code -4 returns 0 and nothing is sent, while LEVEL_0 and LEVEL_3 records are never filtered.
     * Any other record returns whatever execute gives for the ReportSender job.
     */
    private static int sendReport(ReportRecord record, @Nullable ProgressListener cb) {
        int ignoreCode = -1;
        // Certain error and exception codes are not reported
        if (record.getFaultType() == ReportRecord.Levels.LEVEL_1) {
            ignoreCode = record.getSubCode();

            if(ignoreCode == -3
                || ignoreCode == 2
                || ignoreCode == 1
                || ignoreCode == -4
                || ignoreCode == -100
                || ignoreCode == -102
                || ignoreCode == -1031
                || ignoreCode == -1001
                || ignoreCode == 3
            ){
                SDKLogger.writeTaggedLog(logTag,"Error ID (" + ignoreCode + ") is ignored");
                return 0;
            }
        }

        if (record.getFaultType() == ReportRecord.Levels.LEVEL_2) {
            ignoreCode = record.getSubCode();

            if(ignoreCode == 1){
                SDKLogger.writeTaggedLog(logTag,"Error ID (" + ignoreCode + ") is ignored");
                return 0;
            }
        }

        AsyncTaskRunner task = new AsyncTaskRunner();
        return task.execute(null, new ReportSender(record, cb), null);
    }

    static int reportEvent(int moduleId, int functionId, int eventId)
    {
        return reportEventWithCallback(moduleId, functionId, eventId, null);
    }

    /**
     * LEVEL_3 record with eventId as sub code; no sub code is ignored at this level.
     */
    public static int reportEventWithCallback(int moduleId, int functionId, int eventId, @Nullable ProgressListener cb)
    {
        if (! errorReportEnabled)
        {   SDKLogger.writeTaggedLog(logTag, "Error Log report disabled.");
            return -18;
        }

        int ret = -1;
        try
        {
            if (! initialized)
            {   throw new IllegalStateException("AHLOHAClient not initialized");
            }

            ReportRecord.FaultBuilder builder = new ReportRecord.FaultBuilder();
            builder.setFaultType(ReportRecord.Levels.LEVEL_3);
            builder.setModuleId(moduleId);
            builder.setFuncId(functionId);
            builder.setSubCode(eventId);
            builder.setReport(dataPath);

            ReportRecord record = builder.build();
            ret = sendReport(record, cb);
        }
        catch (Throwable t)
        {   SDKLogger.writeLogEntry(logTag, "fail to send error report for error" + t.toString());
        }

        return ret;
    }

    /**
     * Sends a caller-built record with no enabled check and no ignore filter. Unlike the report*
     * methods, it throws to the caller when not initialized. An execute result of 1 is returned as
     * 0.
     */
    public static int submitReportWithCallback(ReportRecord record, @Nullable ProgressListener cb)
        throws IllegalStateException
    {   if (! initialized)
        {   throw new IllegalStateException("AHLOHAClient not initialized");
        }

        AsyncTaskRunner task = new AsyncTaskRunner();
        int ret = task.execute(null, new ReportSender(record, cb), null);
        return ret == 1 ? 0 : ret;
    }

    private static native int bp(String path);
    private static native int br(Object record);
    private static native int bq();
}
