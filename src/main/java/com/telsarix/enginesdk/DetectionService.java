/*
 * Bound service that answers a binder detect call by checking rule strings against command output
 * and file contents. Each rule is split on colons into a mode, a target and any number of
 * substrings. Mode 0 runs the target as a command and mode 1 opens it as a file; either one
 * succeeds when a line contains one of the substrings. Rules are tried in order and the first
 * match returns true. If none match, on Android Q and later the declared fields of an ST instance
 * are read as a last check. Every failure is swallowed and comes back as false.
 */
package com.telsarix.enginesdk;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DetectionService extends Service {
    private static final int MODE_COMMAND = 0;
    private static final int MODE_FILE = 1;
    /**
     * Stub returned from onBind, so callers reach this detect through HunterStub.onTransact or, in
     * the same process, directly through asInterface.
     */
    private final HunterInterface.HunterStub binder = new HunterInterface.HunterStub() {
        @Override
        public boolean detect(String[] rules) {
            // Created only on Q and later. On older versions probe stays null, but the field scan
            // that reads it is guarded by the same version check, so the null is never used.
            ST probe = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new ST() : null;

            // A null or empty rules array returns false without running anything, including the
            // field scan.
            if(rules != null && rules.length != 0) {
                try {
                    for(int index = 0; index < rules.length; ++index) {
                        ArrayList<String> parts = DetectionService.this.splitArgs(rules[index]);
                        // splitArgs returns null only when splitting throws, for example on a null
                        // rule; that ends the whole call with false and skips the remaining rules.
                        if(parts == null) {
                            return false;
                        }

                        // The first token picks the mode. Example: "1:path:foo:bar" gives mode 1
                        // and args [path, foo, bar]. A non-numeric first token, including the
                        // empty rule "", throws NumberFormatException, which is caught below and
                        // turns the whole call into false.
                        int mode = Integer.parseInt(parts.get(0));
                        // A sublist view where args.get(0) is the target and the rest are needles.
                        // A rule with only a mode leaves args empty, so the helper's get(0) throws
                        // inside its own catch and that rule yields false.
                        List<String> args = parts.subList(1, parts.size());
                        boolean matched = false;
                        // An unknown mode leaves matched false, and the loop moves on to the next
                        // rule.
                        switch(mode) {
                            case MODE_COMMAND:
                                matched = DetectionService.this.runCommandMatches(args);
                                break;
                            case MODE_FILE:
                                matched = DetectionService.this.fileContainsMatch(args);
                        }

                        if(matched) {
                            return matched;
                        }
                    }

                    // Any declared field of ST holding 569 counts as a detection.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Field[] fields = ST.class.getDeclaredFields();
                        int count = fields.length;

                        for(int fieldIndex = 0; fieldIndex < count; ++fieldIndex) {
                            Field field = fields[fieldIndex];
                            // setAccessible is needed to read non-public fields. For static fields
                            // the probe argument is ignored.
                            field.setAccessible(true);
                            Object value = field.get(probe);
                            if(Integer.valueOf(569).equals(value)) {
                                return true;
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
            }

            return false;
        }
    };

    public DetectionService() {
    }

    /**
     * Returns true when line contains any element of needles from index start onward. Callers pass
     * 1 because index 0 is the command or path, not a needle. With no needles it returns false. An
     * empty-string needle matches every line.
     */
    private boolean matchesAnyFrom(String line, List<String> needles, int start) {
        for(int index = start; index < needles.size(); ++index) {
            if(line.contains(needles.get(index))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs args.get(0) through Runtime.exec(String), which splits on whitespace without a shell.
     * It reads stdout to the end and reports whether any line held a needle. It keeps reading
     * after a match, so the output is always consumed fully. Any exception, such as a missing
     * binary, leaves the result false.
     */
    private boolean runCommandMatches(List<String> args) {
        boolean matched = false;
        BufferedReader outputReader = null;
        BufferedReader errorReader = null;

        try {
            String command = args.get(0);
            Process process = Runtime.getRuntime().exec(command);
            outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;

            while((line = outputReader.readLine()) != null) {
                if(this.matchesAnyFrom(line, args, 1)) {
                    matched = true;
                }
            }

            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            while(outputReader.readLine() != null) {
                ;
            }
        } catch (Throwable ignored) {
        } finally {
            // Either reader may still be null here if an earlier step threw.
            FileUtils.closeQuietly(outputReader);
            FileUtils.closeQuietly(errorReader);
        }

        return matched;
    }

    /**
     * Opens args.get(0) as a file and stops at the first line that contains a needle. Reaching end
     * of file returns false from inside the loop, and the finally block still closes the reader. A
     * missing or unreadable file throws, and the exception is swallowed, so the result is false.
     */
    private boolean fileContainsMatch(List<String> args) {
        boolean matched = false;
        BufferedReader reader = null;

        try {
            String path = args.get(0);
            FileInputStream fileStream = new FileInputStream(new File(path));
            reader = new BufferedReader(new InputStreamReader(fileStream));

            String line;
            do {
                if((line = reader.readLine()) == null) {
                    return matched;
                }
            } while(!this.matchesAnyFrom(line, args, 1));

            matched = true;
        } catch (Throwable ignored) {
        } finally {
            FileUtils.closeQuietly(reader);
        }

        return matched;
    }

    /**
     * Splits on ':' and trims each token. String.split drops trailing empty tokens, so "0:cmd:"
     * gives [0, cmd]. Empty middle tokens stay: "0:cmd::x" gives [0, cmd, "", x], and that empty
     * needle matches every line.
     */
    private ArrayList<String> splitArgs(String rule) {
        ArrayList<String> parts = new ArrayList<>();

        try {
            String[] tokens = rule.split(":");

            for(int index = 0; index < tokens.length; ++index) {
                // index always equals the current size, so this add appends.
                parts.add(index, tokens[index].trim());
            }

            return parts;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Explicit starts do nothing and are not recreated after a kill; the work is done only through
     * the bound interface.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
