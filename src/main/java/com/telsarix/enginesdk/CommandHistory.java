/*
 * Creates, parses and deletes empty marker files whose 32-digit names encode a creation timestamp,
 * a command type, an index, the process id and the thread id. newCommandOfType builds a
 * CommandFile, which formats the name, and then creates the file under the given directory;
 * deleteCommand removes it. Both calls adjust two class-wide counters under the class lock, so
 * each created command should be matched by one deleteCommand call to keep hasPendingCommands
 * accurate. The File and String constructors of CommandFile parse the same fields back out of an
 * existing name, and instances simply bind the static calls to the directory supplied by the
 * engine.
 */
package com.telsarix.enginesdk;

import android.os.Process;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A helper class for managing command history files.
 *
 */
class CommandHistory {

    /**
     * Zero-padded widths for the name fields after the 15-character timestamp: one digit of type,
     * four of index, and six each of pid and tid.
     */
    private static final String FORMAT_TYPE = "%01d";
    private static final String FORMAT_INDEX = "%04d";
    private static final String FORMAT_PID = "%06d";
    private static final String FORMAT_TID = "%06d";
    private static final String TIMESTAMP_FORMAT = "yyMMddHHmmssSSS";
    /**
     * Accepts exactly 32 digits (15+1+4+6+6) and nothing else, so any name with a directory part
     * or a separator fails.
     */
    private static final Pattern COMMAND_NAME_PATTERN = Pattern.compile("[0-9]{15}[0-9]{1}[0-9]{4}[0-9]{6}[0-9]{6}");

    /**
     * Field end offsets in a name: timestamp 0-15, type 15-16, index 16-20, pid 20-26, and tid
     * from 26 to the end at 32.
     */
    private static final int TIMESTAMP_END = 0 + TIMESTAMP_FORMAT.length();
    private static final int TYPE_END = TIMESTAMP_END + 1;
    private static final int INDEX_END = TYPE_END + 4;
    private static final int PID_END = INDEX_END + 6;

