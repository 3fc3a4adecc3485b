/*
 * Refreshes app data from the installed APK. updateFromPackage opens the APK file as a zip, walks
 * its entries and copies the build-info and v3d assets out by name. It then reads the copied
 * bldinfo.ini to store build and product version strings and the version code in settings, and
 * finally asks AppAnalysis to patch its privacy rule. One shared instance holds the context and
 * SettingManager that every step uses.
 */
package init;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telsarix.v3esandroid.main.DebugLog;
import com.telsarix.v3esandroid.personaladviser.AppAnalysis;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.utils.application.PackageHelper;

import integrity.IniFileParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import streamutil.StreamCopier;

import storage2.InternalFileUtil;

public class PackageSetup {
    private final int successCode = 0;
    private final int failureCode = 0;
    private final String FILE_NAME = "dsc.svr";
    private final String TEST_FILE_NAME = "testdsc.svr";
    private final String STG_FILE_NAME = "stgdsc.svr";
    private Context context = null;
    private SettingManager settings = null;
    private static PackageSetup instance = null;

    /**
     * Stores the application context rather than the one passed, so the long-lived singleton keeps
     * no shorter-lived context; SettingManager is built from the context as passed.
     */
    private PackageSetup(Context context) {
        this.context = context.getApplicationContext();
        this.settings = new SettingManager(context);
    }

    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored.
     */
    public static PackageSetup getInstance(Context context) {
        if (instance == null) {
            synchronized (PackageSetup.class) {
                if (instance == null) {
                    instance = new PackageSetup(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns the path of the installed APK file from the package's application info, or null when
     * the package manager cannot find this package.
     */
    private String findApkPath() {
        String ret = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 16384);
            if (packageInfo != null)
                ret = packageInfo.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return ret;
    }

    private void applyBuildInfo() {
        // get ini string
        InputStream inputStream = InternalFileUtil.openFileStream(context.getFilesDir() + "/bldinfo.ini");
        IniFileParser iniParser = new IniFileParser();
        if (iniParser.load(inputStream)) {
            String buildNumber = iniParser.getValue("Build", "BuildNumber");
            String buildState = iniParser.getValue("Build", "State");
            // With no dot in BuildNumber, lastIndexOf gives -1, so buildVersion is the whole
            // string and the product version starts directly with the state.
            String buildVersion = buildNumber.substring(buildNumber.lastIndexOf('.') + 1);
            String buildLabel = "(Build " + buildVersion + ")";
            String productVersion = buildNumber.substring(0, buildNumber.lastIndexOf('.') + 1) + buildState + buildLabel;
            settings.setString("buildversion", buildVersion);
            settings.setString("productversion", productVersion);
        }
        // The version code is stored even when bldinfo.ini cannot be loaded.
        int versioncode = PackageHelper.getAppVersionCode(context);
        settings.setInt("versioncode", versioncode);
    }

    /**
     * Copies the named asset into the engine's share directory, always writing it as dsc.svr
     * whatever the asset name is.
     */
    private int copyAsset(Context context, String name, long lastModifiedTime) {
        if (context == null || name == null)
            return -1;

        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(name);
            String exdpath = "/data/data/" + context.getPackageName() + "/files/telsarix/engine/SUarez/share/";
            File dscdir = new File(exdpath);
            // mkdir creates only the last directory level, so the parent directories must already
            // exist for the output stream to open.
            dscdir.mkdir();
            os = new FileOutputStream(exdpath + "dsc." + "svr");
            StreamCopier.copy(is, os);
            is.close();
            os.close();
        } catch (Exception e) {
        } finally {
            try {
                if (is != null)
                    is.close();

                if (os != null)
                    os.close();
            } catch (Exception ignore) {
            }
        }
        return successCode;
    }

    /**
     * Handles one APK entry: only paths containing "asset" are considered, and the file name after
     * the last slash is matched case-insensitively, e.g. "assets/bldinfo.ini" becomes
     * "bldinfo.ini".
     */
    private void extractEntry(String name, long lastModifiedTime) {
        if (name == null) return;
        if (name.contains("asset")) {
            name = name.substring(name.lastIndexOf('/') + 1, name.length());
            DebugLog.logMessage("name = " + name);
            if (name.equalsIgnoreCase("bldinfo.ini")) {
                // The old bldinfo.ini is removed first, so applyBuildInfo cannot read a leftover
                // file from before if the copies below do not write a new one.
                new File(context.getFilesDir() + "/bldinfo.ini").delete();
                InternalFileUtil.copyAssetToFile(context, null, name, lastModifiedTime);
                InternalFileUtil.copyAssetToFile(context, "patch", name, lastModifiedTime);
            } else if (name.equalsIgnoreCase("v3mobilep.v3d")) {
                InternalFileUtil.copyAssetToFile(context, null, name, lastModifiedTime);
            }
        }
    }

    /**
     * Streams the APK as a zip and passes each entry's name and timestamp to extractEntry; an
     * exception ends the walk, and entries handled before it stay extracted.
     */
    private int extractPackageAssets() {
        String apkPath = findApkPath();
        ZipInputStream zis = null;
        try {
            // A null APK path makes FileInputStream throw, which lands in the catch below.
            zis = new ZipInputStream(new FileInputStream(apkPath));
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                extractEntry(ze.getName(), ze.getTime());
                zis.closeEntry();
            }
        } catch (Exception e) {
        } finally {
            try {
                if(zis != null)
                    zis.close();
            }catch(Exception ignore){}
        }
        return successCode;
    }

    /**
     * Synchronized so concurrent callers cannot extract assets and rewrite settings at the same
     * time. Extraction comes first because applyBuildInfo reads the bldinfo.ini it writes.
     */
    synchronized public int updateFromPackage() {
        int ret = extractPackageAssets();
        if (ret == successCode) {
            applyBuildInfo();
            AppAnalysis.getInstance(context).patchPrivacyRule(context);
        }
        return ret;
    }
}
