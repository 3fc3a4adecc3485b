/*
 * Computes the MD5 or SHA-256 digest of a file's contents and returns it as lowercase hexadecimal,
 * 32 characters for MD5 and 64 for SHA-256.
 */
package com.telsarix.enginesdk;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileDigest {

    public static String md5(@NonNull String path) throws Exception {
        return computeDigest(path, "MD5");
    }

    /**
     * Streams the file in 1 KB chunks. A missing path returns null rather than throwing, while
     * read errors and unknown algorithms propagate, and an opened stream is always closed.
     */
    private static String computeDigest(String path, String algorithm) throws Exception {
        FileInputStream fis = null;
        try {
            File f = new File(path);
            MessageDigest md = MessageDigest.getInstance(algorithm);
            int n = 0;
            byte[] buffer = new byte[1024];
            StringBuilder sb = new StringBuilder();

            if (!f.exists()) {
                return null;
            }
            fis = new FileInputStream(f);
            while (n != -1) {
                n = fis.read(buffer);
                if (n != -1) {
                    md.update(buffer, 0, n);
                }
            }
            byte[] digest = md.digest();
            for (byte b : digest) {
                // %02x pads each byte to two digits and prints a negative byte as its unsigned
                // value, so -1 becomes ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    public static String sha256(@NonNull String path) throws Exception {
        return computeDigest(path, "SHA-256");
    }
}
