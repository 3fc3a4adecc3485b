package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches logcat crash lines against thread ids recorded in command file names, so crashes can be
 * tied back to the engine commands running at the time.
 */
class CrashInfoFinder {
    private static final String TAG = "CrashInfoFinder";
    private static final Pattern FATAL_SIGNAL_PATTERN = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+(\\d+)\\s+(\\d+).*Fatal signal.*");
    private static final Pattern NATIVE_FRAME_PATTERN = Pattern.compile(".*#\\d+ pc 0+([0-9a-fA-F]+).*(EngineManager|engine/log2/([0-9])).*");
    private static final Pattern JAVA_CRASH_PATTERN = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+\\d+\\s+(\\d+).*(AndroidRuntime:\\s+Caused by:\\s+|AndroidRuntime:\\s+)((\\w+\\.)+\\w+):?.*$");
    private static final Pattern STACK_TRACE_PATTERN = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+\\d+\\s+(\\d+).*at (.*)");
    private static final String LOGCAT_FILE_NAME = "logcat.txt";
    private static final String PID_FILE_NAME = "pid";

    private static boolean initialized;
    private static Set<Integer> knownPids = null;
    private static ScanResult[] crashInfos = null;
    private static HashMap<Integer, String[]> pidStackLines = null;
    private static HashMap<Integer, CrashDetail> crashByPid;

    static synchronized void reset() {
        crashByPid = null;
        knownPids = null;
        crashInfos = null;
        pidStackLines = null;
    }

    /**
     * Only valid after init has created knownPids; before that this throws a NullPointerException.
     */
    private static boolean isKnownPid(int pid) {
        return knownPids.contains(pid);
    }

    static String getPidFilePath(@NonNull Context context) {
        return BaseEngine.getFilesRootDir(context) + File.separator + PID_FILE_NAME;
    }

    static synchronized ScanResult[] getCrashInfos() {
        return crashInfos;
    }

    private static ScanResult buildCrashInfo(@IntRange(from = 0, to = 11) int engineIndex, @NonNull String[] stackLines) {
        ArrayList<ScanResult.ScanItem> items = new ArrayList<ScanResult.ScanItem>();
        for (String stackLine : stackLines) {
            CommandHistory.CommandFile cmd = CommandHistory.openCommandPath(stackLine);
            if (cmd == null) {
                continue;
            }

            try {
                int tid = cmd.tid;
                // Keys in crashByPid are thread ids read from command names, despite the name of
                // the map.
                if (crashByPid.containsKey(tid)) {
                    CrashDetail cd = crashByPid.get(tid);
                    if (cd == null) {
                        continue;
                    }

                    ScanResult.ScanItem crash = new ScanResult.ScanItem(cmd.index, cmd.timeMillis, cd.signalCode, cd.stackTrace);
                    items.add(crash);
                }
            } catch (Exception e) {
                SDKLogger.writeLogEntry(TAG, "fail to get crash info. " + e.toString());
            }
        }

        if (items.size() > 0) {
            return new ScanResult(engineIndex, items);
        }
        return null;
    }

    private static String getLogcatPath(Context context) {
        if (context == null) {
            return null;
        }

        return BaseEngine.getLogDir(context)
                + File.separator
                + LOGCAT_FILE_NAME;
    }

    static void writePidFile(@NonNull Context context) {
        CommandHistory.createPidFile(getPidFilePath(context));
    }

    private static void collectKnownPids() {
        if (pidStackLines == null) {
            return;
        }

        for (int engineIndex : pidStackLines.keySet()) {
            String[] stackLines = pidStackLines.get(engineIndex);
            for (String stackLine : stackLines) {
                CommandHistory.CommandFile cmd = CommandHistory.openCommandPath(stackLine);
                if (cmd == null) {
                    continue;
                }
                // The tid of every recorded command is kept, so only crashes on those threads are
                // reported.
                knownPids.add(cmd.tid);
            }
        }
    }

    @SuppressLint("UseSparseArrays")
    static synchronized void init(Context context, String pid, HashMap<Integer, String[]> pidStacks) {
        if (initialized) {
            return;
        }
        if (pidStacks == null || pidStacks.size() == 0) {
            initialized = true;
            return;
        }
        if (pid != null) {
            crashByPid = new HashMap<Integer, CrashDetail>();
            knownPids = new HashSet<Integer>();
            pidStackLines = pidStacks;

            collectKnownPids();
            // Java parsing runs before native parsing, and a native frame may later replace the
            // detail recorded for the same thread.
            parseJavaCrashes(pid);
            parseNativeCrashes(pid);
            publishCrashInfos(context);
        }
        initialized = true;
    }

