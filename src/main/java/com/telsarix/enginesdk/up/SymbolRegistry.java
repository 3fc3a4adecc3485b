/*
 * Fills the shared symbol table ST.n with the runtime names of several updater classes, their
 * fields and the getters of UpdateRequest, each stored under a fixed index. For each class it
 * first registers the class name, then builds an instance and sets chosen fields to distinctive
 * marker values. It then scans the declared fields reflectively and registers the name of
 * whichever field holds each marker. Getter names come instead from IndexAnnotation on an
 * anonymous UpdateRequest subclass. ST.n must already be allocated and every index used here must
 * still be empty.
 */
package com.telsarix.enginesdk.up;

import com.telsarix.enginesdk.SampleContext;
import com.telsarix.enginesdk.SymbolIndex.IndexAnnotation;
import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.ST;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Programmatic symbol table registration for the updater classes.
 * Each class, field and method name is stored in {@link ST} under a fixed index.
 */
public class SymbolRegistry {

    /**
     * Fills ST.n with class, field and method names keyed by index, so each index can be
     * resolved to the current member name. Every index may be registered only once, so a second
     * call throws IllegalArgumentException from registerSymbol. Any failure while reading fields
     * is rethrown as InstantiationException naming the section that failed.
     */
    public static void registerSymbols() throws InstantiationException {
        // ── AuthElement → Requestor ──
        registerSymbol(106, Requestor.class.getName());

        // The instance exists only to carry the markers, and fields are matched by what they
        // contain, so this works whatever the fields are called.
        Requestor requestor = new Requestor();

        // Distinct marker values so each field can be recognized by its value
        requestor.licenseNum = FileUtils.randomString(10);
        requestor.profileDirPath = FileUtils.randomString(10);
        requestor.abi = FileUtils.randomString(10);
        requestor.countryCode = 104;
        requestor.timeOutValue = 105L;

        try {
            for (Field field : Requestor.class.getDeclaredFields()) {
                field.setAccessible(true);
                // field.get boxes primitive fields, so int fields come back as Integer and long
                // fields as Long, while a reference field comes back as the very object stored in
                // it, which the identity tests below rely on.
                Object value = field.get(requestor);

                // Strings are compared by identity, so a field matches only if it holds the exact
                // object assigned above, not merely an equal text.
                if (value == requestor.licenseNum) {
                    registerSymbol(107, field.getName());
                } else if (value == requestor.profileDirPath) {
                    registerSymbol(108, field.getName());
                } else if (value == requestor.abi) {
                    registerSymbol(111, field.getName());
                } else if (Integer.valueOf(requestor.countryCode).equals(value)) {
                    registerSymbol(110, field.getName());
                } else if (Long.valueOf(requestor.timeOutValue).equals(value)) {
                    registerSymbol(109, field.getName());
                }
            }
        } catch (Throwable e) {
            // The wrap covers reflective access errors and also the IllegalArgumentException a
            // duplicate index raises inside the loop; the class-name registration above sits
            // outside the try and propagates unwrapped.
            throw new InstantiationException("Cannot get symbol of AuthElement, " + e.toString());
        }

        // ── AuthResult → LicenseInfo ──
        registerSymbol(112, LicenseInfo.class.getName());

        // Each int field gets its own marker from 100 to 110, so no two of them can satisfy the
        // same branch, and the two strings are told apart by identity.
        LicenseInfo licenseInfo = new LicenseInfo();
        licenseInfo.code = 100;
        licenseInfo.fallbackValue = 101;
        licenseInfo.name = FileUtils.randomString(10);
        licenseInfo.state = 102;
        licenseInfo.active = false;
        licenseInfo.level = 103;
        licenseInfo.limit = 104;
        licenseInfo.type = 105;
        licenseInfo.quota = 106;
        licenseInfo.usedCount = 107;
        licenseInfo.totalCount = 108;
        licenseInfo.remainingCount = 109;
        licenseInfo.graceDays = 110;
        licenseInfo.expiryDate = FileUtils.randomString(8);

        try {
            for (Field field : LicenseInfo.class.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(licenseInfo);

                if (Integer.valueOf(licenseInfo.code).equals(value)) {
                    // The else-if chain registers at most one index per field; if a second field
                    // ever matched the same marker, registerSymbol would find the index filled and
                    // the exception would surface as the InstantiationException below.
                    registerSymbol(113, field.getName());
                } else if (Integer.valueOf(licenseInfo.fallbackValue).equals(value)) {
                    registerSymbol(114, field.getName());
                } else if (value == licenseInfo.name) {
                    registerSymbol(115, field.getName());
                } else if (Integer.valueOf(licenseInfo.state).equals(value)) {
                    registerSymbol(134, field.getName());
                } else if (Boolean.valueOf(licenseInfo.active).equals(value)) {
                    registerSymbol(186, field.getName());
                } else if (Integer.valueOf(licenseInfo.level).equals(value)) {
                    registerSymbol(226, field.getName());
                } else if (Integer.valueOf(licenseInfo.limit).equals(value)) {
                    registerSymbol(227, field.getName());
                } else if (Integer.valueOf(licenseInfo.type).equals(value)) {
                    registerSymbol(231, field.getName());
                } else if (Integer.valueOf(licenseInfo.quota).equals(value)) {
                    registerSymbol(232, field.getName());
                } else if (Integer.valueOf(licenseInfo.usedCount).equals(value)) {
                    registerSymbol(233, field.getName());
                } else if (Integer.valueOf(licenseInfo.totalCount).equals(value)) {
                    registerSymbol(234, field.getName());
                } else if (Integer.valueOf(licenseInfo.remainingCount).equals(value)) {
                    registerSymbol(235, field.getName());
                } else if (Integer.valueOf(licenseInfo.graceDays).equals(value)) {
                    registerSymbol(236, field.getName());
                } else if (value == licenseInfo.expiryDate) {
                    registerSymbol(243, field.getName());
                }
            }
        } catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of AuthResult, " + e.toString());
        }

