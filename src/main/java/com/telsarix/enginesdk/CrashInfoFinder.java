/*
 * Recovers crash details for engine commands from the device log. init takes a process id and, for
 * each engine index, an array of command names. It collects the thread ids encoded in those names,
 * then scans the dumped logcat for Java fatal exceptions and then native fatal signals of that
 * process on those threads, recording one CrashDetail per crashed thread. Each command whose
 * thread crashed becomes an item of a CrashInfo; the results are kept in a static array read
 * through getCrashInfos, and when there are any, the log is also saved to a file. All state is
 * static and shared, and init does its work at most once.
 */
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

class CrashInfoFinder {
    private static final String TAG = "CrashInfoFinder";
    /**
     * Matches threadtime-format lines that report a fatal signal; group 1 is the pid and group 2
     * the tid.
     */
    private static final Pattern FATAL_SIGNAL_PATTERN = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+(\\d+)\\s+(\\d+).*Fatal signal.*");
    /**
     * Matches a native frame in a module named EngineManager or engine/log2/<digit>. Leading zeros
     * of the pc are dropped, so pc 00001a2c gives 1a2c as group 1, and group 2 is the module name.
     */
    private static final Pattern NATIVE_FRAME_PATTERN = Pattern.compile(".*#\\d+ pc 0+([0-9a-fA-F]+).*(EngineManager|engine/log2/([0-9])).*");
    /**
     * Group 1 is the tid, and group 3 is the dotted exception class at the start of an
     * AndroidRuntime message or after "Caused by:".
     */
    private static final Pattern JAVA_CRASH_PATTERN = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+\\d+\\s+(\\d+).*(AndroidRuntime:\\s+Caused by:\\s+|AndroidRuntime:\\s+)((\\w+\\.)+\\w+):?.*$");
    /**
     * Group 1 is the tid, and group 2 is the text after "at", which is one Java frame.
     */
    private static final Pattern STACK_TRACE_PATTERN = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+\\d+\\s+(\\d+).*at (.*)");
    private static final String LOGCAT_FILE_NAME = "logcat.txt";
    private static final String PID_FILE_NAME = "pid";

    /**
     * init sets initialized even when it does nothing else. knownTids holds the tids parsed from
     * command names, and crashByTid maps each crashed tid to its detail.
     */
    private static boolean initialized;
    private static Set<Integer> knownTids = null;
    private static CrashInfo[] crashInfos = null;
    private static HashMap<Integer, String[]> engineStackLines = null;
    private static HashMap<Integer, CrashDetail> crashByTid;

    /**
     * Drops the collected data, so getCrashInfos returns null afterwards.
     */
    static synchronized void reset() {
        crashByTid = null;
        knownTids = null;
        crashInfos = null;
        engineStackLines = null;
    }

    /**
     * Only valid after init has created knownTids; before that this throws a NullPointerException.
     */
    private static boolean isKnownTid(int tid) {
        return knownTids.contains(tid);
    }

    /**
     * This path is used as a directory: writePidFile empties it and creates one file in it named
     * by the current process id.
     */
    static String getPidFilePath(@NonNull Context context) {
        return BaseEngine.getFilesRootDir(context) + File.separator + PID_FILE_NAME;
    }

    static synchronized CrashInfo[] getCrashInfos() {
        return crashInfos;
    }

