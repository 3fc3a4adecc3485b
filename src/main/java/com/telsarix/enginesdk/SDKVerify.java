/*
 * Checks engine libraries and data files under the app's engine directory against RSA signatures
 * before they are used. Each signed file ends in a fixed 280-byte trailer; the bytes before it are
 * fed into one shared SHA256withRSA verifier and checked against the trailer's signature. The
 * library itself is an exception: it is hashed whole, and its trailer comes from a separate
 * signature file copied from the assets. Two public keys are used. Key A is built from a built-in
 * modulus table; key B comes from the key file, unwrapped with key A and checked by hash. The
 * static init must run first, then verifyFiles prepares the keys and checks the key file before
 * any other path.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.Sha;

public class SDKVerify {
    private static final String TAG = "SDKVerify";
    /**
     * Length of the AES key that is recovered from the RSA-unwrapped blob.
     */
    private static final int KEY_SIZE = 16;
    private static final int INT_SIZE = 4;
    /**
     * Size of the trailing little-endian length field at the very end of a signed file.
     */
    private static final int LENGTH_SIZE = 4;

    /**
     * Key file: a file name under the engine directory and also an asset path, refreshed from the
     * asset and verified before any other file.
     */
    private static final String KEY_FILE_NAME = "keyfile";
    private static final String ENGINE_MANAGER_LIB = "libEngineManager.so";
    /**
     * The engine manager library carries no trailer of its own; its signature lives in this
     * separate file, copied from the per-ABI asset folder.
     */
    private static final String ENGINE_MANAGER_SIG = ENGINE_MANAGER_LIB + ".rsa";
    private static final String AV_ENGINE_LIB = "libavengine.so";
    private static final String RC_ENGINE_LIB = "librcengine.so";
    private static final String UPDATER_LIB = "libupdater.so";
    private static final String UPDATER_ALT_LIB = "libupdater_.so";
    private static final String CODE_PROD_FILE = "code.prod";
    private static final String V3_MOBILED_FILE = "v3mobiled.v3d";
    private static final String V3_MOBILED2_FILE = "v3mobiled2.v3d";
    private static final String V3_MOBILEN_FILE = "v3mobilen.v3d";
    private static final String MDTI_FILE = "mdti.mtd";
    private static final String ROOT_CHECKER_FILE = "rootchecker2.rcd";

    /**
     * Expected value of the trailer's type field; any other value makes readSignatureInfo reject
     * the file.
     */
    private static class TypeConstants {
        public static final int CERT_TYPE = 1;
    }

    private static class SizeConstants {
        /**
         * Length of the RSA signature inside the trailer; readSignatureInfo and getSignatureStart
         * both depend on it, so changing it changes the trailer layout.
         */
        public static final int SIGNATURE_SIZE = 256;
    }

    /**
     * Static paths and context set by init; every instance method assumes init has already run.
     */
    private static String keyFilePath;
    private static String signaturePath;
    private static String abi;
    private static Context context;

    /**
     * Fixed at 16 and 32 bytes; getKeyFilePublicKey uses them to split the RSA-decrypted blob into
     * an AES key and a SHA-256 digest.
     */
    private final int keyLength;
    private final int blobLength;

    /**
     * Shared by verifyFile and the update helpers: initVerify resets it per file, the helpers
     * stream bytes into it, and verify consumes them, so these calls must not interleave between
     * files.
     */
    private Signature verifier = null;
    /**
     * Built once and cached: key A by createRsaPublicKey, key B by getKeyFilePublicKey; once set
     * they are reused for every later call on this instance.
     */
    private PublicKey publicKeyA = null, publicKeyB = null;

    /**
     * Filled by loadKeyFile: the AES-encrypted key modulus and the RSA-wrapped blob that holds the
     * AES key and digest.
     */
    private byte[] keyFileData;
    private byte[] wrappedKey;

    public SDKVerify() {
        keyLength = KEY_SIZE;
        blobLength = KEY_SIZE * 2;
    }

    /**
     * Reads four bytes as a little-endian int; for example 18 01 00 00 gives 0x118 = 280. A null
     * array returns 0, and an offset that is not a multiple of 4 returns -1.
     */
    private int readIntLe(byte[] fourBytes, int offset) {
        if (fourBytes == null) return 0;
        if (offset % INT_SIZE != 0) return -1;

        int ret = 0;

        ret |= ((fourBytes[offset + 3]) & 0x000000FF) << 24;
        ret |= ((fourBytes[offset + 2]) & 0x000000FF) << 16;
        ret |= ((fourBytes[offset + 1]) & 0x000000FF) << 8;
        ret |= ((fourBytes[offset + 0]) & 0x000000FF) << 0;

        return ret;
    }

    /**
     * Parsed trailer: the 256-byte signature plus the four header ints that sit in front of it in
     * the file.
     */
    private class SignatureInfo {
        byte[] signature;
        int year, month, day, revision;
    }

    public static class IntegrityException extends Exception {
        IntegrityException(String message) {
            super(message);
        }
    }

    public static class InvalidDataException extends Exception {
        InvalidDataException(String message) {
            super(message);
        }
    }

    /**
     * Groups of absolute paths built by init, one group per engine component, to be passed to
     * verifyFiles.
     */
    public static String[] engineManagerFiles;
    public static String[] updaterFiles;
    public static String[] avEngineFiles;
    public static String[] v3Files;
    public static String[] mdtiFiles;
    public static String[] rootCheckerFiles;

    /**
     * Must run before any instance method. It stores the context and ABI and builds every path by
     * appending a file name directly to the files dir plus the engine directory.
     */
    public static void init(Context context, String abi) {
        // save context for other uses
        SDKVerify.context = context;

        // build file path including sub-directories(folders)
        String engineDirPath = context.getFilesDir().getAbsolutePath() + File.separator + BaseEngine.ENGINE_DIR;

        keyFilePath = engineDirPath + KEY_FILE_NAME;
        // The library's real location comes from the class loader, not from the engine directory,
        // and may be null if the lookup fails.
        String engineManagerPath = findEngineManagerPath(context);
        signaturePath = engineDirPath + ENGINE_MANAGER_SIG;

        String codeProdPath = engineDirPath + CODE_PROD_FILE;
        String avEnginePath = engineDirPath + AV_ENGINE_LIB;
        String rcEnginePath = engineDirPath + RC_ENGINE_LIB;
        String updaterPath = engineDirPath + UPDATER_LIB;

        String v3d = engineDirPath + V3_MOBILED_FILE;
        String v3d2 = engineDirPath + V3_MOBILED2_FILE;
        String v3n = engineDirPath + V3_MOBILEN_FILE;
        String mdti = engineDirPath + MDTI_FILE;
        String rcd = engineDirPath + ROOT_CHECKER_FILE;

        // Each group pairs a library with its data file; verifyFile chooses the key for each path
        // by matching these names.
        engineManagerFiles = new String[] {engineManagerPath, codeProdPath};
        updaterFiles = new String[] {updaterPath};
        avEngineFiles = new String[] {avEnginePath, v3n};
        v3Files = new String[] {v3d, v3d2};
        mdtiFiles = new String[] {mdti};
        rootCheckerFiles = new String[] {rcEnginePath, rcd};

        SDKVerify.abi = abi;
    }

    /**
     * Big-endian packing, four bytes per int: 0x01020304 becomes 01 02 03 04. createRsaPublicKey
     * uses it to turn the modulus table into bytes. A null array returns null.
     */
    private byte[] intsToBytes(int[] ints) {
        if (ints == null) return null;

        byte[] ret = new byte[ints.length << 2];
        for (int i = 0; i < ints.length; i++) {
            int ch = ints[i];
            int idx = i << 2;
            ret[idx++] = (byte)((ch >>> 24) & 0xFF);
            ret[idx++] = (byte)((ch >>> 16) & 0xFF);
            ret[idx++] = (byte)((ch >>> 8) & 0xFF);
            ret[idx] = (byte)((ch) & 0xFF);
        }

        return ret;
    }

    /**
     * Little-endian packing, the reverse of readIntLe: 280 becomes 18 01 00 00.
     */
    private byte[] intToBytes(int integerValue) {
        byte[] intBytes = new byte[INT_SIZE];

        intBytes[3] = (byte)(integerValue >>> 24);
        intBytes[2] = (byte)(integerValue >>> 16);
        intBytes[1] = (byte)(integerValue >>> 8);
        intBytes[0] = (byte)integerValue;

        return intBytes;
    }

    /**
     * Plausibility check on the trailer header: year up to 9999 and above a fixed lower bound,
     * month 1–12, day 1–31 without regard to the month, revision 0–99. A trailer that fails here
     * is treated as absent.
     */
    private boolean isValidDate(@androidx.annotation.NonNull SignatureInfo cert) {
        if (cert.year < 2016 || cert.year > 9999) {
            return false;
        }

        if (cert.month < 1 || cert.month > 12) {
            return false;
        }

        if (cert.day < 1 || cert.day > 31) {
            return false;
        }

        if (cert.revision < 0 || cert.revision > 99) {
            return false;
        }

        return true;
    }

    /**
     * Parses the key file: a 4-byte LE blob size, that many bytes of encrypted modulus, a 4-byte
     * LE entry count, then entries with a 12-byte header (type at offset 0, content length at
     * offset 8) followed by content. It returns true only if every read succeeds up to the first
     * type-1 entry or to the end.
     */
    private boolean loadKeyFile() {
        boolean bContinue = false;
        FileInputStream fis = null;
        do {
            try {
                fis = new FileInputStream(keyFilePath);
                byte[] intBytes = new byte[INT_SIZE];
                if (fis.read(intBytes, 0, INT_SIZE) != INT_SIZE) break;
                // The blob size is taken from the file as is and sizes the next allocation
                // directly.
                int keyBlobSize = readIntLe(intBytes, 0);

                byte[] keyBlob = new byte[keyBlobSize];
                if (fis.read(keyBlob, 0, keyBlobSize) != keyBlobSize) break;

                // Stored before the entry list is read, so keyFileData can be set even when the
                // method then returns false.
                keyFileData = keyBlob;

                byte[] entryCount = new byte[INT_SIZE];
                if (fis.read(entryCount, 0, INT_SIZE) != INT_SIZE) break;
                int numEntries = readIntLe(entryCount, 0);

                bContinue = true;
                // A count of zero leaves bContinue true, so a key file with no entries still
                // counts as loaded, but wrappedKey stays unset.
                for (int i = 0; i < numEntries; i++) {
                    byte[] entryHeader = new byte[INT_SIZE * 3];
                    if (fis.read(entryHeader, 0, INT_SIZE * 3) != INT_SIZE * 3) {
                        bContinue = false;
                        break;
                    }
                    int type = readIntLe(entryHeader, 0);
                    // The middle four bytes of the entry header are never read.
                    int contentLength = readIntLe(entryHeader, INT_SIZE * 2);

                    // The first type-1 entry becomes the wrapped key, and the loop stops there;
                    // entries after it are never read.
                    if (1 == type) {
                        byte[] encKey = new byte[contentLength];
                        if (fis.read(encKey, 0, contentLength) != contentLength) {
                            bContinue = false;
                            break;
                        }
                        wrappedKey = encKey;
                        bContinue = true;
                        break;
                    }

                    // Other entry types are skipped by length; a short skip means a truncated file
                    // and fails the load.
                    if (fis.skip(contentLength) != contentLength) {
                        bContinue = false;
                        break;
                    } else {
                        bContinue = true;
                    }
                } // end of for-loop
            } catch (Throwable e) {
                bContinue = false;
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                }
            }
        } while(false); // end of do-while loop
        return bContinue;
    }

    /**
     * Walks backwards from signatureStartOffset, which callers pass as the file size. The 4-byte
     * length field (checked for size only), the 4-byte type, the 256-byte signature and the
     * 16-byte date header end at fileSize−4, −8, −264 and −280. For a 10,000-byte file they start
     * at 9996, 9992, 9736 and 9720. Any short read, wrong type, bad date or exception returns
     * null.
     */
    private SignatureInfo readSignatureInfo(@androidx.annotation.NonNull RandomAccessFile raf, int signatureStartOffset) {
        int certLengthRead = 0;
        SignatureInfo si = null;

        byte[] fourBytes = null;
        try {
            si = new SignatureInfo();

            int signatureLengthSize = LENGTH_SIZE;
            fourBytes = new byte[signatureLengthSize];
            int offset = signatureStartOffset - signatureLengthSize;
            raf.seek(offset);
            certLengthRead = raf.read(fourBytes, 0, signatureLengthSize);
            if (signatureLengthSize != certLengthRead) {
                SDKLogger.writeLogEntry(TAG, "Invalid cert length size");
                return null;
            }

            int certTypeSize = INT_SIZE;
            fourBytes = new byte[certTypeSize];
            offset -= certTypeSize;
            raf.seek(offset);
            certLengthRead = raf.read(fourBytes, 0, certTypeSize);
            if (certTypeSize != certLengthRead) {
                SDKLogger.writeLogEntry(TAG, "Invalid cert type size");
                return null;
            }
            int certType = readIntLe(fourBytes, 0);
            if (TypeConstants.CERT_TYPE != certType) {
                SDKLogger.writeLogEntry(TAG, "Invalid cert type");
                return null;
            }

            int signatureSize = SizeConstants.SIGNATURE_SIZE;
            si.signature = new byte[signatureSize];
            offset -= signatureSize;
            raf.seek(offset);
            certLengthRead = raf.read(si.signature, 0, signatureSize);
            if (signatureSize != certLengthRead) {
                SDKLogger.writeLogEntry(TAG, "fail to read signature");
                return null;
            }

            // Sixteen bytes: year, month, day and revision, each a little-endian int.
            int headerSize = INT_SIZE * 4;
            fourBytes = new byte[headerSize];
            offset -= headerSize;
            raf.seek(offset);
            certLengthRead = raf.read(fourBytes, 0, headerSize);
            if (headerSize != certLengthRead) {
                SDKLogger.writeLogEntry(TAG, "fail to read cert header");
                return null;
            }
            si.year = readIntLe(fourBytes, 0);
            si.month = readIntLe(fourBytes, 4);
            si.day = readIntLe(fourBytes, 8);
            si.revision = readIntLe(fourBytes, 12);

            if (!isValidDate(si)) {
                return null;
            }
            return si;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Verifies the trailer, then streams every byte before it into the verifier in 1024-byte
     * chunks. With a 10,000-byte file, bytes 0..9719 are hashed as nine full chunks and one of 504
     * bytes. It returns the parsed trailer, or null when the trailer is missing or invalid.
     */
    private SignatureInfo updateFromFile(@androidx.annotation.NonNull String filePath) throws IOException, SignatureException {
        RandomAccessFile raf = null;
        SignatureInfo si = null;
        try {
            byte[] buffer = new byte[1024];

            File file = new File(filePath);
            raf = new RandomAccessFile(file, "r");

            // The whole-file length is the end of the trailer.
            int fileSize = (int) file.length();
            si = readSignatureInfo(raf, fileSize);
            if (null == si) {
                return null;
            }

            // Unlike readSignatureInfo, this also requires the trailing length field to equal 280
            // and gives the offset where the signed content ends.
            int signatureStartOffset = getSignatureStart(raf, fileSize);

            int readOffset = 0;
            // Each pass seeks explicitly and never reads past the signature start, so the trailer
            // bytes never reach the verifier.
            while (readOffset < signatureStartOffset) {
                raf.seek(readOffset);
                int remainderRead;
                if ((signatureStartOffset - readOffset) < 1024)
                    remainderRead = (signatureStartOffset - readOffset);
                else
                    remainderRead = 1024;
                remainderRead = raf.read(buffer, 0, remainderRead);
                readOffset += remainderRead;
                verifier.update(buffer, 0, remainderRead);
            }
        } catch (Throwable throwable) {
            SDKLogger.writeLogEntry(TAG, "parse Signature Info error." + throwable.toString());
            throw throwable;
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }

        return si;
    }

    /**
     * Updates verifier value by using signature file itself, not by spliting library file.
     */
    private SignatureInfo updateFromEngineManager(@androidx.annotation.NonNull String filePath) throws IOException, SignatureException {
        // The trailer is read from the separate signature file at signaturePath. The library
        // content, whether a plain file or an APK entry, is hashed in full with no trailer
        // removed.
        RandomAccessFile raf = null;
        SignatureInfo si = null;
        try {
            File file = new File(signaturePath);
            raf = new RandomAccessFile(file, "r");
            int signatureSize = (int) file.length();

            si = readSignatureInfo(raf, signatureSize);
            if (si == null) {
                return null;
            }

            // A path containing ".apk!" means the library is loaded straight from inside an APK,
            // so it has to be read through the zip API.
            if (filePath.contains(".apk!"))
                updateFromApkEntry(filePath);
            else
                updateFromRawFile(filePath);

        } catch (Throwable throwable) {
            SDKLogger.writeLogEntry(TAG,"parse Signature Info error." + throwable.toString());
            throw throwable;
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) { }
            }
        }

        return si;
    }

    /**
     * Streams a plain file into the verifier in 1024-byte reads until file.length() bytes are
     * counted. Any exception only ends the loop; it is not reported to the caller.
     */
    private void updateFromRawFile(@androidx.annotation.NonNull String filePath) {
        FileInputStream fis = null;
        do {
            try {
                File libraryFile = new File(filePath);
                fis = new FileInputStream(libraryFile);
                byte[] buffer = new byte[1024];

                int fileSize = (int) libraryFile.length();
                int readBytes = 0, remainderRead = 0;
                while (readBytes < fileSize) {
                    remainderRead = fis.read(buffer);
                    readBytes += remainderRead;
                    verifier.update(buffer, 0, remainderRead);
                }
                break;
            } catch (Throwable t) {
                break;
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException t) { }
            }
        } while(true);
    }

    /**
     * Opens the APK named in the path and streams the first entry whose name ends in
     * "<abi>/libEngineManager.so" into the verifier. It throws FileNotFoundException if no such
     * entry is found.
     */
    private void updateFromApkEntry(@androidx.annotation.NonNull String filePath) throws IOException, SignatureException {
        int EngineManagerIndex = filePath.indexOf(".apk!");

        // Keeps the path up to and including ".apk":
        // "/a/base.apk!/lib/arm64-v8a/libEngineManager.so" becomes "/a/base.apk".
        String apkPath = filePath.substring(0, EngineManagerIndex + 4);
        SDKLogger.writeTaggedLog(TAG, "libEngineMnanager.so'path in split apk : " + apkPath);

        String entryPath = abi + "/" + ENGINE_MANAGER_LIB;
        ZipFile apkZipFile = null;
        InputStream is = null;
        try {
            apkZipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> list = apkZipFile.entries();

            ZipEntry entry = null;
            while (list.hasMoreElements()) {
                entry = list.nextElement();

                if (entry.getName().endsWith(entryPath)) {
                    SDKLogger.writeTaggedLog(TAG,"succeed to find " + ENGINE_MANAGER_LIB + " : " + entry.getName());
                    is = apkZipFile.getInputStream(entry);
                    break;
                }
            }
            // entry holds the last entry examined even when nothing matched, so is being null is
            // what signals a miss.
            if (entry == null || is == null) {
                throw new FileNotFoundException(ENGINE_MANAGER_LIB + " not found in " + filePath);
            }

            int readBytes = 0, remainderRead = 0;
            byte[] buffer = new byte[1024];
            // The declared uncompressed size bounds the loop; the bytes hashed are the
            // decompressed library bytes.
            int entrySize = (int) entry.getSize();
            while (readBytes < entrySize) {
                remainderRead = is.read(buffer);
                readBytes += remainderRead;
                verifier.update(buffer, 0, remainderRead);
            }
            SDKLogger.writeTaggedLog(TAG, "update Verifier for : " + filePath);
        } finally {
            FileUtils.closeQuietly(is);
            if (apkZipFile != null) {
                try {
                    apkZipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Verify whether a file has been tampered with.
     */
    private boolean verifyFile(@androidx.annotation.NonNull String filePath) {
        try {
            // A code.prod file shorter than 256 bytes is accepted at once; no key or signature is
            // checked for it.
            if (filePath.contains(CODE_PROD_FILE)) {
                if (new File(filePath).length() < 256L) {
                    SDKLogger.writeLogEntry(TAG, filePath + "'s integrity check success");
                    return true;
                }
            }

            // Engine libraries and code.prod are checked with the built-in key A. Everything else,
            // including the key file itself and the v3d, mdti and rcd data files, is checked with
            // key B from the key file. Paths are matched by substring.
            if (filePath.contains(CODE_PROD_FILE) ||
                    filePath.contains(ENGINE_MANAGER_LIB) ||
                    filePath.contains(AV_ENGINE_LIB) ||
                    filePath.contains(RC_ENGINE_LIB) ||
                    filePath.contains(UPDATER_LIB)) {
                // initVerify resets the shared verifier, discarding bytes left from any earlier
                // file.
                verifier.initVerify(publicKeyA);
            } else {
                verifier.initVerify(publicKeyB);
            }

            SignatureInfo si = null;
            // Any path that merely contains the library name takes the separate-signature route.
            if (filePath.contains(ENGINE_MANAGER_LIB)) {
                si = updateFromEngineManager(filePath);
            } else {
                si = updateFromFile(filePath);
            }

            if (null == si) {
                SDKLogger.writeLogEntry(TAG, filePath + "'s integrity check failure");
                return false;
            }

            // Checks the bytes streamed in since initVerify against the 256-byte signature from
            // the trailer.
            boolean ret = verifier.verify(si.signature);
            if (ret) {
                SDKLogger.writeLogEntry(TAG, filePath + "'s integrity check success");
            } else {
                SDKLogger.writeLogEntry(TAG, filePath + "'s integrity check failure");
            }
            return ret;
        } catch (Throwable throwable) {
            SDKLogger.writeLogEntry(TAG, filePath + "'s integrity check failure");
            return false;
        }
    }

    /**
     * Builds key A from the modulus table (big-endian bytes, read as a positive number) with
     * exponent 65537 and caches it in publicKeyA. If a key is already cached it returns that key
     * and ignores the argument.
     */
    private PublicKey createRsaPublicKey(@androidx.annotation.NonNull int[] modulusData) throws InvalidKeySpecException, NoSuchAlgorithmException {
        if (publicKeyA != null)
            return publicKeyA;

        try {
            BigInteger modulus = new BigInteger(1, intsToBytes(modulusData));
            BigInteger publicExponent = new BigInteger("65537");

            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return (publicKeyA = keyFactory.generatePublic(rsaPublicKeySpec));
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Applies RSA decryption with public key A to the wrapped key blob; key A is built first if
     * needed.
     */
    private byte[] rsaDecrypt(@androidx.annotation.NonNull byte[] data)
            throws NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidKeySpecException {

        try {
            publicKeyA = createRsaPublicKey(RsaModulus.TABLE_DATA);
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, publicKeyA);
            return cipher.doFinal(data);
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Derives key B. The wrapped blob is RSA-decrypted with key A; bytes 0..15 are an AES key and
     * bytes 16..47 a SHA-256 digest. AES decryption of keyFileData gives modulus bytes, which must
     * hash to that digest. The modulus and exponent 65537 then form key B, cached in publicKeyB.
     * loadKeyFile must have run first so that wrappedKey and keyFileData are set.
     */
    private PublicKey getKeyFilePublicKey()
            throws NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidKeySpecException {

        if (publicKeyB != null) {
            return publicKeyB;
        }

        try {
            byte[] decryptedKeySha256Iv = rsaDecrypt(wrappedKey);
            byte[] decryptedKey = Arrays.copyOfRange(decryptedKeySha256Iv, 0, keyLength);
            byte[] sha256Hash = Arrays.copyOfRange(decryptedKeySha256Iv, keyLength, keyLength + blobLength);

            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec secretKeySpec = new SecretKeySpec(decryptedKey, "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

            byte[] publicKeyModulus = cipher.doFinal(keyFileData);
            byte[] shaResult = Sha.sha256(publicKeyModulus);

            // A digest mismatch means the key file's modulus area does not match the wrapped blob;
            // an InvalidKeyException is thrown and no key is created.
            if (!Arrays.equals(sha256Hash, shaResult)) {
                SDKLogger.writeLogEntry(TAG,"Fail to verify key file's public key area.");
                throw new InvalidKeyException("Fail to verify key file's public key area.");
            }
            SDKLogger.writeLogEntry(TAG, "key file's public key area verified successfully.");

            BigInteger modulus = new BigInteger(1, publicKeyModulus);
            BigInteger publicExponent = new BigInteger("65537");
            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return (publicKeyB = keyFactory.generatePublic(rsaPublicKeySpec));
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Reads the final four bytes as a little-endian length. It accepts only 4 + 4 + 256 + 16 = 280
     * and returns fileSize − 280, so a 10,000-byte file gives 9720. It returns -1 on a short read,
     * any other length, or an exception.
     */
    private int getSignatureStart(@androidx.annotation.NonNull RandomAccessFile raf, int fileSize) {
        int signatureSize;
        byte[] fourBytes = new byte[LENGTH_SIZE];
        try {
            raf.seek(fileSize - LENGTH_SIZE);
            int ReadResult = raf.read(fourBytes, 0, LENGTH_SIZE);
            if (LENGTH_SIZE != ReadResult) {
                SDKLogger.writeLogEntry(TAG, "fail to read cert header");
                return -1;
            }
            signatureSize = readIntLe(fourBytes, 0);
            if (signatureSize != LENGTH_SIZE + INT_SIZE + SizeConstants.SIGNATURE_SIZE + INT_SIZE * 4) {
                SDKLogger.writeLogEntry(TAG, "Invalid cert length");
                return -1;
            }
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "fail to get header position. " + t.getMessage());
            return -1;
        }

        return fileSize - signatureSize;
    }

    /**
     * Reports whether the file ends in a trailer with the right type and a plausible date. No
     * signature check is done, and the trailing length field is not compared with 280.
     */
    public boolean hasSignature(String filePath) {
        if (filePath == null) {
            return false;
        }

        File file = new File(filePath);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            int fileSize = (int) file.length();

            SignatureInfo si = readSignatureInfo(raf, fileSize);
            if (si == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * Looks for a signature block within the given file content, and if so, returns the start offset of the signature.
     *
     * @param filePath
     *            the absolute path of the file to inspect
     * @return the offset of a signature block if exists; -1 if not
     */
    public int findSignatureOffset(@androidx.annotation.NonNull String filePath) {

        // A blank path throws instead of returning -1.
        if (FileUtils.isBlank(filePath)) {
            throw new IllegalArgumentException("filePath cannot be empty.");
        }

        RandomAccessFile raf = null;
        File file = new File(filePath);
        try {
            raf = new RandomAccessFile(file, "r");
            int fileSize = (int) file.length();

            SignatureInfo si = readSignatureInfo(raf, fileSize);
            if (si == null) {
                return -1;
            }
            // Runs only after the trailer has parsed, so -1 here means the length field alone was
            // wrong.
            return getSignatureStart(raf, fileSize);
        } catch (FileNotFoundException fnfe) {
            SDKLogger.writeLogEntry(TAG, "fail to get signature start offest." + fnfe.getMessage());
            return -1;
        } finally {
            FileUtils.closeQuietly(raf);
        }
    }

    /**
     * Returns the 280-byte trailer of a signed file, or null when there is none or it cannot be
     * fully read. Errors are not reported.
     */
    public byte[] readSignatureBlock(String path) {
        if (FileUtils.isBlank(path)) {
            throw new IllegalArgumentException("path cannot be empty.");
        }

        FileInputStream fis = null;
        byte[] ret = null;
        int blockSize;
        try {
            int offset = findSignatureOffset(path);
            if (offset < 0) {
                return ret;
            }

            fis = new FileInputStream(path);
            // The stream's available() count at offset 0 is used as the file length, so the block
            // size is the trailer length.
            blockSize = fis.available() - offset;
            if (fis.skip(offset) != offset) {
                throw new IOException("Cannot skip offset: " + offset);
            }

            byte[] buffer = new byte[blockSize];
            int read = fis.read(buffer, 0, blockSize);
            // A short read leaves ret null rather than returning a partial block.
            if (read == blockSize) {
                ret = buffer;
            }
        } catch (Throwable t) {
            // ignore
        } finally {
            FileUtils.closeQuietly(fis);
        }

        return ret;
    }

    /**
     * Verifies engine files to see if they have not been tampered with.
     *
     * @param filePaths
     *            engine paths
     */
    public boolean verifyFiles(@androidx.annotation.Nullable String[] filePaths) {
        // A null list counts as success; no key setup or checks are done.
        if (filePaths == null) {
            return true;
        }

        boolean bContinue = false;
        try {
            // Setup must follow this order. The key file is refreshed first, then the library
            // signature is copied, then the key file is parsed. Key A is built next, because key B
            // is unwrapped with it.
            refreshKeyFile();

            copyEngineManagerSignature();

            // The result of the key file parse is not checked here. If the parse fails,
            // getKeyFilePublicKey fails on its unset fields and the catch below returns false.
            bContinue = loadKeyFile();

            publicKeyA = createRsaPublicKey(RsaModulus.TABLE_DATA);
            publicKeyB = getKeyFilePublicKey();

            if (publicKeyA == null || publicKeyB == null) {
                SDKLogger.writeLogEntry(TAG, "pkA empty : " + (publicKeyA == null) + ", pkB empty : " + (publicKeyB == null));
                return false;
            }

            verifier = Signature.getInstance("SHA256withRSA");
            if (verifier == null) {
                SDKLogger.writeLogEntry(TAG, "sigverifier instance failed");
                return false;
            }

            // The key file is always verified first, with key B, whatever paths were passed in.
            if (!verifyFile(keyFilePath)) {
                return false;
            }

            // Stops at the first failed path. Key file paths in the list are skipped, since they
            // were already checked above.
            for (String filePath : filePaths) {
                if (filePath.contains(KEY_FILE_NAME)) {
                    continue;
                }

                if (!verifyFile(filePath)) {
                    SDKLogger.writeLogEntry(TAG, "file " + filePath + " caused failure");
                    return false;
                }
                bContinue = true;
            }
            // True if at least one path was verified. For an empty array it is the key file parse
            // result.
            return bContinue;
        } catch (Throwable e) {
            SDKLogger.writeLogEntry(TAG, "fail to verifyFiles" + e.toString());
            return false;
        }
    }

    /**
     * Copies the library's signature asset for the current ABI into the engine directory on every
     * verifyFiles call. An IllegalArgumentException from the copy is logged and rethrown with a
     * fixed message.
     */
    private void copyEngineManagerSignature() throws IllegalArgumentException {
        String srcPath = BaseEngine.ENGINE_DIR +  abi + File.separator + ENGINE_MANAGER_SIG;

        try {
            long lastModified = EngineAssetMetadata.getLastModified(srcPath);
            FileUtils.copyAsset(context, srcPath, signaturePath, lastModified);
        } catch (IllegalArgumentException e) {
            SDKLogger.writeLogEntry(TAG, "Signature copy failure");
            throw new IllegalArgumentException("libEngineManager signature copy failed", e);
        }
    }

    // re-copy the key file from assets when the bundled one is newer
    private void refreshKeyFile() throws IOException {
        // File.lastModified is 0 for a missing file, so a missing key file is copied whenever the
        // asset carries a positive timestamp.
        File keyFile = new File(keyFilePath);

        String keyPath = BaseEngine.ENGINE_DIR + KEY_FILE_NAME;
        long keyLastModified = EngineAssetMetadata.getLastModified(keyPath);

        if (keyLastModified > keyFile.lastModified()) {
            // The old file is deleted before the copy; if the copy then fails, no key file is left
            // and an IOException stops verifyFiles.
            keyFile.delete();
            int result = FileUtils.copyAsset(context, keyPath, keyFilePath, keyLastModified);
            if (result != 0) {
                SDKLogger.writeLogEntry(TAG, "Copy key file failure");
                throw new IOException("Cannot copy keyfile from assets.");
            }
        }
    }

    /**
     * Asks the context's class loader, through the non-public findLibrary method, where it would
     * load the EngineManager native library from. Returns null if the reflective call fails.
     */
    static String findEngineManagerPath(Context context) {
        String path = null;
        try {
            Method findLibrary = ClassLoader.class
                    .getDeclaredMethod("findLibrary", String.class);
            findLibrary.setAccessible(true);
            path = (String) findLibrary.invoke(context.getClassLoader(), "EngineManager");
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "fail to get EngineManager path. " + t.toString());
        }

        return path;
    }
}
