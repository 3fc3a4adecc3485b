package com.telsarix.enginesdk;

import java.io.File;

public class SDKLogger {

    private static final int SMALL_BUFFER_SIZE = 512;
    private static final int LARGE_BUFFER_SIZE = 1024;
    private static final int MAX_MESSAGE_LENGTH = 4000;

    private static String currentLogPath;
    private static String secondaryLogPath;

    static {
        System.loadLibrary("EngineManager");
    }

    /**
     * Writes a tagged log entry through the native logger.
     * @param key log key
     * @param log log body
     * @return native result, -15 for bad input, -20 if the text is too long
     */
    public static int writeTaggedLog(String key, String log) {
        if (key == null || log == null  ||
                FileUtils.isBlank(key) || FileUtils.isBlank(log))
            return -15;

        // Lengths are UTF-16 char counts of key and body combined, so key 100 + body 3900 = 4000
        // passes and 4001 returns -20.
        if ((key.length() + log.length()) > MAX_MESSAGE_LENGTH) {
            return -20;
        }

        return f(key, log);
    }

    /**
     * Initializes the main log file.
     * @param logfile Log file path
     * @return native result, 2 if already initialized with the same path, -16 if with another path
     * @throws IllegalArgumentException
     */
    protected synchronized static int initCurrentLog(String logfile) throws IllegalArgumentException {

        if (logfile == null)
            throw new IllegalArgumentException("Log file path cannot be null.");
        File logFile = new File(logfile);
        File logFolder = logFile.getParentFile();
        if (logFolder == null)
            throw new IllegalArgumentException("Can not make folder in log file(Invalid log path).");
        if (logFolder.exists()) {
            if (!logFolder.isDirectory()) {
                throw new IllegalArgumentException("Can not make folder in log file(Exist a file of folder name).");
            }
        } else if (!logFolder.mkdirs()) {
            throw new IllegalArgumentException("Can not make folder in log file(Invalid log path).");
        }


        // The folder checks run before this state check, so even a repeat call with the same path
        // can create directories or throw.
        if (currentLogPath != null) {
            if (logfile.equals(currentLogPath)) {
                return 2;
            } else {
                return -16; // Already initialized with a different path
            }
        } else {
            // The path is recorded only when the native open returns 0, so a failed open leaves
            // the logger uninitialized and a later call may retry with any path.
            final int rtn = b(logfile);
            if (rtn == 0) {
                currentLogPath = logfile;
            }

            return rtn;
        }

    }

    /**
     * Writes log lines through the native logger.
     * @param key log key
     * @param log log body
     * @return native result, -15 for bad input, -20 if the text is too long
     */
    public static int writeLogLines(String key, String log) {

        if (key == null || log == null ||
                FileUtils.isBlank(key) || FileUtils.isBlank(log))
            return -15;

        if ((key.length() + log.length()) > MAX_MESSAGE_LENGTH) {
            return -20;
        }

        return ay(key, log);
    }

    /**
     * Print log to file
     * @param logpath File Path
     * @param tag log tag
     * @param message The log body message.
     * @param append selects the larger buffer size when true
     * @return native result, -15 for bad input, -20 if the text is too long
     */
    public static int writeLogToFile(String logpath, String tag, String message, boolean append) {
        // Unlike tag and message, a blank logpath is not rejected here and reaches new File as is.
        if (logpath == null || tag == null || message == null ||FileUtils.isBlank(tag) || FileUtils.isBlank(message))
            return -15;

        if ((tag.length() + message.length()) > MAX_MESSAGE_LENGTH) {
            return -20;
        }

        File logFile = new File(logpath);
        int bufferSize;
        File logFolder = logFile.getParentFile();

        // The flag chooses only the native buffer size, 1024 when true and 512 when false; it is
        // not passed on as an append mode.
        if (append) {
            bufferSize = LARGE_BUFFER_SIZE;
        } else {
            bufferSize = SMALL_BUFFER_SIZE;
        }

        if (logFolder == null) {
            return -15;
        }

        if (logFolder.exists()) {
            if (!logFolder.isDirectory()) {
                return -15;
            }
        } else if (!logFolder.mkdirs()) {
            return -15;
        }

        return g(logpath, tag, message, bufferSize);
    }

