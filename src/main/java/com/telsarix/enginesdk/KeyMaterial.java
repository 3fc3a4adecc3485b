package com.telsarix.enginesdk;

/**
 * The array is a fixed 20 bytes.
 */
class KeyMaterial {
    // Placeholder: the real 20 key bytes are supplied separately.
    static final byte[] key = new byte[20];
}