        // ── UpdateElement → UpdateRequest ──
        registerSymbol(53, UpdateRequest.class.getName());

        // An anonymous subclass is used so that its overriding methods can carry IndexAnnotation;
        // the annotations live on these overrides, so the method scan below reads them from this
        // subclass rather than from UpdateRequest.
        UpdateRequest updateReq = new UpdateRequest() {
            @Override
            @IndexAnnotation(index = 57)
            public String getClientId() {
                return null;
            }

            @Override
            @IndexAnnotation(index = 58)
            public int getSerialEnc() {
                return 0;
            }

            @Override
            @IndexAnnotation(index = 56)
            public String getAbi() {
                return null;
            }

            @Override
            @IndexAnnotation(index = 55)
            public int getCountryCode() {
                return 0;
            }

            @Override
            @IndexAnnotation(index = 105)
            public boolean isStableOpt() {
                return false;
            }

            @Override
            @IndexAnnotation(index = 119)
            public boolean isIltOn() {
                return false;
            }

            @Override
            @IndexAnnotation(index = 120)
            public boolean isEarlyAdopter() {
                return false;
            }

            @Override
            @IndexAnnotation(index = 131)
            public int getSelectServer() {
                return 1;
            }

            @Override
            @IndexAnnotation(index = 132)
            public String getUpdateServerUrl() {
                return null;
            }

            @Override
            @IndexAnnotation(index = 193)
            public boolean isIhltOn() {
                return false;
            }

            @Override
            @IndexAnnotation(index = 194)
            public int getIhltTarget() {
                return 0;
            }

        };

        // Call every overridden getter once
        updateReq.getCountryCode();
        updateReq.getAbi();
        updateReq.getClientId();
        updateReq.getSerialEnc();
        updateReq.isStableOpt();
        updateReq.isIltOn();
        updateReq.isEarlyAdopter();
        updateReq.getSelectServer();
        updateReq.getUpdateServerUrl();
        updateReq.isIhltOn();
        updateReq.getIhltTarget();
        // A fresh SampleContext gives the identity test below one object that only the context
        // field can hold.
        updateReq.context = new SampleContext();

