/*
 * Singleton that keeps the set of listed package names in memory, backed by a newline-separated
 * file in the app's private "applock" directory. The set is loaded from the file at construction
 * and by reload, changed in memory by removePackage, and written back only by saveLockedList. The
 * whitelist flag and control switch come from SettingManager preferences; whiteListMode is a
 * cached copy refreshed on construction, reload and a successful save. isAllowed combines the set
 * and that cached flag to decide whether a package may run.
 */
package com.telsarix.v3esandroid.appblock.applist;

import android.content.Context;
import android.content.ContextWrapper;

import com.telsarix.v3esandroid.appblock.AppBlockConstants;
import com.telsarix.v3esandroid.appblock.service.AppBlockService;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import static com.telsarix.v3esandroid.appblock.AppBlockConstants.APP_LOCK_DIR;
import static com.telsarix.v3esandroid.appblock.AppBlockConstants.APP_LOCK_LIST_FILE;
import static com.telsarix.v3esandroid.appblock.AppBlockConstants.appPackageName;

public class AppLockListManager extends AppFilter{

    /**
     * Filled only through setAppEntries; stays null until a caller stores a loaded list.
     */
    private List<appentry.AppEntry> appEntries = null;
    private boolean whiteListMode = true;
    private HashSet<String> lockedPackages = new HashSet<>();
    private SettingManager settings;

    private static AppLockListManager instance;
    /**
     * Double-checked creation; the first caller's context builds the instance and later contexts
     * are ignored.
     */
    public static AppLockListManager getInstance(final Context ctx) {
        if(instance == null) {
            synchronized(AppLockListManager.class) {
                if(instance == null)
                    instance = new AppLockListManager(ctx);
            }
        }
        return instance;
    }

    private AppLockListManager(Context ctx) {
        super(ctx);
        // Loading the list first is safe because loadLockedList uses only getContext, not the
        // settings field assigned below.
        loadLockedList();
        appPackageName = ctx.getPackageName();
        settings = new SettingManager(ctx);
        whiteListMode = isWhiteListEnabled();
    }
    /**
     * A null or empty name falls back to APP_LOCK_LIST_FILE; the directory is created by getDir if
     * it does not exist.
     */
    private String getListFilePath(String name) {
        if(name == null || name.isEmpty())
            name = APP_LOCK_LIST_FILE;
        String dir = null;
        try {
            dir = new ContextWrapper(getContext()).getDir(APP_LOCK_DIR, Context.MODE_PRIVATE).getAbsolutePath();
        } catch (Exception ignored) { }
        return String.format("%s/%s", dir, name);
    }

    /**
     * The argument is a file name, not a full path. Returns null when the file is missing or any
     * read step throws; otherwise the file's lines.
     */
    private String[] readListFile(String path) {
        File f = new File(getListFilePath(path));
        if(!f.exists()) return null;
        InputStream fis = null;
        String[] result = null;
        try {
            fis = new FileInputStream(f);
            byte[] data = new byte[(int)f.length()];
            fis.read(data);
            // String.split drops trailing empty strings, so a saved "a\nb\n" reads back as
            // ["a","b"], while an empty file gives [""].
            result = new String(data, Charset.defaultCharset()).split("\n");
            fis.close();
            return result;
        } catch(Exception err) {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) { }
            }
        }
        return null;
    }

    @Override
    public HashSet<String> getLockedPackages() {
        return lockedPackages;
    }

    /**
     * Whitelist mode allows only listed packages; blacklist mode allows everything not listed.
     */
    @Override
    public boolean isAllowed(String pkgName) {
        // The app's own package is never allowed, in either mode.
        if(pkgName != null && pkgName.equals(getContext().getPackageName())) return false;
        // Whitelist mode allows only listed packages; otherwise everything except listed packages
        // is allowed.
        return whiteListMode ? lockedPackages.contains(pkgName) :
                !lockedPackages.contains(pkgName);
    }

    @Override
    public boolean isControlEnabled() {
        return settings.getBoolean("preference_app_control_use_yn", false);
    }

    /**
     * File.delete returns false when the file is absent as well as when it cannot be removed, so
     * clearing with no saved list throws and leaves the in-memory set, count and monitor
     * unchanged.
     */
    public void clearLockList() throws IOException{
        File f = new File(getListFilePath(APP_LOCK_LIST_FILE));
        if(f.delete()) {
            lockedPackages.clear();
            setLockedCount(0);
            AppBlockService.serviceHolder.get(getContext()).getMonitor().setEnabled(false);
            return;
        }
        throw new IOException("unable to modify path");
    }

    public List<appentry.AppEntry> getAppEntries() {
        return appEntries;
    }

    /**
     * Returns the count last stored by setLockedCount; it is not recomputed from lockedPackages.
     */
    public int getLockedCount() {
        return new SettingManager(getContext()).getInt(AppBlockConstants.PREF_LOCKED_COUNT,0);
    }
    public boolean isWhiteListEnabled() {
        return settings.getBoolean("preference_app_control_white_list_yn", false);
    }



    /**
     * Always clears first, so a missing or unreadable file leaves an empty set. The
     * apps[0].length() > 1 test rejects the [""] an empty file yields, and also skips the whole
     * file when its first line has one character.
     */
    public void loadLockedList() {
        String[] apps = readListFile(APP_LOCK_LIST_FILE);
        lockedPackages.clear();
        if(apps != null && apps[0].length() > 1)
            for(int a=0; a < apps.length; a++) {
                lockedPackages.add(apps[a]);
            }
    }

    public void reload() {
        loadLockedList();
        whiteListMode = isWhiteListEnabled();
    }

    /**
     * Changes only memory; call saveLockedList to persist the removal.
     */
    public boolean removePackage(String pkg_name) {
        return lockedPackages.remove(pkg_name);
    }
    /**
     * Overwrites the file with each package followed by "\n", in HashSet iteration order. On
     * failure returns RESULT_ERROR_WRITE without refreshing whiteListMode; on success refreshes it
     * and returns RESULT_OK.
     */
    public int saveLockedList() {

        String name = APP_LOCK_LIST_FILE;
        File f = new File(getListFilePath(name));
        FileOutputStream fos = null;
        int retCode = AppBlockConstants.RESULT_OK;
        try {
            fos = new FileOutputStream(f, false);
            Iterator<String> it = lockedPackages.iterator();
            StringBuffer data = new StringBuffer();
            while(it.hasNext()) {
                data.append(it.next()).append("\n");
            }
            fos.write(data.toString().getBytes(Charset.defaultCharset()));
            fos.close();
        } catch(Exception err) {
            retCode = AppBlockConstants.RESULT_ERROR_WRITE;
            if(fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) { }
            }
            return retCode;
        }

        whiteListMode = isWhiteListEnabled();
        return retCode;
    }
    public void setAppEntries(List<appentry.AppEntry> mAppEntry) {
        appEntries = mAppEntry;
    }

    public void setLockedCount(int mLockedAppListSize) {
        new SettingManager(getContext()).putInt(AppBlockConstants.PREF_LOCKED_COUNT,mLockedAppListSize);
    }
}
