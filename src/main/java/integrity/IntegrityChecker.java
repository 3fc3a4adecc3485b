/*
 * Reads files from the app's files directory that are laid out as 32 bytes followed by ciphertext.
 * Both public methods split the file at that point, turn the 32 bytes into a 64-char key with
 * hexPermute and decrypt with CryptoHelper. verifyFile then also requires the SHA-256 of the
 * plaintext to equal those same 32 bytes, which readVerifiedFile does not check.
 */
package integrity;

import android.content.Context;

import com.telsarix.v3esandroid.utils.CryptoHelper;

import storage2.InternalFileUtil;

import java.io.File;
import java.util.Arrays;

public class IntegrityChecker {

    // Hex-encodes the key bytes and reorders both 32-char halves by a fixed index table.
    private static char[] hexPermute(byte[] keyBytes) {
        // Both callers pass exactly 32 bytes, and the fixed 64-char output and the +32 offsets
        // depend on that.
        if (keyBytes == null || keyBytes.length <= 0) {
            return null;
        }
        StringBuilder keyStr = new StringBuilder();
        for (byte keyByte : keyBytes) {
            // The mask drops sign extension, so byte -1 gives "FF".
            keyStr.append(String.format("%02X", keyByte & 0x000000FF));
        }
        char[] keyChars = keyStr.toString().toCharArray();
        char[] keyPermuted = new char[64];
        int[] idx = new int[] {0, 3, 5, 6, 7, 9, 10, 11, 13, 14, 18, 20, 23, 28, 30, 31,
                1, 2, 4, 8, 12, 15, 16, 17, 19, 21, 22, 24, 25, 26, 27, 29};
        for (int i=0; i<32; i++) {
            keyPermuted[i] = keyChars[idx[i]];
        }
        for (int i=0; i<32; i++) {
            // The same table serves the second half: slot 33 takes char 35, since idx[1] is 3.
            keyPermuted[i + 32] = keyChars[idx[i] + 32];
        }
        return keyPermuted;
    }

    public static class ContentHolder {
        public byte[] body;
    }

    public static boolean verifyFile(Context context, String fileName, ContentHolder data) {
        if (context == null || fileName == null || fileName.isEmpty()) {
            return false;
        }
        File file = context.getFileStreamPath(fileName);
        if (file == null || !file.exists()) {
            return false;
        }
        byte[] bytes = readFileBytes(file);
        if (bytes == null || bytes.length < 32) {
            return false;
        }
        boolean result = false;
        byte[] keyBytes = new byte[32];
        System.arraycopy(bytes, 0, keyBytes, 0, 32);
        byte[] encData = new byte[bytes.length - 32];
        System.arraycopy(bytes, 32, encData, 0, bytes.length - 32);
        char[] keyHex = hexPermute(keyBytes);
        if (keyHex != null && keyHex.length > 0) {
            byte[] decData = CryptoHelper.decrypt(encData, keyHex);
            if (decData != null && decData.length > 0) {
                // body is set before the hash check, so a false return can still leave decrypted
                // bytes in the holder.
                if (data != null) {
                    data.body = decData;
                }
                byte[] dataHash = CryptoHelper.sha256(decData);
                if (dataHash != null && dataHash.length > 0) {
                    // SHA-256 yields 32 bytes, the same as the prefix length, so equal arrays mean
                    // the plaintext hashes to the file's prefix.
                    result = Arrays.equals(keyBytes, dataHash);
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the file is missing, shorter than 32 bytes or unreadable; otherwise
     * returns whatever decrypt returns.
     */
    public static byte[] readVerifiedFile(Context context, String fileName) {
        if (context == null || fileName == null || fileName.isEmpty()) {
            return null;
        }
        File file = context.getFileStreamPath(fileName);
        if (file == null || !file.exists()) {
            return null;
        }
        byte[] bytes = readFileBytes(file);
        if (bytes == null || bytes.length < 32) {
            return null;
        }
        byte[] result = null;
        byte[] keyBytes = new byte[32];
        System.arraycopy(bytes, 0, keyBytes, 0, 32);
        byte[] encData = new byte[bytes.length - 32];
        System.arraycopy(bytes, 32, encData, 0, bytes.length - 32);
        char[] keyHex = hexPermute(keyBytes);
        if (keyHex != null && keyHex.length > 0) {
            result = CryptoHelper.decrypt(encData, keyHex);
        }
        return result;
    }

    private static byte[] readFileBytes(File file) {
        try {
            // Any read exception becomes null, which both callers treat as failure.
            return InternalFileUtil.readFileBytes(file.getAbsolutePath());
        } catch (Exception e) {
            return null;
        }
    }
}