        try {
            // Fields are read from UpdateRequest itself because getDeclaredFields on the anonymous
            // subclass would not include inherited fields.
            for (Field field : UpdateRequest.class.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(updateReq);

                if (value == updateReq.context) {
                    registerSymbol(54, field.getName());
                }
            }
            // Index 59 gets a fixed placeholder so the slot counts as filled and any later attempt
            // to register it fails.
            registerSymbol(59, "unused");
        } catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of UpdateElement, " + e.toString());
        }

        // ── SymbolMethods (annotated methods) ──
        for (Method method : updateReq.getClass().getDeclaredMethods()) {
            method.setAccessible(true);
            IndexAnnotation annotation = method.getAnnotation(IndexAnnotation.class);
            if (annotation != null) {
                registerSymbol(annotation.index(), method.getName());
            }
        }

        // ── UpdateResult → LicenseInfo2 ──
        registerSymbol(60, LicenseInfo2.class.getName());

        // Markers 100 to 105 separate the int fields, and updatedItems gets a new one-element
        // array that is matched by identity like the strings.
        LicenseInfo2 updateResult = new LicenseInfo2();
        updateResult.authResult = 100;
        updateResult.fallbackValue = 101;
        updateResult.downCount = 102;
        updateResult.totalDownCount = 103;
        updateResult.copyCount = 104;
        updateResult.totalCopyCount = 105;
        updateResult.updatedItems = new String[]{FileUtils.randomString(10)};

        try {
            // Process parent class fields first
            for (Field field : LicenseInfo2.class.getSuperclass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(updateResult);

                if (Integer.valueOf(updateResult.fallbackValue).equals(value)) {
                    registerSymbol(62, field.getName());
                }
            }

            // Process own class fields
            for (Field field : LicenseInfo2.class.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(updateResult);

                if (Integer.valueOf(updateResult.authResult).equals(value)) {
                    registerSymbol(61, field.getName());
                } else if (Integer.valueOf(updateResult.downCount).equals(value)) {
                    registerSymbol(63, field.getName());
                } else if (Integer.valueOf(updateResult.totalDownCount).equals(value)) {
                    registerSymbol(64, field.getName());
                } else if (Integer.valueOf(updateResult.copyCount).equals(value)) {
                    registerSymbol(65, field.getName());
                } else if (Integer.valueOf(updateResult.totalCopyCount).equals(value)) {
                    registerSymbol(66, field.getName());
                } else if (value == updateResult.updatedItems) {
                    registerSymbol(67, field.getName());
                }
            }
        } catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of UpdateResult, " + e.toString());
        }

        // ── CallbackInfo ──
        registerSymbol(68, CallbackInfo.class.getName());

        // Markers follow assignment order, not index order: copyCount with 100 goes to 69 and
        // downCount with 101 to 70.
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.copyCount = 100;
        callbackInfo.downCount = 101;
        callbackInfo.totalCopyCount = 102;
        callbackInfo.totalDownCount = 103;

        try {
            for (Field field : CallbackInfo.class.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(callbackInfo);

                if (Integer.valueOf(callbackInfo.copyCount).equals(value)) {
                    registerSymbol(69, field.getName());
                } else if (Integer.valueOf(callbackInfo.downCount).equals(value)) {
                    registerSymbol(70, field.getName());
                } else if (Integer.valueOf(callbackInfo.totalCopyCount).equals(value)) {
                    registerSymbol(71, field.getName());
                } else if (Integer.valueOf(callbackInfo.totalDownCount).equals(value)) {
                    registerSymbol(72, field.getName());
                }
            }
        } catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of CallbackInfo," + e.toString());
        }
    }

    /**
     * Throws IllegalStateException if ST.n has not been allocated, and
     * IllegalArgumentException if the index is already filled. An index outside the array raises
     * ArrayIndexOutOfBoundsException.
     */
    private static void registerSymbol(int index, String symbol) throws IllegalArgumentException {
        String[] symbolTable = ST.n;
        if (symbolTable != null) {
            // A filled slot means the index was registered before, so an entry is never
            // overwritten.
            if (symbolTable[index] != null) {
                throw new IllegalArgumentException("Symbol Index [" + index + "] " + symbol + " is already used.");
            } else {
                symbolTable[index] = symbol;
            }
        } else {
            throw new IllegalStateException("ST.n was not created ");
        }
    }
}
