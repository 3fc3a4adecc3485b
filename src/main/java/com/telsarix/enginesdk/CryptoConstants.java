/*
 * Shared constants: an exponent string, a key version number and a 64-entry int table.
 */
package com.telsarix.enginesdk;

class CryptoConstants {
    public static final String PUBLIC_EXPONENT = "65537";
    public static final int KEY_VERSION = 1;
    // Key words (placeholder values)
    public static final int[] TABLE_DATA = new int[64];

    CryptoConstants() {
    }
}
