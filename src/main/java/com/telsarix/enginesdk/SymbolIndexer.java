/*
 * Fills the shared string table ST.n with class, field, method and package names at fixed indexes.
 * Class names come from Class.getName. Field names are found by giving an object's fields distinct
 * sentinel values, reading every declared field reflectively and matching each value back to its
 * sentinel. Method names come from declared methods carrying SymbolIndex.IndexAnnotation,
 * including overrides in anonymous subclasses. Each slot can be filled once, so registerSymbols
 * needs a table whose slots are still null.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;

/**
 * Generates symbol table.
 */
class SymbolIndexer {

    /**
     * Stops at the first problem: reflection errors are rethrown as InstantiationException and
     * storeSymbol throws on a reused index, leaving ST.n partly filled. A second call on the same
     * table fails at index 101.
     */
    static void registerSymbols() throws InstantiationException, JSONException, SDKVerify.IntegrityException, IOException {
        // registering reserved indexes.
        storeSymbol(101, "unused");
        // Slots 101 and 102 get a placeholder so they count as taken; any later storeSymbol at
        // either index throws.
        storeSymbol(102, "unused");

        // SMTP symbol
        storeSymbol(73, SmtpConfig.class.getName());
        // Each randomString call gives a new String object, so the == checks below tell the seven
        // fields apart by reference. If appName and host held the same object, both fields would
        // map to 74 and the second store would throw.
        SmtpConfig smtpConfig = new SmtpConfig(
                FileUtils.randomString(10),
                FileUtils.randomString(11),
                FileUtils.randomString(12),
                FileUtils.randomString(13),
                FileUtils.randomString(14),
                FileUtils.randomString(15),
                FileUtils.randomString(16));
        try {
            Field[] fields = SmtpConfig.class.getDeclaredFields();
            // Declared fields whose values match no branch are skipped.
            for (Field f : fields) {
                f.setAccessible(true);
                Object field = f.get(smtpConfig);
                if (field == smtpConfig.appName) {
                    storeSymbol(74, f.getName());
                } else if (field == smtpConfig.host) {
                    storeSymbol(75, f.getName());
                } else if (field == smtpConfig.tempDir) {
                    storeSymbol(76, f.getName());
                } else if (field == smtpConfig.username) {
                    storeSymbol(77, f.getName());
                } else if (field == smtpConfig.password) {
                    storeSymbol(78, f.getName());
                } else if (field == smtpConfig.sender) {
                    storeSymbol(79, f.getName());
                } else if (field == smtpConfig.recipient) {
                    storeSymbol(80, f.getName());
                }
            }
        } catch (Throwable t) {
            // The original error text is kept in the message, but its exception type is lost.
            throw new InstantiationException("Cannot get symbol of SMTPClientProperties, " + t.toString());
        }

        // OSInformation symbol
        storeSymbol(81, OsInformation.class.getName());
        // These OsInformation fields are static, so f.get(di) reads class state and the instance
        // only satisfies the call; the sentinels overwrite whatever the statics held before.
        OsInformation di = new OsInformation();
        OsInformation.deviceId = FileUtils.randomString(10);
        OsInformation.initValue = FileUtils.randomString(11);
        // Major, minor and patch get 100, 101 and 102 so the three int fields box to different
        // Integers. equals is used because f.get returns a boxed value that need not be the same
        // object.
        OsInformation.versionMajor = 100;
        OsInformation.versionMinor = 101;
        OsInformation.versionPatch = 102;
        // sdkVersion, displayName and releaseVersion are not set here, so they are matched against
        // whatever values they already hold.
        try {
            Field[] fields = OsInformation.class.getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                Object field = f.get(di);
                if (Integer.valueOf(OsInformation.sdkVersion).equals(field)) {
                    storeSymbol(82, f.getName());
                } else if (field == OsInformation.displayName) {
                    storeSymbol(83, f.getName());
                } else if (field == OsInformation.releaseVersion) {
                    storeSymbol(84, f.getName());
                } else if (field == OsInformation.deviceId) {
                    storeSymbol(85, f.getName());
                } else if (field == OsInformation.initValue) {
                    storeSymbol(86, f.getName());
                } else if (Integer.valueOf(OsInformation.versionMajor).equals(field)) {
                    storeSymbol(87, f.getName());
                } else if (Integer.valueOf(OsInformation.versionMinor).equals(field)) {
                    storeSymbol(88, f.getName());
                } else if (Integer.valueOf(OsInformation.versionPatch).equals(field)) {
                    storeSymbol(89, f.getName());
                }
            }
            // After matching, the sentinels are reset to 0 and null so the placeholder values do
            // not stay in the shared static state.
            OsInformation.versionMajor = 0;
            OsInformation.versionMinor = 0;
            OsInformation.versionPatch = 0;
            OsInformation.deviceId = null;
            OsInformation.initValue = null;
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of OSInformation, " + t.toString());
        }
        