    /**
     * Dumps the current logcat buffer into the given file.
     */
    static int dumpLogcat(String logpath) {

        if (logpath == null)
            return -15;

        File logFile = new File(logpath);
        final File logFolder = logFile.getParentFile();
        if (logFolder == null)
            return -15;
        if (logFolder.exists()) {
            if (!logFolder.isDirectory()) {
                return -15;
            }
        } else if (!logFolder.mkdirs()) {
            return -15;
        }

        Process process = null;
        try {
            // The argument array bypasses shell parsing, so a path containing spaces stays one
            // argument; "-d" makes logcat dump the buffer and exit, so waitFor returns.
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "threadtime", "-d", "-f", logpath});
            process.waitFor();
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Writes a log entry through the native logger.
     * @param key log key
     * @param log log body
     * @return native result, -15 for bad input, -20 if the text is too long
     */
    public static int writeLogEntry(String key, String log) {
        if (key == null || log == null  ||
                FileUtils.isBlank(key) || FileUtils.isBlank(log))
            return -15;

        if ((key.length() + log.length()) > MAX_MESSAGE_LENGTH) {
            return -20;
        }
        return e(key, log);
    }

    /**
     * Releases the native logger and clears the stored log paths on success.
     * @return native result
     */
    protected synchronized static int releaseLogger() {
        // Both stored paths are cleared only on native success, so after a failed release both
        // init methods still report the old paths.
        final int rtn = c();

        if (rtn == 0) {
            currentLogPath = null;
            secondaryLogPath = null;
        }

        return rtn;
    }

    /**
     * Initialize sub log. Requires the main log to be initialized.
     * @param logfile Log file path
     * @return native result, 2 if already initialized with the same path, -16 if with another path
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    protected synchronized static int initSecondaryLog(String logfile) throws IllegalArgumentException, IllegalStateException {

        if (logfile == null)
            throw new IllegalArgumentException("Log file path cannot be null.");

        // The secondary log depends on the main one, and it may not share the main log's path.
        if (currentLogPath == null)
            throw new IllegalStateException("Not initialized state.");

        if (logfile.equals(currentLogPath))
            throw new IllegalArgumentException("Input log file path is equal a normal log file path.");

        File logFile = new File(logfile);
        File logFolder = logFile.getParentFile();
        if (logFolder == null)
            throw new IllegalArgumentException("Can not make folder in log file(Invalid log path).");
        if (logFolder.exists()) {
            if (!logFolder.isDirectory()) {
                throw new IllegalArgumentException("Can not make folder in log file(Exist a file of folder name).");
            }
        } else if (!logFolder.mkdirs()) {
            throw new IllegalArgumentException("Can not make folder in log file(Invalid log path).");
        }

        // The path is stored before the native call and kept whatever d returns, so after a failed
        // open later calls get 2 or -16 instead of a retry, until releaseLogger succeeds.
        if (secondaryLogPath == null) {
            secondaryLogPath = logfile;
            return d(logfile);
        }

        if (logfile.equals(secondaryLogPath)) {
            return 2;
        } else {
            return -16; // Already initialized with a different path
        }
    }

    /**
     * Native entry points resolved from the EngineManager library loaded in the static block;
     * their names must match the native exports exactly, so they cannot be renamed on the Java
     * side alone.
     */
    private native static int ay(String key, String log);
    private native static int b(String logfile);
    private native static int c();
    private native static int d(String logfile);
    private native static int e(String key, String log);
    private native static int f(String key, String log);
    private native static int g(String key, String tag, String log, int buffer_size);
}
