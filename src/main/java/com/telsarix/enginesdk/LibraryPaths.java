/*
 * Holds shared constants: ABI names, relative native-library directory paths built from some of
 * them, two engine limits, and engine ids.
 */
package com.telsarix.enginesdk;

import java.io.File;

public class LibraryPaths {

    public static final String ABI_ARMEABI = "armeabi";
    public static final String ABI_ARMEABI_V7A = "armeabi-v7a";
    public static final String ABI_ARM64_V8A = "arm64-v8a";
    public static final String ABI_X86 = "x86";
    public static final String ABI_X86_64 = "x86_64";

    public static final String LIB_DIR_NAME = "lib";
    /**
     * Each path is relative, in the form lib/<abi>/ using the platform separator, and ends with a
     * separator, so a file name can be appended directly.
     */
    public static final String LIB_PATH_ARMEABI = LIB_DIR_NAME + File.separator + "armeabi" + File.separator;
    public static final String LIB_PATH_ARM64_V8A = LIB_DIR_NAME + File.separator + "arm64-v8a" + File.separator;
    public static final String LIB_PATH_X86 = LIB_DIR_NAME + File.separator + "x86" + File.separator;
    public static final String LIB_PATH_X86_64 = LIB_DIR_NAME + File.separator + "x86_64" + File.separator;

    public static final int MAX_ENGINE_LEVEL = 10;
    public static final int MAX_ENGINE_COUNT = 27;

    /**
     * Eight plain int ids, numbered 0 through 7, each equal to its own suffix.
     */
    public static final int ENGINE_ID_0 = 0;
    public static final int ENGINE_ID_1 = 1;
    public static final int ENGINE_ID_2 = 2;
    public static final int ENGINE_ID_3 = 3;
    public static final int ENGINE_ID_4 = 4;
    public static final int ENGINE_ID_5 = 5;
    public static final int ENGINE_ID_6 = 6;
    public static final int ENGINE_ID_7 = 7;

}
