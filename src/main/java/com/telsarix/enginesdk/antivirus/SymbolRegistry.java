/*
 * Fills the shared name table ST.n with the runtime names of classes, fields and methods, each at
 * a fixed integer index. For each data class it creates an instance, sets its fields to distinct
 * sentinel values, reads every declared field back by reflection, and records the name of the
 * field whose value matches each sentinel. For the builder and the storage class it uses anonymous
 * subclasses and reads each override's IndexAnnotation instead. registerSymbols needs ST.n to
 * exist first, and a second run throws because index 0 is already taken.
 */
package com.telsarix.enginesdk.antivirus;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.telsarix.enginesdk.SampleContext;
import com.telsarix.enginesdk.SymbolIndex;
import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.ST;
import com.telsarix.enginesdk.mdti.ThreatEntryList;

import storage.FdConsumer;
import storage.StorageAccessManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SymbolRegistry {
    /**
     * Each block keeps the same order: register the class name, fill an instance, then scan its
     * declared fields. Sentinels must differ within one class. If two int fields both held 100,
     * both would match the same branch, and the second registerSymbol call for that index would
     * throw.
     */
    public static void registerSymbols() throws InstantiationException {
        // getName gives the fully qualified name including the package, not the simple name.
        registerSymbol(0, CloudScanRequest.class.getName());
        // Every field below gets a value unique among fields of the same boxed type, so each
        // comparison can match only one field.
        CloudScanRequest cloudScanRequest = new CloudScanRequest();
        cloudScanRequest.context = new SampleContext();
        cloudScanRequest.cloudScanType = 100;
        cloudScanRequest.rScan = true;
        cloudScanRequest.scanScope = 101;
        // The handler is used only as an object sentinel matched by identity.
        cloudScanRequest.handler = new Handler(Looper.getMainLooper());
        cloudScanRequest.cloudExtraOn = false;
        cloudScanRequest.scanExtraLevel = 102;
        cloudScanRequest.scanMode = 103;
        cloudScanRequest.extraOffset = 104;
        cloudScanRequest.extraLimit = 105;
        cloudScanRequest.blindPurpose = 106;
        // Reference sentinels are compared with ==, so the random string only has to be a distinct
        // object; its content is never compared.
        cloudScanRequest.originalRequestor = FileUtils.randomString(10);
        cloudScanRequest.extraFlags = 107;
        cloudScanRequest.rescanCloud = 108;
        try {
            // getDeclaredFields covers only fields declared on this class, not inherited ones. A
            // field whose value matches no sentinel is skipped without error.
            Field[] scanElementFields = CloudScanRequest.class.getDeclaredFields();
            for (Field field : scanElementFields) {
                field.setAccessible(true); //this can be private field
                // Primitive fields come back boxed. For example, the int set to 100 is returned as
                // Integer 100, which Integer.valueOf(100).equals accepts.
                Object value = field.get(cloudScanRequest);
                if (value == cloudScanRequest.context) { //SampleContext sampleContext
                    registerSymbol(1, field.getName());
                } else if (Integer.valueOf(cloudScanRequest.cloudScanType).equals(value)) { //int packageId
                    registerSymbol(2, field.getName());
                } else if (Boolean.valueOf(cloudScanRequest.rScan).equals(value)) { //boolean serviceFlag
                    registerSymbol(3, field.getName());
                } else if (Integer.valueOf(cloudScanRequest.scanScope).equals(value)) { //int networkEngineOptions
                    registerSymbol(4, field.getName());
                } else if (value == cloudScanRequest.handler) { //Handler handler
                    registerSymbol(5, field.getName());
                } else if (Boolean.valueOf(cloudScanRequest.cloudExtraOn).equals(value)) { //boolean isEncryption
                    registerSymbol(6, field.getName());
                } else if (Integer.valueOf(cloudScanRequest.scanExtraLevel).equals(value)) { //int customerAPKId
                    registerSymbol(148, field.getName());
                } else if (Integer.valueOf(cloudScanRequest.scanMode).equals(value)) { //int kfFileExist
                    registerSymbol(178, field.getName());
                } else if (Integer.valueOf(cloudScanRequest.extraOffset).equals(value)) { //int servicePlatform
                    registerSymbol(183, field.getName());
                } else if (Integer.valueOf(cloudScanRequest.extraLimit).equals(value)) { //int serviceNumber
                    registerSymbol(184, field.getName());
                } else if (Integer.valueOf(cloudScanRequest.blindPurpose).equals(value)) { //int phoneModel
                    registerSymbol(228, field.getName());
                } else if (value == cloudScanRequest.originalRequestor) { //String phoneNumber
                    registerSymbol(189, field.getName());
                } else if (Integer.valueOf(cloudScanRequest.extraFlags).equals(value)) { //int mediaId
                    registerSymbol(197, field.getName());
                } else if (Integer.valueOf(cloudScanRequest.rescanCloud).equals(value)) { //int configurationFlag
                    registerSymbol(223, field.getName());
                }
            }
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of ScanElement, " + t.toString());
        }

        registerSymbol(7, ListScanElement.class.getName());
        // The same probe is repeated for ListScanElement, with its own sentinels starting again at
        // 100. Sentinels only need to be unique within one class.
        ListScanElement listScanElement = new ListScanElement();
        listScanElement.applicationScope = 100;
        listScanElement.targetPath = FileUtils.randomString(10);
        // FdDetachCallback does not override equals, so the tracker.equals test below matches by
        // identity, just like ==.
        listScanElement.tracker = new FdDetachCallback();
        // Arrays inherit equals from Object, so this fresh empty array matches only the field that
        // holds this exact instance.
        listScanElement.targetUris = new Uri[] {};
        listScanElement.scanOptions = new StorageAccessManager();
        listScanElement.scanModeOption = 101;
        listScanElement.scanMal = 102;
        listScanElement.downDirScan = 103;
        listScanElement.mdtiServiceNumber = 104;
        try {
            // Field order from getDeclaredFields is not guaranteed, which is why matching goes by
            // value rather than by position.
            Field[] scanElementFields = ListScanElement.class.getDeclaredFields();
            for (Field field : scanElementFields) {
                field.setAccessible(true); //this can be private field
                Object value = field.get(listScanElement);
                // Here the int test comes before the reference tests. Since an Integer never
                // equals a String, array or callback, this order does not change which field
                // matches.
                if (Integer.valueOf(listScanElement.applicationScope).equals(value)) { //int applicationScope
                    registerSymbol(8, field.getName());
                } else if (value == listScanElement.targetPath) { //String targetPath
                    registerSymbol(9, field.getName());
                } else if (listScanElement.tracker.equals(value)) { //FdDetachCallback fdConsumer
                    registerSymbol(150, field.getName());
                } else if (listScanElement.targetUris.equals(value)) { //Uri[] targetUris
                    registerSymbol(151, field.getName());
                } else if (listScanElement.scanOptions.equals(value)) { //StorageAccessManager
                    registerSymbol(147, field.getName());
                } else if (Integer.valueOf(listScanElement.scanModeOption).equals(value)) { //int scanFlags
                    registerSymbol(160, field.getName());
                } else if (Integer.valueOf(listScanElement.scanMal).equals(value)) { //int scanMalware
                    registerSymbol(161, field.getName());
                } else if (Integer.valueOf(listScanElement.downDirScan).equals(value)) { //int downDirScan
                    registerSymbol(190, field.getName());
                } else if (Integer.valueOf(listScanElement.mdtiServiceNumber).equals(value)) { //int mdtiServiceNumber
                    registerSymbol(229, field.getName());
                }
            }
        } catch (Throwable t) {
            // The message names the class being probed, so a failure shows which block stopped
            // registration. Any indices written before the failure stay in ST.n.
            throw new InstantiationException("Cannot get symbol of ListScanElement, " + t.toString());
        }
        registerSymbol(10, ScanTarget.class.getName());
        // ScanTarget is probed with two distinct strings, one boolean and one int.
        ScanTarget singleScanElement = new ScanTarget();
        singleScanElement.path = FileUtils.randomString(10);
        // A separate randomString call gives an object distinct from path, which the == checks
        // below need.
        singleScanElement.packageName = FileUtils.randomString(11);
        singleScanElement.installed = false;
        // The value 1 rather than 0 keeps fd apart from any int field left at its default of 0.
        singleScanElement.fd = 1;
        try {
            Field[] scanElementFields = ScanTarget.class.getDeclaredFields();
            // Indices 11, 12, 13 and 153 go to whichever declared fields hold the matching
            // sentinels.
            for (Field field : scanElementFields) {
                field.setAccessible(true); //this can be private field
                Object value = field.get(singleScanElement);
                if (value == singleScanElement.path) { //String path
                    registerSymbol(11, field.getName());
                } else if (value == singleScanElement.packageName) { //String packageName
                    registerSymbol(12, field.getName());
                } else if (Boolean.valueOf(singleScanElement.installed).equals(value)) { //boolean needCache
                    registerSymbol(13, field.getName());
                } else if (Integer.valueOf(singleScanElement.fd).equals(value)) { //int fileDesc
                    registerSymbol(153, field.getName());
                }
            }
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of SingleScanElement, " + t.toString());
        }
        registerSymbol(14, ListScanResult.class.getName());
        // Separate ArrayList instances for detections and threatApps matter because both list
        // checks use ==.
        ArrayList<ScanDetection> malwares = new ArrayList<>();
        malwares.add(new ScanDetection());
        ListScanResult listScanResult = new ListScanResult();
        listScanResult.detections = malwares;
        listScanResult.totalCount = 100;
        listScanResult.completedCount = 101;
        listScanResult.detectedCount = 102;
        listScanResult.detectCount = 103;
        listScanResult.reportCount = 104;
        ArrayList<com.telsarix.enginesdk.mdti.ThreatAppInfo> threatApps = new ArrayList<>();
        threatApps.add(new com.telsarix.enginesdk.mdti.ThreatAppInfo());
        listScanResult.threatApps = threatApps;
        try {
            // The counters use sentinels 100 to 104, so each int field maps to exactly one of
            // indices 15, 16, 17, 162 and 163.
            Field[] scanResultFields = ListScanResult.class.getDeclaredFields();
            for (Field field : scanResultFields) {
                field.setAccessible(true); //this can be private field
                Object value = field.get(listScanResult);
                if (value == listScanResult.detections) { //List<ScanDetection> detections
                    registerSymbol(18, field.getName());
                } else if (Integer.valueOf(listScanResult.totalCount).equals(value)) { //int totalCount
                    registerSymbol(15, field.getName());
                } else if (Integer.valueOf(listScanResult.completedCount).equals(value)) { //int completedCount
                    registerSymbol(16, field.getName());
                } else if (Integer.valueOf(listScanResult.detectedCount).equals(value)) { //int detectedCount
                    registerSymbol(17, field.getName());
                } else if (Integer.valueOf(listScanResult.detectCount).equals(value)) { //int detectCount
                    registerSymbol(162, field.getName());
                } else if (Integer.valueOf(listScanResult.reportCount).equals(value)) { //int reportCount
                    registerSymbol(163, field.getName());
                } else if (value == listScanResult.threatApps) { //List<ThreatAppInfo> threatApps
                    registerSymbol(164, field.getName());
                }
            }
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of ListScanResult, " + t.toString());
        }
        registerSymbol(19, ScanDetection.class.getName());
        // The ScanDetection probe mixes int, long and String sentinels, each matched by its own
        // type rule.
        ScanDetection malwareInfo = new ScanDetection();
        malwareInfo.signatureId = 100;
        malwareInfo.signatureName = FileUtils.randomString(10);
        // The Long sentinel 101L can never match an int field, because Long.equals rejects Integer
        // 101.
        malwareInfo.signatureNameId = 101L;
        malwareInfo.malwareType = 102;
        malwareInfo.fileType = 103;
        malwareInfo.detectScope = 104;
        malwareInfo.filePath = FileUtils.randomString(11);
        malwareInfo.pkgName = FileUtils.randomString(12);
        malwareInfo.detectDepth = 105;
        malwareInfo.detectScanner = 106;
        try {
            // Each of the ten sentinels maps to one index from 20 to 29.
            Field[] malwareInfoFields = ScanDetection.class.getDeclaredFields();
            for (Field field : malwareInfoFields) {
                field.setAccessible(true); //this can be private field
                Object value = field.get(malwareInfo);
                if (Integer.valueOf(malwareInfo.signatureId).equals(value)) { //int signatureId
                    registerSymbol(20, field.getName());
                } else if (value == malwareInfo.signatureName) { //String signatureName
                    registerSymbol(21, field.getName());
                } else if (Long.valueOf(malwareInfo.signatureNameId).equals(value)) { //long signatureNameId
                    registerSymbol(22, field.getName());
                } else if (Integer.valueOf(malwareInfo.malwareType).equals(value)) { //int malwareType
                    registerSymbol(23, field.getName());
                } else if (Integer.valueOf(malwareInfo.fileType).equals(value)) { //int fileType
                    registerSymbol(24, field.getName());
                } else if (Integer.valueOf(malwareInfo.detectScope).equals(value)) { //int detectScope
                    registerSymbol(25, field.getName());
                } else if (value == malwareInfo.filePath) { //String filePath
                    registerSymbol(26, field.getName());
                } else if (value == malwareInfo.pkgName) { //String packageName
                    registerSymbol(27, field.getName());
                } else if (Integer.valueOf(malwareInfo.detectDepth).equals(value)) { //int detectDepth
                    registerSymbol(28, field.getName());
                } else if (Integer.valueOf(malwareInfo.detectScanner).equals(value)) { //int detectedScanner
                    registerSymbol(29, field.getName());
                }
            }
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of MalwareInfo, " + t.toString());
        }

        registerSymbol(30, ScanResult.class.getName());
        registerSymbol(31, ScanResult.ScanResultBuilder.class.getName());
        // This anonymous subclass overrides every builder method with a no-op carrying an
        // IndexAnnotation, so here the index comes from the annotation rather than from a sentinel
        // value.
        ScanResult.ScanResultBuilder scanResultBuilder = new ScanResult.ScanResultBuilder() {

            @Override
            @SymbolIndex.IndexAnnotation(index = 32)
            public ScanResult.ScanResultBuilder setPath(String path) {
                return this;
            }

            @Override
            @SymbolIndex.IndexAnnotation(index = 33)
            public ScanResult.ScanResultBuilder setDepth(int depth) {
                return this;
            }

            @Override
            @SymbolIndex.IndexAnnotation(index = 34)
            public ScanResult.ScanResultBuilder setFileType(int fileType) {
                return this;
            }

            @Override
            @SymbolIndex.IndexAnnotation(index = 35)
            public ScanResult.ScanResultBuilder setScanResult(int result) {
                return this;
            }

            @Override
            @SymbolIndex.IndexAnnotation(index = 36)
            public ScanResult.ScanResultBuilder setTaskResult(int result) {
                return this;
            }

            @Override
            @SymbolIndex.IndexAnnotation(index = 37)
            public ScanResult build() {
                // Returning null is enough, because the chain below discards the result.
                return null;
            }

        };
        // Calls each override once. Each returns this, and build returns null, so no ScanResult is
        // created.
        scanResultBuilder
                .setPath(FileUtils.randomString(10))
                .setFileType(100)
                .setScanResult(101)
                .setDepth(102)
                .setTaskResult(103)
                .build();

        // the annotated overrides are declared on the anonymous subclass
        Method[] scanResultbuilderMethod = scanResultBuilder.getClass().getDeclaredMethods();
        // Methods without the annotation are skipped. This loop is outside any try, so a duplicate
        // index propagates directly as IllegalArgumentException.
        for (Method method : scanResultbuilderMethod) {
            method.setAccessible(true);
            SymbolIndex.IndexAnnotation indexAnnotation = method.getAnnotation(SymbolIndex.IndexAnnotation.class);
            if (indexAnnotation != null) {
                // The method name is read from the subclass's override, which has the same name as
                // the builder method it overrides.
                registerSymbol(indexAnnotation.index(), method.getName());
            }
        }

        registerSymbol(38, SendingFileProperties.class.getName());
        // Only path and fileType get sentinels; any other declared field keeps its default and
        // matches neither branch.
        SendingFileProperties sendingFileProperties = new SendingFileProperties();
        sendingFileProperties.path = FileUtils.randomString(10);
        sendingFileProperties.fileType = 100;

        try {
            Field[] scanElementFields = SendingFileProperties.class.getDeclaredFields();
            for (Field field : scanElementFields) {
                field.setAccessible(true); //this can be private field
                Object value = field.get(sendingFileProperties);
                if (value == sendingFileProperties.path) { //String path
                    registerSymbol(39, field.getName());
                } else if (Integer.valueOf(sendingFileProperties.fileType).equals(value)) { //int fileType
                    registerSymbol(40, field.getName());
                }
            }
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of SendingFileProperties, " + t.toString());
        }

        registerSymbol(142, StorageAccessManager.class.getName());
        // The same annotation scheme is used for StorageAccessManager: each override is a stub
        // whose IndexAnnotation supplies one of indices 143 to 146.
        StorageAccessManager storageAccessManager = new StorageAccessManager() {
            @Override
            @SymbolIndex.IndexAnnotation(index = 143)
            public int traverse(@NonNull Uri uri, @NonNull FdConsumer callback) {
                return 0;
            }

            @Override
            @SymbolIndex.IndexAnnotation(index = 144)
            public void stopTraverse() {

            }

            @Override
            @SymbolIndex.IndexAnnotation(index = 145)
            public void startTraverse() {

            }

            @Override
            @SymbolIndex.IndexAnnotation(index = 146)
            public long getFilesCount(Uri targetUri) {
                return 0;
            }
        };
        // The override ignores both arguments and returns 0, so the parsed path and the inline
        // consumer have no effect.
        storageAccessManager.traverse(Uri.parse("/sdcard"), new FdConsumer() {
            @Override
            public int consume(int status, Object message) {
                return 0;
            }
        });
        // Passing null is accepted because this override never reads targetUri.
        storageAccessManager.getFilesCount(null);
        storageAccessManager.startTraverse();
        storageAccessManager.stopTraverse();
        // The method array variable is reused for the storage subclass's declared methods, which
        // register indices 143 to 146 from their annotations.
        scanResultbuilderMethod = storageAccessManager.getClass().getDeclaredMethods();
        for (Method method : scanResultbuilderMethod) {
            method.setAccessible(true);
            SymbolIndex.IndexAnnotation indexAnnotation = method.getAnnotation(SymbolIndex.IndexAnnotation.class);
            if (indexAnnotation != null) {
                registerSymbol(indexAnnotation.index(), method.getName());
            }
        }

        // These two types are registered by class name only; neither has fields or methods probed
        // here.
        registerSymbol(149, FdDetachCallback.class.getName());

        registerSymbol(152, FdConsumer.class.getName());

        registerSymbol(157, ThreatEntryList.class.getName());
        // Calls addEntry and then clearEntries on ThreatEntryList with a Long id and a random name
        // before its methods are read.
        ThreatEntryList.addEntry(1L, FileUtils.randomString(10));
        ThreatEntryList.clearEntries();
        // Unlike the builder and storage blocks, the annotations are read from ThreatEntryList's
        // own declared methods, not from a subclass.
        Method[] threatEntryListMethods = ThreatEntryList.class.getDeclaredMethods();
        for (Method method : threatEntryListMethods) {
            method.setAccessible(true);
            SymbolIndex.IndexAnnotation indexAnnotation = method.getAnnotation(SymbolIndex.IndexAnnotation.class);
            if (indexAnnotation != null) {
                registerSymbol(indexAnnotation.index(), method.getName());
            }
        }
        registerSymbol(165, com.telsarix.enginesdk.mdti.ThreatAppInfo.class.getName());
        // ThreatAppInfo has the most fields. Its sentinels use Integer 100 to 105, Long 104 to
        // 109, one int[] and several strings of different lengths.
        com.telsarix.enginesdk.mdti.ThreatAppInfo threatAppInfo = new com.telsarix.enginesdk.mdti.ThreatAppInfo();
        threatAppInfo.packageName = FileUtils.randomString(5);
        threatAppInfo.category = 100;
        threatAppInfo.versionCode = 101;
        threatAppInfo.label = FileUtils.randomString(6);
        threatAppInfo.severity = 102;
        // The int[] holding 103 is matched by ==, so it never collides with appType's Integer 103.
        threatAppInfo.permissions = new int[]{103};
        threatAppInfo.appType = 103;
        threatAppInfo.apkPath = FileUtils.randomString(7);
        // Long 104 does not clash with any int field, because Long.equals only accepts a Long.
        threatAppInfo.ruleId = 104L;
        threatAppInfo.detectType = 105;
        threatAppInfo.certSha256 = FileUtils.randomString(8);
        threatAppInfo.certSha1 = FileUtils.randomString(9);
        threatAppInfo.firstInstallTime = 106L;
        threatAppInfo.lastUpdateTime = 107L;
        threatAppInfo.installer = FileUtils.randomString(10);
        threatAppInfo.certHash = 108L;
        threatAppInfo.digest = 109L;

        try {
            Field[] scanElementFields = com.telsarix.enginesdk.mdti.ThreatAppInfo.class.getDeclaredFields();
            for (Field field : scanElementFields) {
                field.setAccessible(true); //this can be private field
                Object value = field.get(threatAppInfo);
                if (value == threatAppInfo.packageName) { //String packageName
                    registerSymbol(166, field.getName());
                } else if (Integer.valueOf(threatAppInfo.category).equals(value)) { //int patternId
                    registerSymbol(167, field.getName());
                } else if (Integer.valueOf(threatAppInfo.versionCode).equals(value)) { //int signatureNameId
                    registerSymbol(168, field.getName());
                } else if (value == threatAppInfo.label) { //String malwareName
                    registerSymbol(169, field.getName());
                } else if (Integer.valueOf(threatAppInfo.severity).equals(value)) { //int malwareNameId
                    registerSymbol(170, field.getName());
                } else if (value == threatAppInfo.permissions) { //int[] severityRank
                    registerSymbol(171, field.getName());
                } else if (Integer.valueOf(threatAppInfo.appType).equals(value)) { //int malwareType
                    registerSymbol(172, field.getName());
                } else if (value == threatAppInfo.apkPath) { //String filePath
                    registerSymbol(173, field.getName());
                } else if (Long.valueOf(threatAppInfo.ruleId).equals(value)) { //long fileSize
                    registerSymbol(179, field.getName());
                } else if (Long.valueOf(threatAppInfo.digest).equals(value)) { //long directoryCount
                    registerSymbol(239, field.getName());
                } else if (Integer.valueOf(threatAppInfo.detectType).equals(value)) { //int detectMethod
                    registerSymbol(180, field.getName());
                } else if (value == threatAppInfo.certSha256) { //String virusScanEngineSignature
                    registerSymbol(191, field.getName());
                } else if (value == threatAppInfo.certSha1) { //String serialNumber
                    registerSymbol(192, field.getName());
                } else if (Long.valueOf(threatAppInfo.firstInstallTime).equals(value)) { //long appInstallTime
                    registerSymbol(221, field.getName());
                } else if (Long.valueOf(threatAppInfo.lastUpdateTime).equals(value)) { //long appUpdateTime
                    registerSymbol(222, field.getName());
                } else if (value == threatAppInfo.installer) { //String objectInfo
                    registerSymbol(224, field.getName());
                } else if (Long.valueOf(threatAppInfo.certHash).equals(value)) { //long fileCount
                    registerSymbol(230, field.getName());
                }
            }
        } catch (Throwable t) {
            // The loops for this class are inside try, so a duplicate index here is wrapped the
            // same way as in the earlier blocks.
            throw new InstantiationException("Cannot get symbol of ThreatAppInfo, " + t.toString());
        }
    }

    /**
     * Writes symbol into ST.n at index and keeps each slot write-once: a non-null slot throws, so
     * registering index 0 twice fails on the second call. An index outside the array throws
     * ArrayIndexOutOfBoundsException, so ST.n must have at least 240 slots for the largest index
     * used here, 239.
     */
    private static void registerSymbol(int index, String symbol) {
        String[] names = ST.n;
        if (names != null) {
            // A null slot means the index is still free.
            if (names[index] != null) {
                throw new IllegalArgumentException("Symbol Index ["+ index + "] " + symbol + " is already used.");
            }
            names[index] = symbol;
        } else {
            // Without an allocated table no index can be stored, so registration stops at the
            // first call.
            throw new IllegalStateException("ST.n was not created ");
        }
    }
}
