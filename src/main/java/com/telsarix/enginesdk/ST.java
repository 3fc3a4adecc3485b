package com.telsarix.enginesdk;

/**
 * The shared symbol table: the runtime names of the classes, fields and methods that native code
 * looks up, each at a fixed index. SDKManager allocates it before the registries fill it.
 */
public class ST {
    static final int SIZE = 244;

    public static String[] n;

    public ST() {
    }
}