    static final FilenameFilter COMMAND_FILE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // accept only receives the directory and the bare name, so the full path is rebuilt to
            // test it; directories are rejected even when their names match.
            if (new File(dir.getAbsolutePath() + File.separator + name).isDirectory()) {
                return false;
            }
            return COMMAND_NAME_PATTERN.matcher(name).matches();
        }
    };

    /**
     * Process-wide counts of commands created and not yet deleted, shared by all instances;
     * pendingSyncCount is the TYPE_SYNC share of pendingCount, and both are touched only inside
     * synchronized static methods.
     */
    private static int pendingCount = 0;
    private static int pendingSyncCount = 0;

    private String directory;

    /**
     * The directory is read once from the engine, and every instance call writes its command files
     * into it.
     */
    protected CommandHistory(@NonNull BaseEngine engineWrapper) {
        directory = engineWrapper.getCommandDirPath();
        if (FileUtils.isBlank(directory)) {
            throw new IllegalArgumentException("Commnad history path cannot be null or emtpy.");
        }
    }

    /**
     * Treats path as a directory. It creates the directory if it is absent, deletes every entry
     * directly inside it, then creates one empty file named after the current process id. Returns
     * false if the directory cannot be made or if any Throwable occurs.
     */
    static boolean createPidFile(String path) {
        try {
            File dir = new File(path);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }

            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }

            path += File.separator + Process.myPid();
            return new File(path).createNewFile();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates a new command in the command directory.
     *
     * @param index A engine index for the engine being used for the command.
     * @param path  A full path of the command directory.
     * @return A Command Object if creation is succeeded.
     */
    public static CommandFile newCommand(int index, String path) {
        return newCommandOfType(index, path, CommandType.TYPE_DEFAULT);
    }

    /**
     * The command is counted before any disk work, and the count is undone in the catch if
     * creation throws, which then returns null. TYPE_NO_FILE commands are counted and returned
     * without touching the filesystem, so deleteCommand must still be called for them.
     */
    @SymbolIndex.IndexAnnotation(index = 125)
    public static CommandFile newCommandOfType(int index, String path, @IntRange(from = 0, to = 2) int type) {
        incrementCount(type);

        CommandFile command = new CommandFile(index, path, type);
        if (type == CommandType.TYPE_NO_FILE) {
            return command;
        }

        try {
            File f = new File(command.path);
            File parent = f.getParentFile();
            // A regular file sitting where the parent directory should be is removed first, so
            // that mkdirs can create the directory.
            if (parent.isFile()) {
                if (!parent.delete()) {
                    throw new IOException(parent + " is not a directory and cannot delete.");
                }
            }
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // The result of mkdirs is not used, so this check alone decides whether the directory
            // now exists.
            if (!parent.isDirectory()) {
                throw new IOException(parent + " cannot be created.");
            }
            f.createNewFile();
            return command;
        } catch (Throwable e) {
            decrementCount(type);
            e.printStackTrace();
            return null;
        }
    }

    public static CommandFile newSyncCommand(int index, String path) {
        return newCommandOfType(index, path, CommandType.TYPE_SYNC);
    }

    /**
     * Mirrors incrementCount: a TYPE_SYNC command lowers both counters, and any other type lowers
     * only pendingCount.
     */
    private static synchronized void decrementCount(int type) {
        --pendingCount;
        if (type == CommandType.TYPE_SYNC) {
            --pendingSyncCount;
        }
    }

    /**
     * A null command returns false and leaves the counters unchanged. For any other command the
     * counters drop first, even when the file turns out to be missing (false) or cannot be
     * deleted. TYPE_NO_FILE returns true without touching the disk.
     */
    @SymbolIndex.IndexAnnotation(index = 126)
    public static boolean deleteCommand(@Nullable CommandFile command) {
        if (command == null) {
            return false;
        }
        decrementCount(command.type);

        if (CommandType.TYPE_NO_FILE == command.type) {
            return true;
        }

        File f = new File(command.path);
        if (!f.exists()) {
            return false;
        }
        return f.delete();
    }

    /**
     * Parses an existing file's name; a missing file, a directory or a non-matching name is logged
     * and yields null.
     */
    protected static CommandFile openCommand(@NonNull File f) {
        try {
            return new CommandFile(f);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Used by CrashInfoFinder on stack lines. The string must be exactly a 32-digit command name,
     * so any path prefix makes the result null.
     */
    protected static CommandFile openCommandPath(@NonNull String path) {
        try {
            return new CommandFile(path);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized int getPendingCount() {
        return pendingCount;
    }

    /**
     * Returns the name of one entry in the directory, or null if the directory is missing,
     * unreadable or empty. After createPidFile the directory holds a single file named by the pid,
     * so this reads that pid back.
     */
    static String getFirstFileName(String path) {
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                return null;
            }

            File[] files = dir.listFiles();
            if (files == null) {
                return null;
            }

            if (files.length > 0) {
                return files[0].getName();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sync commands are excluded. With 3 pending commands of which 1 is TYPE_SYNC, 3 - 1 = 2 > 0
     * gives true; with only sync commands pending it gives false.
     */
    public static synchronized boolean hasPendingCommands() {
        return pendingCount - pendingSyncCount > 0;
    }

    private static synchronized void incrementCount(int type) {
        ++pendingCount;
        if (type == CommandType.TYPE_SYNC) {
            ++pendingSyncCount;
        }
    }

    public CommandFile createCommand(int index) {
        return newCommand(index, directory);
    }

    public CommandFile createCommandOfType(int index, @IntRange(from = 0, to = 2) int type) {
        return newCommandOfType(index, directory, type);
    }

    public boolean discardCommand(@Nullable CommandFile command) {
        return deleteCommand(command);
    }

    /**
     * Immutable description of one command file. timeMillis always agrees with the timestamp field
     * because it is parsed from that same string.
     */
    public static class CommandFile {

        final int type;

        final int index;

        final int pid;

        final int tid;

        final long timeMillis;

        final String timestamp;

        private final String path;

        CommandFile(int index, String path, @IntRange(from = 0, to = 2) int type) {
            // SimpleDateFormat is not thread-safe, so each constructor makes its own instance.
            DateFormat df = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
            this.type = type;
            this.index = index;
            timestamp = df.format(new Date());

            // pid and tid belong to the calling thread, so the name records which thread created
            // the command; CrashInfoFinder matches crashes by this tid.
            int curTid = tid = Process.myTid();
            int curPid = pid = Process.myPid();

            try {
                // Parsing the just-formatted string, rather than reading the clock again, gives a
                // timeMillis exact to the millisecond shown in the name, in the default time zone,
                // and equal to what the parsing constructors compute later.
                timeMillis = df.parse(timestamp).getTime();
            } catch (ParseException e) {
                throw new IllegalArgumentException("Invalid Command file name format.");
            }

            // Example: type 1, index 3, pid 1234 and tid 5678 append "1", "0003", "001234" and
            // "005678" to the 15-digit timestamp, giving a 32-digit name. A pid or tid over six
            // digits, or an index over four, widens the name so the pattern no longer accepts it.
            this.path = path
                    + File.separator
                    + timestamp
                    + String.format(Locale.US, FORMAT_TYPE, type)
                    + String.format(Locale.US, FORMAT_INDEX, index)
                    + String.format(Locale.US, FORMAT_PID, curPid)
                    + String.format(Locale.US, FORMAT_TID, curTid);
        }

        CommandFile(@NonNull File file) throws FileNotFoundException, IllegalArgumentException {
            DateFormat df = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
            if (!file.exists()) {
                throw new FileNotFoundException(file.getAbsolutePath() + " does not exist.");
            }
            if (file.isDirectory()) {
                throw new IllegalArgumentException("Command file cannot be directory.");
            }

            String fileName = file.getName();
            if (!COMMAND_NAME_PATTERN.matcher(fileName).matches()) {
                throw new IllegalArgumentException("Invalid Command file name format.");
            }

            // Fields are cut at the fixed offsets; the pattern check above guarantees every
            // substring is all digits, so parseInt cannot fail.
            timestamp = fileName.substring(0, TIMESTAMP_END);
            type = Integer.parseInt(fileName.substring(TIMESTAMP_END, TYPE_END));
            index = Integer.parseInt(fileName.substring(TYPE_END, INDEX_END));
            pid = Integer.parseInt(fileName.substring(INDEX_END, PID_END));
            tid = Integer.parseInt(fileName.substring(PID_END));
            try {
                timeMillis = df.parse(timestamp).getTime();
            } catch (ParseException e) {
                throw new IllegalArgumentException("Invalid Command file time format.");
            }
            path = file.getAbsolutePath();
        }

        CommandFile(@NonNull String fileName) throws IllegalArgumentException {
            DateFormat df = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
            if (!COMMAND_NAME_PATTERN.matcher(fileName).matches()) {
                throw new IllegalArgumentException("Invalid Command file name format.");
            }

            timestamp = fileName.substring(0, TIMESTAMP_END);
            type = Integer.parseInt(fileName.substring(TIMESTAMP_END, TYPE_END));
            index = Integer.parseInt(fileName.substring(TYPE_END, INDEX_END));
            pid = Integer.parseInt(fileName.substring(INDEX_END, PID_END));
            tid = Integer.parseInt(fileName.substring(PID_END));
            try {
                timeMillis = df.parse(timestamp).getTime();
            } catch (ParseException e) {
                throw new IllegalArgumentException("Invalid Command file time format.");
            }
            // Only the name is known here, so the instance carries the parsed fields but no file
            // location.
            path = null;
        }
    }

    /**
     * The three codes fit the single type digit in the name and the 0..2 range on the type
     * parameters; only TYPE_SYNC and TYPE_NO_FILE get special handling in this class.
     */
    public static class CommandType {

        public static final int TYPE_DEFAULT = 0;

        public static final int TYPE_SYNC = 1;

        public static final int TYPE_NO_FILE = 2;
    }
}
