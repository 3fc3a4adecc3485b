/*
 * Writes the class names and field names of ScanRequest, RootCheckInfo, EngineInfo, ContextHolder
 * and CheckConfig into fixed slots of the string array ST.n. For each class it builds an instance
 * whose relevant fields hold distinct sample values, then reads every declared field by
 * reflection. A field gets a slot when its value matches a sample, so fields are found by value
 * rather than by name. ST.n must exist before registerSymbols runs, and each slot can be filled
 * only once.
 */
package com.telsarix.enginesdk.rc;

import com.telsarix.enginesdk.SampleContext;
import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.ST;

import java.lang.reflect.Field;
import java.util.HashMap;

public class SymbolRegistrar {

    /**
     * Stores the runtime names of these classes and their fields in ST.n,
     * identifying each field by the sample value it was given.
     */
    public static void registerSymbols() throws InstantiationException {

        // Slot writes outside the try blocks, such as this one, propagate their exceptions
        // unchanged; writes inside are rethrown as InstantiationException.
        putSymbol(41, ScanRequest.class.getName());

        // The sample ints 100 to 104 differ from each other and from -1, and the random requestor
        // is compared by identity, so no two fields can match the same branch.
        ScanRequest scanRequest = new ScanRequest(
                new SampleContext(), 100, 101, 102, new HashMap<String, String>(), 103, FileUtils.randomString(10), 104, true, -1);

        try {
            Field[] scanRequestFields = ScanRequest.class.getDeclaredFields();

            for (Field scanRequestField : scanRequestFields) {
                // Lets get read each field whatever its access modifier. Any exception from this
                // or from get ends in the InstantiationException below.
                scanRequestField.setAccessible(true);
                Object scanRequestFieldValue = scanRequestField.get(scanRequest);
                // Integer.valueOf(...).equals matches only Integer values, so the Boolean enabled
                // field and the object fields never match an int branch. For example, the field
                // holding 103 reaches the scope branch because no earlier comparison equals 103.
                if (scanRequest.context == scanRequestFieldValue) {
                    putSymbol(42, scanRequestField.getName());
                } else if (Integer.valueOf(scanRequest.options).equals(scanRequestFieldValue)) {
                    putSymbol(43, scanRequestField.getName());
                } else if (Integer.valueOf(scanRequest.interval).equals(scanRequestFieldValue)) {
                    putSymbol(44, scanRequestField.getName());
                } else if (Integer.valueOf(scanRequest.detectionFlags).equals(scanRequestFieldValue)) {
                    putSymbol(45, scanRequestField.getName());
                } else if (scanRequest.checkProperties == scanRequestFieldValue) {
                    putSymbol(141, scanRequestField.getName());
                } else if (Integer.valueOf(scanRequest.scope).equals(scanRequestFieldValue)) {
                    putSymbol(185, scanRequestField.getName());
                } else if (scanRequest.requestor == scanRequestFieldValue) {
                    putSymbol(195, scanRequestField.getName());
                } else if (Integer.valueOf(scanRequest.level).equals(scanRequestFieldValue)) {
                    putSymbol(196, scanRequestField.getName());
                } else if (Boolean.valueOf(scanRequest.enabled).equals(scanRequestFieldValue)) {
                    putSymbol(240, scanRequestField.getName());
                } else if (Integer.valueOf(scanRequest.priority).equals(scanRequestFieldValue)) {
                    putSymbol(241, scanRequestField.getName());
                }
            }
        } catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of " + ScanRequest.class.getName() + e.toString());
        }

        putSymbol(46, RootCheckInfo.class.getName());

        // Codes 100, 101 and 102 and two separately generated random strings keep the five matched
        // fields apart.
        RootCheckInfo rootCheckInfo = new RootCheckInfo();

        rootCheckInfo.code = 100;
        rootCheckInfo.name = FileUtils.randomString(10);
        rootCheckInfo.category = 101;
        rootCheckInfo.subCategory = 102;
        rootCheckInfo.detail = FileUtils.randomString(10);

