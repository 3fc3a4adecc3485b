package com.telsarix.v3esandroid.appblock.applist;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.HashSet;

import static com.telsarix.v3esandroid.appblock.AppBlockConstants.APP_LOCK_DIR;
import static com.telsarix.v3esandroid.appblock.AppBlockConstants.EXCEPT_APP_FILE;

/**
 * A rule that decides which packages may come to the foreground.
 */
public abstract class AppFilter {
    private Context context;

    public AppFilter(Context ctx) {
        context = ctx;
    }

    public Context getContext() {
        return context;
    }

    public abstract HashSet<String> getLockedPackages();

    public abstract boolean isAllowed(String pkgName);

    public abstract boolean isControlEnabled();

    public boolean contains(String pkgName) {
        return getLockedPackages().contains(pkgName);
    }

    /**
     * Packages never offered for locking: one a line in the except-app file, empty without it.
     */
    public HashSet<String> getFilteredPackages() {
        HashSet<String> result = new HashSet<>();
        File f = new File(new ContextWrapper(context).getDir(APP_LOCK_DIR, Context.MODE_PRIVATE), EXCEPT_APP_FILE);
        if (!f.exists()) return result;
        try (FileInputStream fis = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            fis.read(data);
            for (String line : new String(data, Charset.defaultCharset()).split("\n")) {
                if (!line.trim().isEmpty()) result.add(line.trim());
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