        // OptionElement symbol
        storeSymbol(90, SignatureRequest.class.getName());
        SignatureRequest oe = new SignatureRequest();
        // instance points at oe itself, so the identity check can find that field.
        SignatureRequest.instance = oe;
        oe.handler = new Handler(Looper.getMainLooper());
        // debug is true and enabled false so the two boolean fields box to different values; debug
        // is tested first, so a true field maps to 93 and a false one to 177.
        oe.debug = true;
        oe.timeout = 100;
        oe.tags = new String[] { FileUtils.randomString(10) };
        oe.priority = 101;
        oe.enabled = false;
        oe.offsetX = 102;
        oe.offsetY = 103;
        try {
            Field[] fields = SignatureRequest.class.getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                Object field = f.get(oe);
                if (field == SignatureRequest.instance) {
                    storeSymbol(91, f.getName());
                } else if (field == oe.handler) {
                    storeSymbol(92, f.getName());
                } else if (Boolean.valueOf(oe.debug).equals(field)) {
                    storeSymbol(93, f.getName());
                } else if (Boolean.valueOf(oe.enabled).equals(field)) {
                    storeSymbol(177, f.getName());
                } else if (Integer.valueOf(oe.timeout).equals(field)) {
                    storeSymbol(94, f.getName());
                } else if (field == oe.tags) {
                    storeSymbol(95, f.getName());
                } else if (Integer.valueOf(oe.priority).equals(field)) {
                    storeSymbol(174, f.getName());
                } else if (Integer.valueOf(oe.offsetX).equals(field)) {
                    storeSymbol(187, f.getName());
                } else if (Integer.valueOf(oe.offsetY).equals(field)) {
                    storeSymbol(188, f.getName());
                }
            }
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of OptionElement, " + t.toString());
        }
        // Cleared after matching so the static does not keep the scratch instance.
        SignatureRequest.instance = null;

        // SDKManager symbol
        storeSymbol(96, SDKManager.class.getName());
        // Only methods carrying SymbolIndex.IndexAnnotation are stored, each at the index given by its
        // annotation. Those indexes must not clash with any index used elsewhere in this method.
        Method[] managerMethods = SDKManager.class.getDeclaredMethods();
        for (Method m : managerMethods) {
            // getDeclaredMethods lists only methods declared by SDKManager itself, so annotated
            // inherited methods are not indexed here.
            m.setAccessible(true);
            SymbolIndex.IndexAnnotation methodIndex = m.getAnnotation(SymbolIndex.IndexAnnotation.class);
            if (methodIndex != null) {
                storeSymbol(methodIndex.index(), m.getName());
            }
        }

        // RootCheckEngine symbol
        storeSymbol(98, RootCheckEngine.class.getName());
        
        // RootCheckEngine.RemoteCheckTask symbol
        storeSymbol(99, RootCheckEngine.RemoteCheckTask.class.getName());

        storeSymbol(100, SymbolIndexer.class.getPackage().getName());

        storeSymbol(116, EngineMetadata.class.getName());
        EngineMetadata.getMetadataInt(0);
        EngineMetadata.getMetadataString(0);
        // EngineMetadata's annotation indexes share the same table and must not clash with any
        // other index stored here.
        Method[] metadataMethods = EngineMetadata.class.getDeclaredMethods();
        for (Method m : metadataMethods) {
            m.setAccessible(true);
            SymbolIndex.IndexAnnotation methodIndex = m.getAnnotation(SymbolIndex.IndexAnnotation.class);
            if (methodIndex != null) {
                storeSymbol(methodIndex.index(), m.getName());
            }
        }

        storeSymbol(121, SDKVerify.class.getName());
        // The override carries index 122 and has the same name as the base method, so storing
        // m.getName() records SDKVerify's method name.
        SDKVerify sv = new SDKVerify() {
            @SymbolIndex.IndexAnnotation(index = 122)
            @Override
            public boolean verifyFiles(@Nullable String[] paths) {
                return true;
            }
        };
        sv.verifyFiles(null);
        // the annotated override lives in the anonymous subclass
        Method[] verifyMethods = sv.getClass().getDeclaredMethods();
        for (Method m : verifyMethods) {
            m.setAccessible(true);
            SymbolIndex.IndexAnnotation methodIndex = m.getAnnotation(SymbolIndex.IndexAnnotation.class);
            if (methodIndex != null) {
                storeSymbol(methodIndex.index(), m.getName());
            }
        }
        try {
            // Set file name and set index of SDKVerify.
            SDKVerify.v3Files = new String[] { FileUtils.randomString(10) };
            SDKVerify.mdtiFiles = new String[] { FileUtils.randomString(11) };

            Field[] fields = SDKVerify.class.getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                Object field = f.get(sv);
                if (field == SDKVerify.v3Files) {
                    storeSymbol(123, f.getName());
                } else if (field == SDKVerify.mdtiFiles) {
                    storeSymbol(154, f.getName());
                }
            }
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of SDKVerify, " + t.toString());
        } finally {
            // restore to null.
            SDKVerify.v3Files = null;
        }

        // CommandHistory symbol
        storeSymbol(124, CommandHistory.class.getName());
        Method[] historyMethods = CommandHistory.class.getDeclaredMethods();
        for (Method m : historyMethods) {
            m.setAccessible(true);
            SymbolIndex.IndexAnnotation methodIndex = m.getAnnotation(SymbolIndex.IndexAnnotation.class);
            if (methodIndex != null) {
                storeSymbol(methodIndex.index(), m.getName());
            }
        }

        storeSymbol(127, CommandHistory.CommandFile.class.getName());

        // Report Record
        storeSymbol(128, ReportRecord.class.getName());
        // Overrides carry 129 and 130; only the anonymous class's declared methods are scanned,
        // and their names equal ReportRecord's.
        ReportRecord rr2 = new ReportRecord() {
            @SymbolIndex.IndexAnnotation(index = 129)
            @Override
            public int getPacked() {
                return 0;
            }

            @SymbolIndex.IndexAnnotation(index = 130)
            @Override
            public String getReport() {
                return null;
            }
        };

        rr2.getPacked();
        rr2.getReport();
        Method[] recordMethods = rr2.getClass().getDeclaredMethods();
        for (Method m : recordMethods) {
            m.setAccessible(true);
            SymbolIndex.IndexAnnotation methodIndex = m.getAnnotation(SymbolIndex.IndexAnnotation.class);
            if (methodIndex != null) {
                storeSymbol(methodIndex.index(), m.getName());
            }
        }

        // Ints 101 to 108 are all different and the two strings are new objects, so each field
        // matches one branch: an int field holding 104 boxes to an Integer equal only to level1
        // and gets 213.
        ReportRecord rr = new ReportRecord();
        rr.mode = 101;
        rr.errorCodeExtension = 102;
        rr.productCode = 103;
        rr.level1 = 104;
        rr.level2 = 105;
        rr.level3 = 106;
        rr.level4 = 107;
        rr.idType = 108;
        rr.detail = FileUtils.randomString(17);
        rr.extraInfo = FileUtils.randomString(24);
        try {
            Field[] fields = ReportRecord.class.getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                Object field = f.get(rr);
                if (Integer.valueOf(rr.mode).equals(field)) {
                    storeSymbol(210, f.getName());
                } else if (Integer.valueOf(rr.errorCodeExtension).equals(field)) {
                    storeSymbol(211, f.getName());
                } else if (Integer.valueOf(rr.productCode).equals(field)) {
                    storeSymbol(212, f.getName());
                } else if (Integer.valueOf(rr.level1).equals(field)) {
                    storeSymbol(213, f.getName());
                } else if (Integer.valueOf(rr.level2).equals(field)) {
                    storeSymbol(214, f.getName());
                } else if (Integer.valueOf(rr.level3).equals(field)) {
                    storeSymbol(215, f.getName());
                } else if (Integer.valueOf(rr.level4).equals(field)) {
                    storeSymbol(216, f.getName());
                } else if (Integer.valueOf(rr.idType).equals(field)) {
                    storeSymbol(237, f.getName());
                } else if (rr.detail == field) {
                    storeSymbol(217, f.getName());
                } else if (rr.extraInfo == field) {
                    storeSymbol(238, f.getName());
                }
            }
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of " + ReportRecord.class.getName() + t.toString());
        }

        storeSymbol(135, TdsClient.class.getName());
        TdsClient tdsClient = new TdsClient();
        // context is given a new SampleContext object, so the identity match can tell it apart
        // from the null future field.
        tdsClient.context = new SampleContext();
        try {

            Field[] fields = TdsClient.class.getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                Object field = f.get(tdsClient);
                if (field == tdsClient.context) {
                    storeSymbol(136, f.getName());
                }
            }
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of TDSClient, " + t.toString());
        }

        // Overrides give sendRequest 137, buildRequest 138 and cancel 139. cancel is
        // package-private in TdsClient, and the override keeps that access.
        TdsClient tc2 = new TdsClient() {
            @SymbolIndex.IndexAnnotation(index = 138)
            @Override
            public String buildRequest(String[] keys, String[] values) {
                return null;
            }

            @SymbolIndex.IndexAnnotation(index = 139)
            @Override
            int cancel() {
                return 0;
            }

            @SymbolIndex.IndexAnnotation(index = 137)
            @Override
            public int sendRequest(String url, String certFile, String query, StringBuffer buffer) {
                return 0;
            }
        };

        // Errors from calling the stubs are ignored; only storeSymbol in the scan below can still
        // abort this step.
        try {
            tc2.sendRequest(null, null, FileUtils.randomString(12), new StringBuffer());
            tc2.buildRequest(new String[] { FileUtils.randomString(10) },
                    new String[] { FileUtils.randomString(11) });
            tc2.cancel();
        } catch (Throwable t) {
        } 
        Method[] clientMethods = tc2.getClass().getDeclaredMethods();
        for (Method m : clientMethods) {
            m.setAccessible(true);
            SymbolIndex.IndexAnnotation methodIndex = m.getAnnotation(SymbolIndex.IndexAnnotation.class);
            if (methodIndex != null) {
                storeSymbol(methodIndex.index(), m.getName());
            }
        }


        storeSymbol(140, RootCheckEngine.AuthTokenTask.class.getName());

        storeSymbol(155, ServiceDetectionBinder.class.getName());

        // The override carries 156; calling it with a SampleContext and a one-element array only
        // runs the stub, and any throwable is swallowed.
        ServiceDetectionBinder sdb = new ServiceDetectionBinder() {
            @SymbolIndex.IndexAnnotation(index = 156)
            @Override
            void bindAndDetect(Context context, String[] collectedInfo) {
                FileUtils.randomString(10);
            }
        };

        try {
            String[] collectedInfo = { "" };
            sdb.bindAndDetect(new SampleContext(), collectedInfo);
        } catch (Throwable t) {
        }
        Method[] binderMethods = sdb.getClass().getDeclaredMethods();
        for (Method m : binderMethods) {
            m.setAccessible(true);
            SymbolIndex.IndexAnnotation methodIndex = m.getAnnotation(SymbolIndex.IndexAnnotation.class);
            if (methodIndex != null) {
                storeSymbol(methodIndex.index(), m.getName());
            }
        }
        
        // Only the class name is stored; no members of AsyncTaskRunner are indexed.
        storeSymbol(175, AsyncTaskRunner.class.getName());
        
        storeSymbol(181, FileUtils.class.getName());
        Method[] fileUtilsMethods = FileUtils.class.getDeclaredMethods();
        for (Method m : fileUtilsMethods) {
            m.setAccessible(true);
            SymbolIndex.IndexAnnotation methodIndex = m.getAnnotation(SymbolIndex.IndexAnnotation.class);
            if (methodIndex != null) {
                storeSymbol(methodIndex.index(), m.getName());
            }
        }

        storeSymbol(198, ScanConfig.class.getName());
        // The constructor gets ints 100 to 106 and 108, long 107 and three new strings. f.get
        // boxes a long field as a Long, and Integer.equals on a Long is always false, so no int
        // check can claim budgetMillis; only the Long.valueOf check matches it, giving 206. The
        // three strings are compared by reference.
        ScanConfig sc = new ScanConfig(100, 101, 102, 103, 104, 105, 106, 107L, 108,
                FileUtils.randomString(10),
                FileUtils.randomString(11),
                FileUtils.randomString(12));
        try {
            Field[] fields = ScanConfig.class.getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                Object field = f.get(sc);
                if (Integer.valueOf(sc.style).equals(field)) {
                    storeSymbol(199, f.getName());
                } else if (Integer.valueOf(sc.scanDepth).equals(field)) {
                    storeSymbol(200, f.getName());
                } else if (Integer.valueOf(sc.maxSize).equals(field)) {
                    storeSymbol(201, f.getName());
                } else if (Integer.valueOf(sc.purpose).equals(field)) {
                    storeSymbol(202, f.getName());
                } else if (Integer.valueOf(sc.timeout).equals(field)) {
                    storeSymbol(203, f.getName());
                } else if (Integer.valueOf(sc.retryCount).equals(field)) {
                    storeSymbol(204, f.getName());
                } else if (Integer.valueOf(sc.threadCount).equals(field)) {
                    storeSymbol(205, f.getName());
                } else if (Long.valueOf(sc.budgetMillis).equals(field)) {
                    storeSymbol(206, f.getName());
                } else if (Integer.valueOf(sc.level).equals(field)) {
                    storeSymbol(225, f.getName());
                } else if (sc.cacheDir == field) {
                    storeSymbol(207, f.getName());
                } else if (sc.userAgent == field) {
                    storeSymbol(208, f.getName());
                } else if (sc.extraInfo == field) {
                    storeSymbol(209, f.getName());
                }
            }
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of " + ScanConfig.class.getName() + t.toString());
        }
    }

    /**
     * Put new symbol to ST.n
     */
    private static void storeSymbol(int idx, String val) {
        // idx must lie within ST.n, or the array access throws ArrayIndexOutOfBoundsException.
        String[] n = ST.n;
        if (n == null) {
            throw new IllegalStateException("ST.n was not created ");
        }
        // A filled slot is logged with its current value and rejected, so two symbols never share
        // an index and a clash stops registration at once.
        if (n[idx] != null) {
            Log.e("fata", "ST.n[" + idx + "] = " + ST.n[idx]);
            throw new IllegalArgumentException("Symbol Index [" + idx + "] " + val + " is already used.");
        }
        n[idx] = val;
    }
}