        try {
            Field[] rootCheckInfoFields = RootCheckInfo.class.getDeclaredFields();
            for (Field rootCheckInfoField : rootCheckInfoFields) {
                rootCheckInfoField.setAccessible(true);
                Object rootCheckInfoFieldValue = rootCheckInfoField.get(rootCheckInfo);

                if (Integer.valueOf(rootCheckInfo.code).equals(rootCheckInfoFieldValue)) {
                    putSymbol(47, rootCheckInfoField.getName());
                } else if (rootCheckInfo.name == rootCheckInfoFieldValue) {
                    putSymbol(48, rootCheckInfoField.getName());
                } else if (Integer.valueOf(rootCheckInfo.category).equals(rootCheckInfoFieldValue)) {
                    putSymbol(49, rootCheckInfoField.getName());
                } else if (Integer.valueOf(rootCheckInfo.subCategory).equals(rootCheckInfoFieldValue)) {
                    putSymbol(133, rootCheckInfoField.getName());
                } else if (rootCheckInfo.detail == rootCheckInfoFieldValue) {
                    putSymbol(242, rootCheckInfoField.getName());
                }
            }
        } catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of " + RootCheckInfo.class.getName() + e.toString());
        }

        putSymbol(50, EngineInfo.class.getName());

        // Only code and name get samples. The data field stays null and flagged stays false, and
        // the static HASH_SEED read through get gives 997, so none of them equals 100 or the name
        // and none gets a slot.
        EngineInfo engineInfo = new EngineInfo();
        engineInfo.code = 100;
        engineInfo.name = FileUtils.randomString(10);

        try {
            Field[] engineInfoFields = EngineInfo.class.getDeclaredFields();
            for (Field engineInfoField : engineInfoFields) {
                engineInfoField.setAccessible(true);
                Object engineInfoFieldValue = engineInfoField.get(engineInfo);

                if (Integer.valueOf(engineInfo.code).equals(engineInfoFieldValue)) {
                    putSymbol(51, engineInfoField.getName());
                } else if (engineInfo.name == engineInfoFieldValue) {
                    putSymbol(52, engineInfoField.getName());
                }
            }
        } catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of " + EngineInfo.class.getName() + e.toString());
        }

        putSymbol(103, ContextHolder.class.getName());

        ContextHolder contextHolder = new ContextHolder();
        // The context field is matched by identity with a fresh SampleContext.
        contextHolder.context = new SampleContext();

        try {
            Field[] contextHolderFields = ContextHolder.class.getDeclaredFields();
            for (Field contextHolderField : contextHolderFields) {
                contextHolderField.setAccessible(true);
                Object contextHolderFieldValue = contextHolderField.get(contextHolder);

                if (contextHolderFieldValue == contextHolder.context) {
                    putSymbol(104, contextHolderField.getName());
                }
            }
        } catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of " + ContextHolder.class.getName() + e.toString());
        }

        putSymbol(218, CheckConfig.class.getName());
        // Mode 0 is the sample. The context field matches first, by identity, so only an Integer
        // field equal to 0 takes slot 220.
        CheckConfig withContext = new CheckConfig(new SampleContext(), 0);
        try {
            for (Field checkConfigField : CheckConfig.class.getDeclaredFields()) {
                checkConfigField.setAccessible(true);
                Object checkConfigFieldValue = checkConfigField.get(withContext);
                if (checkConfigFieldValue == withContext.context) {
                    putSymbol(219, checkConfigField.getName());
                } else if (Integer.valueOf(withContext.mode).equals(checkConfigFieldValue)) {
                    putSymbol(220, checkConfigField.getName());
                }
            }
        } catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of " + CheckConfig.class.getName() + e.toString());
        }
    }

    /**
     * Throws IllegalStateException when ST.n is null and IllegalArgumentException when the slot is
     * already taken, so a second registerSymbols run over the same array stops at slot 41. An
     * index past the array's end throws ArrayIndexOutOfBoundsException.
     */
    private static void putSymbol(int index, String symbol) {
        String[] sts = ST.n;
        if (sts == null) {
            throw new IllegalStateException("ST.n was not created ");
        } else if (sts[index] != null) {
            throw new IllegalArgumentException("Symbol Index [" + index + "] " + symbol + "is already used.");
        } else {
            sts[index] = symbol;
        }
    }
}