    /**
     * Each stack line must be a bare command name, and lines that do not parse are skipped. Each
     * command whose tid has a detail becomes one item built from the command's index and time and
     * the thread's code and trace, so several commands on one crashed thread share the same
     * detail. Returns null when nothing is found, including for an empty array.
     */
    private static CrashInfo buildCrashInfo(@IntRange(from = 0, to = 11) int engineIndex, @NonNull String[] stackLines) {
        ArrayList<CrashInfo.CrashItem> items = new ArrayList<CrashInfo.CrashItem>();
        for (String stackLine : stackLines) {
            CommandHistory.CommandFile cmd = CommandHistory.openCommandPath(stackLine);
            if (cmd == null) {
                continue;
            }

            try {
                int tid = cmd.tid;
                // Keys in crashByTid are thread ids read from command names.
                if (crashByTid.containsKey(tid)) {
                    CrashDetail cd = crashByTid.get(tid);
                    if (cd == null) {
                        continue;
                    }

                    CrashInfo.CrashItem crash = new CrashInfo.CrashItem(cmd.index, cmd.timeMillis, cd.signalCode, cd.stackTrace);
                    items.add(crash);
                }
            } catch (Exception e) {
                SDKLogger.writeLogEntry(TAG, "fail to get crash info. " + e.toString());
            }
        }

        if (items.size() > 0) {
            return new CrashInfo(engineIndex, items);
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

    /**
     * Fills knownTids from every parsable command name of every engine, with duplicate tids
     * collapsing in the set. Only log lines on these threads can start a crash record.
     */
    private static void collectKnownPids() {
        if (engineStackLines == null) {
            return;
        }

        for (int engineIndex : engineStackLines.keySet()) {
            String[] stackLines = engineStackLines.get(engineIndex);
            for (String stackLine : stackLines) {
                CommandHistory.CommandFile cmd = CommandHistory.openCommandPath(stackLine);
                if (cmd == null) {
                    continue;
                }
                knownTids.add(cmd.tid);
            }
        }
    }

    /**
     * Later calls return at once, even after an earlier call that had empty input, and a null pid
     * skips all parsing but still marks the work as done. The order matters: knownTids must be
     * filled before the parsers call isKnownTid, Java crashes are read before native ones so a
     * native signal on the same thread replaces the Java detail, and publishing reads the finished
     * map.
     */
    @SuppressLint("UseSparseArrays")
    static synchronized void init(Context context, String pid, HashMap<Integer, String[]> engineStacks) {
        if (initialized) {
            return;
        }
        if (engineStacks == null || engineStacks.size() == 0) {
            initialized = true;
            return;
        }
        if (pid != null) {
            crashByTid = new HashMap<Integer, CrashDetail>();
            knownTids = new HashSet<Integer>();
            engineStackLines = engineStacks;

            collectKnownPids();
            parseJavaCrashes(pid);
            parseNativeCrashes(pid);
            publishCrashInfos(context);
        }
        initialized = true;
    }

    /**
     * Builds one CrashInfo per engine that has at least one crashed command. When none is found,
     * crashInfos is left unchanged and no log file is written.
     */
    private static void publishCrashInfos(Context context) {
        if (engineStackLines == null) {
            return;
        }

        ArrayList<CrashInfo> crashInfoList = new ArrayList<CrashInfo>();
        int engineIndex;
        for (Iterator iterator = engineStackLines.keySet().iterator(); iterator.hasNext(); ) {
            engineIndex = (Integer) iterator.next();
            String[] stackLines = engineStackLines.get(engineIndex);
            CrashInfo result = buildCrashInfo(engineIndex, stackLines);
            if (stackLines.length > 0 && result != null) {
                crashInfoList.add(result);
            }
        }

        if (crashInfoList.size() > 0) {
            crashInfos = new CrashInfo[crashInfoList.size()];
            crashInfos = crashInfoList.toArray(crashInfos);
            String path = getLogcatPath(context);
            if (path != null) {
                SDKLogger.dumpLogcat(path);
            }
        }
    }

    private static void parseJavaCrashes(String pid) {
        BufferedReader reader = null;
        Runtime runtime = Runtime.getRuntime();
        // Built on each call because it embeds the pid, with Pattern.quote keeping the pid text
        // literal; group 1 is the crashing tid.
        Pattern fatalExceptionPattern
                = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+" + Pattern.quote(pid) + "\\s+(\\d+).*FATAL EXCEPTION.*");
        try {
            // -d dumps the current buffer and exits, so readLine reaches end of stream; the filter
            // specs keep only AndroidRuntime error lines.
            Process proc = runtime.exec(new String[]{"logcat", "-v", "threadtime", "-d", "AndroidRuntime:E", "*:S"});
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher;
                String javaTrace;
                matcher = fatalExceptionPattern.matcher(line);
                // A FATAL EXCEPTION line on a known thread opens a detail with code 0x8000 and no
                // trace, replacing any earlier entry for that tid.
                if (matcher.matches()) {
                    int tid = Integer.parseInt(matcher.group(1));
                    if (isKnownTid(tid)) {
                        crashByTid.put(tid, new CrashDetail(0x8000, null));
                    }
                    continue;
                }

                // Each later exception line for that thread (the message line, then each "Caused
                // by") overwrites the code with the value ExceptionCodeMapper gives for the class
                // name and clears the trace, so the last cause in the log wins.
                matcher = JAVA_CRASH_PATTERN.matcher(line);
                if (matcher.matches()) {
                    int tid = Integer.parseInt(matcher.group(1));
                    if (crashByTid.containsKey(tid)) {
                        int rank = ExceptionCodeMapper.codeForClassName(matcher.group(3));
                        CrashDetail cd = crashByTid.get(tid);
                        cd.signalCode = rank;
                        cd.stackTrace = null;
                    }
                    continue;
                }

                // Keeps the first "at" frame after the latest exception line. Frames are skipped
                // while the detail still holds 0x8000, which means no class name has been seen
                // yet.
                matcher = STACK_TRACE_PATTERN.matcher(line);
                if (matcher.matches()) {
                    int tid = Integer.parseInt(matcher.group(1));
                    if (crashByTid.containsKey(tid)) {
                        CrashDetail cd = crashByTid.get(tid);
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
            // Reads only the fatal-priority lines of the dumped log.
            Process proc = runtime.exec("logcat -v threadtime -d *:F");
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            // Frames are credited to the thread of the most recent matching fatal signal line;
            // curTid holds that thread id.
            int curTid = 0;

            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = FATAL_SIGNAL_PATTERN.matcher(line);
                // Signal lines from other pids leave curTid unchanged. A signal on a known thread
                // starts a fresh detail, replacing any Java detail recorded for that thread.
                if (matcher.matches() && matcher.group(1).equals(pid)) {
                    curTid = Integer.parseInt(matcher.group(2));
                    if (isKnownTid(curTid)) {
                        crashByTid.put(curTid, new CrashDetail(0x8000, null));
                    }
                    continue;
                }

                // Only the first engine frame after the signal is recorded, because later frames
                // find stackTrace already set. For example, "#03 pc 00001a2c ... EngineManager"
                // gives the trace "EngineManager;1a2c".
                matcher = NATIVE_FRAME_PATTERN.matcher(line);
                if (matcher.matches()) {
                    String address = matcher.group(1);
                    String module = matcher.group(2);
                    if (crashByTid.containsKey(curTid) && crashByTid.get(curTid).stackTrace == null) {
                        crashByTid.put(curTid, new CrashDetail(0x8000, module + ";" + address));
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

    /**
     * A mutable per-thread record: the Java parser updates its fields in place, while the native
     * parser replaces whole entries.
     */
    static class CrashDetail {

        int signalCode;
        String stackTrace;

        CrashDetail(int sigCode, String tr) {
            signalCode = sigCode;
            stackTrace = tr;
        }
    }
}
