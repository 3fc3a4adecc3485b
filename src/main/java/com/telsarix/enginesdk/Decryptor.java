package com.telsarix.enginesdk;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import app.crypto.AesCrypto;

/**
 * Decrypts the content part of a downloaded policy file (AES/CBC, 16-byte key and iv).
 */
public class Decryptor {
    public byte[] decrypt(byte[] data, int size, byte[] iv, byte[] key) throws IOException {
        try {
            return AesCrypto.decrypt(Arrays.copyOf(data, size), key, iv);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot decrypt policy: " + e.getMessage(), e);
        }
    }
}