    private static void publishCrashInfos(Context context) {
        if (pidStackLines == null) {
            return;
        }

        ArrayList<ScanResult> crashInfoList = new ArrayList<ScanResult>();
        int engineIndex;
        for (Iterator iterator = pidStackLines.keySet().iterator(); iterator.hasNext(); ) {
            engineIndex = (Integer) iterator.next();
            String[] stackLines = pidStackLines.get(engineIndex);
            ScanResult result = buildCrashInfo(engineIndex, stackLines);
            // Engines with no lines or no matched crash are left out; crashInfos stays null when
            // nothing matched at all.
            if (stackLines.length > 0 && result != null) {
                crashInfoList.add(result);
            }
        }

        if (crashInfoList.size() > 0) {
            crashInfos = new ScanResult[crashInfoList.size()];
            crashInfos = crashInfoList.toArray(crashInfos);
            String path = getLogcatPath(context);
            if (path != null) {
                // Logcat is dumped only when at least one crash was found.
                SDKLogger.dumpLogcat(path);
            }
        }
    }

    private static void parseJavaCrashes(String pid) {
        BufferedReader reader = null;
        Runtime runtime = Runtime.getRuntime();
        Pattern fatalExceptionPattern
                = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+" + Pattern.quote(pid) + "\\s+(\\d+).*FATAL EXCEPTION.*");
        try {
            Process proc = runtime.exec(new String[]{"logcat", "-v", "threadtime", "-d", "AndroidRuntime:E", "*:S"});
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher;
                String javaTrace;
                matcher = fatalExceptionPattern.matcher(line);
                if (matcher.matches()) {
                    int pidTid = Integer.parseInt(matcher.group(1));
                    if (isKnownPid(pidTid)) {
                        // 0x8000 marks a fatal exception whose cause is not yet known; a following
                        // exception line overwrites it with a code from the class name.
                        crashByPid.put(pidTid, new CrashDetail(0x8000, null));
                    }
                    continue;
                }

                matcher = JAVA_CRASH_PATTERN.matcher(line);
                if (matcher.matches()) {
                    int pidTid = Integer.parseInt(matcher.group(1));
                    if (crashByPid.containsKey(pidTid)) {
                        int rank = ExceptionCodeMapper.codeForClassName(matcher.group(3));
                        CrashDetail cd = crashByPid.get(pidTid);
                        cd.signalCode = rank;
                        cd.stackTrace = null;
                    }
                    continue;
                }

                matcher = STACK_TRACE_PATTERN.matcher(line);
                if (matcher.matches()) {
                    int pidTid = Integer.parseInt(matcher.group(1));
                    if (crashByPid.containsKey(pidTid)) {
                        CrashDetail cd = crashByPid.get(pidTid);
                        // Only the first "at" frame after the exception line is kept, and only
                        // once a cause code has been set.
                        if (cd.signalCode != 0x8000 && cd.stackTrace == null) {
                            javaTrace = matcher.group(2);
                            cd.stackTrace = javaTrace;
                        }
                    }
                    continue;
                }
            }
        } catch (Exception e) {
            SDKLogger.writeLogEntry(TAG, "fail to set Java crash info." + e.toString());
        } finally {
            FileUtils.closeQuietly(reader);
        }
    }

    private static void parseNativeCrashes(String pid) {
        BufferedReader reader = null;
        Runtime runtime = Runtime.getRuntime();

        try {
            Process proc = runtime.exec("logcat -v threadtime -d *:F");
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            // Frames are credited to the thread of the most recent matching fatal signal line;
            // curPid holds that thread id.
            int curPid = 0;

            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = FATAL_SIGNAL_PATTERN.matcher(line);
                if (matcher.matches() && matcher.group(1).equals(pid)) {
                    curPid = Integer.parseInt(matcher.group(2));
                    if (isKnownPid(curPid)) {
                        crashByPid.put(curPid, new CrashDetail(0x8000, null));
                    }
                    continue;
                }

                matcher = NATIVE_FRAME_PATTERN.matcher(line);
                if (matcher.matches()) {
                    String address = matcher.group(1);
                    String module = matcher.group(2);
                    // Only the first matching frame per thread is stored, as "module;address" with
                    // leading zeros stripped from the address.
                    if (crashByPid.containsKey(curPid) && crashByPid.get(curPid).stackTrace == null) {
                        crashByPid.put(curPid, new CrashDetail(0x8000, module + ";" + address));
                    }
                    continue;
                }
            }
        } catch (Exception e) {
            SDKLogger.writeLogEntry(TAG, "fail to set native crash info. " + e.toString());
        } finally {
            FileUtils.closeQuietly(reader);
        }
    }

    static class CrashDetail {

        int signalCode;
        String stackTrace;

        CrashDetail(int sigCode, String tr) {
            signalCode = sigCode;
            stackTrace = tr;
        }
    }
}
