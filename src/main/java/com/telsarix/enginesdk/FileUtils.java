/*
 * Collects static helpers used across the SDK for file copying, asset extraction, HTTP bodies and
 * responses, device storage and network queries, native ABI selection and small encoding tasks. No
 * state is shared between calls apart from the log tag, so each method can be called on its own in
 * any order. Failures are reported in mixed styles: some methods return negative codes, some
 * return null or false, and others throw. Two groups call each other: findNativeAbi combines
 * getSupportedAbis and getApkAbis, while copyDirectory, copyAsset and unzipAsset rely on
 * closeQuietly, copyStream and deleteRecursively for copying and cleanup.
 */
package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 *  파일 관련 도우미 함수를 모은 클래스
 */
public class FileUtils {
    /**
     * Log tag passed to SDKLogger by every logging call in this class.
     */
    private static final String TAG = "SDKUtils";

    /**
     * http request 관련 함수
     */
    public static void writeBody(HttpURLConnection connection, String postBody) throws IOException {
        OutputStream outputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;

        try{
            // Asking for the output stream turns the connection into one that sends a request
            // body, so the method and headers must already be set.
            outputStream = connection.getOutputStream();
            outputStreamWriter = new OutputStreamWriter(outputStream);
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            // OutputStreamWriter is built without a charset, so the body is encoded with the
            // platform default charset. Closing the writer also closes the connection's output
            // stream, which ends the body.
            bufferedWriter.write(postBody);
            bufferedWriter.close();
        }
        finally {
            if(bufferedWriter!= null) {
                try {
                    // Closing an already closed BufferedWriter has no effect, so this second close
                    // only matters when write threw first.
                    bufferedWriter.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads an encoded file laid out as one header byte equal to 1, then Base64 text, then one
     * final byte that is never read. The decoded bytes are written to destination, and 0 is
     * returned on success; every failure is thrown.
     */
    public static int decodeFile( String source, String destination ) throws IOException {
        // Rejects any path that contains the sequence "../" before either file is opened.
        if( source.contains("../") ) {
            throw new IllegalArgumentException(source + "has invalid character");
        }
        if( destination.contains("../") ) {
            throw new IllegalArgumentException(destination + "has invalid character");
        }

        FileInputStream encFile = null;
        FileOutputStream binFile = null;

        try {
            File encFileNameObj = new File( source );
            encFile = new FileInputStream( source );
            binFile = new FileOutputStream( destination );

            // Base64 encoded file size
            int encFileSize = (int )encFileNameObj.length();

            // Decoded file size: smaller than encodedFileSize
            // Read encoded file
            // The first text(1 byte) is initial read length.

            // total encoded text length except initial read length
            if (encFileSize < 2) {
                throw new IOException("file size error");
            }
            // Two bytes are excluded from the payload, the header byte and the last byte of the
            // file. For a 10-byte file, byte 0 is the header, bytes 1 to 8 are decoded and byte 9
            // is left unread.
            byte[] encBytes = new byte[ encFileSize - 2 ];
            // read() returns the first byte as 0 to 255, or -1 for an empty stream, and anything
            // other than 1 is rejected.
            if(encFile.read() != 1) {
                throw new IOException("initial read length error");
            }
            int encRdLen;
            encRdLen = encFile.read(encBytes, 0, encFileSize - 2);

            // A single read call must fill the whole buffer, so a short read is treated as an
            // error rather than retried.
            if (encRdLen != (encFileSize - 2)) {
                throw new IOException("read length error");
            }
            // Android's Base64.decode throws IllegalArgumentException on malformed input, and that
            // exception passes straight out of this method.
            byte[] decodedBytes = Base64.decode(encBytes, Base64.DEFAULT);
            binFile.write(decodedBytes);

            return 0;
        } catch ( IOException e ) {
            throw e;
        } finally {
            // The output is closed before the input, on success and on failure alike.
            closeQuietly(binFile);
            closeQuietly(encFile);
        }
    }

    /**
     * 요청 문자열 생성 역할을 하는 함수
     * 기존 key, value가 url에 적합하지 않아서 <br>
     * UTF-8로 인코딩해서 리턴한다. <br>
     * 파라미터를 받았을 때 디코딩 해야한다. <br>
     * @param key 요청 문자열 key 값
     * @param value 요청 문자열 value 값
     * @return [key]=[value] 형식의 문자열 리턴
     * @throws UnsupportedEncodingException
     */
    public static String buildRequest(String key, String value) throws UnsupportedEncodingException {
        // The result is built only when both arguments are non-null.
        StringBuilder builder = new StringBuilder();
        SDKLogger.writeTaggedLog(TAG, "buildRequest start.");
        try {
            if(null == key || null == value) {
                throw new IllegalArgumentException("Cannot build requests - invalid key or value.");
            }
            // Key and value are form-encoded separately, so spaces become '+' and reserved
            // characters become %XX. For example, key "a b" with value "x&y" yields "a+b=x%26y".
            builder.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
        }
        catch (Throwable throwable) {
            SDKLogger.writeTaggedLog(TAG, "buildRequest error. " + throwable.toString());
            // The error is logged and then the same throwable is rethrown. Java's precise rethrow
            // keeps the declared checked type as UnsupportedEncodingException.
            throw throwable;
        }

        return builder.toString();
    }

    /**
     * 파라미터로 받은 Uri에 해당하는 권한을 갖고 있는지 반환한다.
     * @param context 호출하는 컨텍스트
     * @param uri 확인하고자 하는 Uri
     * @return 권한 여부
     */
    public static boolean hasUriPermission(@NonNull Context context, @NonNull Uri uri) {
        int permission;
        // Checks only read access for this process's own pid and uid. Write grants are not
        // considered.
        permission = context.checkUriPermission(uri, Process.myPid(), Process.myUid(), Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return (permission == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Closeable을 안에서 close 해주는 함수
     * @param closeable 닫을 대상
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        // Null is ignored, and any Throwable raised by close() is swallowed, including unchecked
        // ones.
        if(closeable == null)
            return;
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * copyDir 관련 함수
     */
    public static int copyDirectory(File fsrcDir, File fdestDir) throws IllegalArgumentException {
        // Recursively mirrors the contents of fsrcDir into fdestDir. Returns 0 on success, -1 when
        // a source directory cannot be listed, and -252 when any exception occurs; a nested
        // failure code is passed up unchanged.
        byte[] buffer = new byte[1024];

        if(fsrcDir == null || fdestDir == null) {
            throw new IllegalArgumentException("Invalid parameter.");
        }

        InputStream in = null;
        OutputStream out = null;
        File[] list;
        File temp = null;
        try {
            // listFiles returns null when fsrcDir is not a directory or cannot be read. This is
            // the only path that yields -1.
            list = fsrcDir.listFiles();

            if(list == null)
                return -1;

            for (File file : list) {
                // Each destination entry keeps the source entry's name directly under fdestDir.
                String pathWithoutFileName = fdestDir.getAbsolutePath() + File.separator + file.getName();
                temp = new File(pathWithoutFileName);

                if (file.isDirectory()) {
                    // An existing destination directory is reused. mkdirs is called only when the
                    // directory is missing.
                    if ( !temp.exists() && !temp.mkdirs()) {
                        throw new IOException("Failed mkdirs(" + pathWithoutFileName + ")");
                    }

                    // A non-zero result from a subdirectory stops the whole copy. Files already
                    // copied stay in place.
                    int ret = copyDirectory(file, temp);
                    if (ret != 0) {
                        return ret;
                    }
                } else {
                    long len = file.length();
                    long tlen = temp.length();
                    long mtime = file.lastModified();
                    long tmtime = temp.lastModified();
                    // A file is skipped when the destination exists with the same length and
                    // timestamp. The exists check is needed because length() and lastModified()
                    // both return 0 for a missing file, so an empty source would otherwise match.
                    if (temp.exists() && len == tlen && mtime == tmtime) {
                        continue;
                    }

                    if ((temp.getParentFile() != null && temp.getParentFile().exists()) || temp.getParentFile().mkdirs()) {
                        in = new FileInputStream(file);
                        out = new FileOutputStream(temp);
                        int cnt;
                        long totalRead = 0;
                        // Copies in 1024-byte chunks and counts the bytes so the total can be
                        // checked against the source length taken earlier.
                        while ((cnt = in.read(buffer)) != -1) {
                            out.write(buffer, 0, cnt);
                            totalRead += cnt;
                        }

                        // If the source changed size during the copy, the totals differ and the
                        // copy fails.
                        if (len != totalRead) {
                            throw new IOException("Failed to copy file(" + pathWithoutFileName + ")");
                        }

                        // Copying the source timestamp lets the skip check above recognise this
                        // file as unchanged on later runs.
                        if (!temp.setLastModified(mtime)) {
                            throw new IOException("Failed to set modified time(" + pathWithoutFileName + ")");
                        }

                        // Streams are closed after each file because in and out are reassigned for
                        // every entry in the loop.
                        out.close();
                        in.close();
                    } else {
                        throw new IOException("Failed mkdirs(" + pathWithoutFileName + ")");
                    }
                }
            }
        } catch (Exception e) {
            // temp holds the last destination path handled, so only that entry, which may be a
            // directory, is deleted. Earlier copies are kept.
            closeQuietly(in);
            closeQuietly(out);
            deleteRecursively(temp);
            return -252;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return 0;
    }

    /**
     * Copy default asset to target path<br>
     * If last modified time is not 0, update last modified time of copied file too.
     * @param context
     * @param sourceDirPath    path of asset to copy
     * @param targetPath  if exist, overwrite and change last modified time
     * @param lastModified new last modified time in milliseconds
     * @return 0 if no error happened
     */
    public static int copyAsset(Context context, String sourceDirPath, String targetPath, long lastModified) throws IllegalArgumentException {

        // lastModified must be zero or positive. A value of 0 means the copied file keeps its
        // natural timestamp.
        if(context == null || isBlank(sourceDirPath) || isBlank(targetPath) || lastModified < 0) {
            throw new IllegalArgumentException("Invalid parameter.");
        }

        boolean res = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        FileOutputStream fos = null;
        File targetFile = null;
        try {
             targetFile = new File(targetPath);
             // The result of mkdirs is ignored, and the following isDirectory check decides
             // instead, returning -11 if the parent is still not a directory.
             targetFile.getParentFile().mkdirs();
             if(!targetFile.getParentFile().isDirectory()) {
                 return -11;
             }

             // Passing the path through File normalises separators before it is used as an asset
             // name.
             inputStream = context.getAssets().open(new File(sourceDirPath).getPath());

             outputStream = fos = new FileOutputStream(targetFile);

            // Success needs the byte count copied to equal the asset stream's available() value
            // taken before copying; see copyStream.
            res = copyStream(inputStream, outputStream);
            if (res == false) {
                throw new IOException("File Copy failed.");
            }
            else {
                // The timestamp is applied only after a successful copy, and only when a non-zero
                // time was given.
                if (lastModified != 0) {
                    if(!targetFile.setLastModified(lastModified)) { // Change last modified time
                        throw new IOException("Change File Time failed.");
                    }
                }
            }
            return 0;
        }
        catch (Exception e) {
            // close the target before deleting it
            if(fos != null) {
                try {
                    fos.close();
                    // Nulling outputStream stops the finally block from closing the same stream a
                    // second time.
                    outputStream = null;
                } catch ( Exception e1 ) {
                    // do nothing
                }
            }
            // The partly written target is deleted, and the log records whether that delete
            // worked.
            if(targetFile != null) {
                if(!targetFile.delete()) {
                    SDKLogger.writeLogEntry(TAG, "Copy failed: ["+ targetPath +"], delete failed.");
                }
                else {
                    SDKLogger.writeLogEntry(TAG, "Copy failed: ["+ targetPath +"]");
                }
            }
            e.printStackTrace();
        }
        finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch ( Exception e ) {
                    // do nothing
                }
            }

            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch ( Exception e ) {
                    // do nothing
                }
            }
        }

        // Reached only through the catch block, because the try block returns 0 on success.
        return -252;
    }

    /**
     * Copies all bytes and reports whether the total read matches inputStream.available() taken
     * before the first read. Returns false at once if either stream is null.
     */
    public static boolean copyStream(@NonNull InputStream inputStream, @NonNull OutputStream outputStream) throws IOException {

        boolean res;

        if(inputStream == null || outputStream == null) {
            return false;
        }

        byte[] buffer = new byte[1024];

        int length;
        int read = 0;
        // available() gives only an estimate. For a stream that reports 0 and then yields 500
        // bytes, all 500 are written but the result is false.
        int inputFileSize = inputStream.available();

        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
            read += length;
        }

        res = (inputFileSize == read);
        return res;
    }

    /**
     * Deletes depth-first, removing children before their directory. It stops and returns false at
     * the first child that cannot be deleted, or when a directory cannot be listed.
     */
    public static boolean deleteRecursively(File file) {
        if(file == null) {
            return false;
        }
        if (file.isDirectory()) {
            String[] children = file.list();
            if(children == null) {
                return false;
            }
            for (String child : children) {
                boolean ret = deleteRecursively(new File(file, child));
                if (!ret) {
                    return false;
                }
            }
        }

        // For a plain file, or for a directory whose children are all gone, the result is that of
        // File.delete.
        return file.delete();
    }

    public static boolean safeEquals(Object o1, Object o2) {
        // Null-safe equality: two nulls are equal, a single null is not, and otherwise o1.equals
        // decides.
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }

    /**
     * Extracts a zip stored in the app's assets into local storage. Returns 0 on success, -231
     * when no parent path exists, and -1 when any throwable occurs.
     */
    public static int unzipAsset(@NonNull Context context, @NonNull String zipFileName) {

        byte[] buffer = new byte[1024];

        // The target root is the parent of filesDir/zipFileName. For "data.zip" that parent is
        // filesDir itself, so entries land directly in filesDir.
        File folder = new File(context.getFilesDir() + File.separator + zipFileName);
        InputStream is = null;
        ZipInputStream zis = null;

        File unzipFile = null;
        FileOutputStream fout = null;

        try {
            is = context.getAssets().open( new File(zipFileName).getPath());
            zis = new ZipInputStream(is);

            ZipEntry ze;
            String path = folder.getParent();
            if ( path == null ) {
                // root directory has no parent.
                return -231;
            }
            // The trailing separator makes the prefix check below exact, so a sibling such as
            // "files2" does not pass as being inside "files".
            String canonicalPath = new File(path).getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                // Need to create directories if not exists, or
                // it will generate an Exception...
                unzipFile = new File(canonicalPath + filename);
                // Each entry is resolved to a canonical path, and any name that resolves outside
                // the root, such as one containing "../", aborts the extraction.
                if(!unzipFile.getCanonicalPath().startsWith(canonicalPath)) {
                    throw new SecurityException("zip path traversal vulnerability found!");
                }

                if (ze.isDirectory()) {
                    // The result of mkdirs is ignored, and the isDirectory check that follows
                    // decides.
                    unzipFile.mkdirs();
                    if(!unzipFile.isDirectory()) {
                        throw new IOException("Cannot create directory: "+ unzipFile.getPath());
                    }
                    zis.closeEntry();
                    unzipFile = null;
                    continue;
                }


                // To prevent create directory fail, check existence
                if (!unzipFile.getParentFile().exists() && !unzipFile.getParentFile().mkdirs()) {
                    // Parent directories are created for file entries because an archive may list
                    // a file before its directory entry, or omit that entry entirely.
                    throw new IOException("Failed mkdirs(" + unzipFile + ")");
                }

                // An existing file with the same name is overwritten.
                fout = new FileOutputStream(unzipFile);

                int n;
                int fw = 0;
                while ((n = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, n);
                    fw += n;
                }

                // The byte count written must equal the size recorded in the entry, or the entry
                // counts as failed.
                if(fw != ze.getSize()) {
                    throw new IOException("Cannot extract file: " + filename + ", fwrite failed.");
                }

                fout.close();
                zis.closeEntry();
                // entry completed, keep it if reading the next one fails
                unzipFile = null;
            }

            // Files extracted before a failure are kept. Only the entry in progress, tracked by
            // unzipFile, is removed in the catch block.
            return 0;
        } catch(Throwable e) {
            e.printStackTrace();
            if(zis != null) {
                try {
                    zis.closeEntry();
                } catch ( Throwable e1 ) {
                    // do nothing
                }
            }
            closeQuietly(fout);
            // unzipFile is non-null only while an entry is partly written, so only that partial
            // output is deleted.
            if(unzipFile != null) {
                deleteRecursively(unzipFile);
            }
        } finally {
            closeQuietly(zis);
            closeQuietly(is);
            closeQuietly(fout);
        }

        // Reached only after the catch block. fout may be closed twice, which closeQuietly
        // tolerates.
        return -1;
    }

    /**
     * Streams the response body into fileName when the status is 200 and returns 0. A 404 returns
     * -18 without creating a file, and any other status throws ConnectException.
     */
    public static int downloadToFile(HttpsURLConnection httpsURLConnection, String fileName) throws IOException {
        BufferedInputStream in = null;
        FileOutputStream fout = null;

        final int BUFFER_SIZE = 1024;
        byte[] data = new byte[BUFFER_SIZE];

        try {
            int responseCode = httpsURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(httpsURLConnection.getInputStream());
                fout = new FileOutputStream(fileName);

                int count;
                while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
                    fout.write(data, 0, count);
                }
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND){
                // The early return still runs the finally block, which has nothing to close at
                // this point.
                return -18;
            } else {
                throw new ConnectException("HTTP Error, Response: " + responseCode);
            }
        } finally {
            // The file stream is closed before the network stream, and close errors are ignored so
            // they cannot hide an earlier exception.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    // nothing
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing
                }
            }
        }

        return 0;
    }

    /**
     * find abi to load native library<br>
     * only supported abis are armeabi-v7a, arm64-v8a, x86, x86_64
     * @param context need context to get application context
     * @param apkPkg apk package
     * @return supported abi or null. if abi is not supported, return null
     */
    public static String findNativeAbi(Context context, String apkPkg) throws IllegalArgumentException {

        // Picks the first device ABI, in preference order, that the package also ships. Returns
        // null when none match, when either lookup returns null, or when an exception occurs.
        if (context == null || isBlank(apkPkg)) {
            throw new IllegalArgumentException("Invalid application context.");
        }

        String res = null;
        // run finding abi
        try {
            String[] supportedAbis = FileUtils.getSupportedAbis(context);
            if (supportedAbis != null) {
                String[] ghapkAbis = FileUtils.getApkAbis(context, apkPkg);
                if (ghapkAbis != null) {
                    // If the package has no recognised native-library entries, the device's most
                    // preferred ABI is returned.
                    if (ghapkAbis.length == 0) {
                        // no native library in apk: use the most preferred device abi
                        res = supportedAbis[0];
                    } else {
                        // The outer loop runs over device ABIs, so the device's preference order
                        // decides ties. If the device lists arm64-v8a before armeabi and the
                        // package has both, the result is arm64-v8a.
                        for (String supportedAbi : supportedAbis) {
                            boolean found = false;
                            for (String ghapkAbi : ghapkAbis) {
                                if (supportedAbi.equals(ghapkAbi)) {
                                    found = true;
                                    // A match on "armeabi-v7a" is reported as "armeabi". Any other
                                    // match is returned unchanged.
                                    if (ghapkAbi.equals("armeabi-v7a")) {
                                        // apk has armeabi directory includes .so
                                        res = "armeabi";
                                    } else {
                                        res = ghapkAbi;
                                    }
                                }
                                if(found) {
                                    break;
                                }
                            }
                            if(found) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the caller sees null.
            e.printStackTrace();
        }

        return res;
    }

    /**
     * get available space of external storage
     * @return available space in bytes or -1 if external storage is unavailable
     */
    public static long getExternalAvailableBytes() {
        // Returns -1 unless the primary external storage state is exactly MEDIA_MOUNTED. A
        // read-only mount also gives -1.
        String state = Environment.getExternalStorageState();
        long availableSpace;
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            File externalDirectory = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(externalDirectory.getPath());

            // getAvailableBytes counts the bytes free for this app, which can be less than the raw
            // free space.
            availableSpace = stat.getAvailableBytes();
        }
        else {
            availableSpace = -1;
        }
        return availableSpace;
    }

    /**
     * get available space of internal storage
     * @return available space in bytes
     */
    public static long getDataAvailableBytes() {
        // The data partition is always queried and no mount check is needed, so this never returns
        // -1.
        File internalDirectory = Environment.getDataDirectory();
        StatFs stat = new StatFs(internalDirectory.getPath());

        return stat.getAvailableBytes();
    }

    /**
     * get total space of external storage
     * @return total space in bytes or -1 if external storage is unavailable
     */

    public static long getExternalTotalBytes() {
        // -1 is the default and is replaced only when external storage is mounted.
        long res = -1;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            File externalDirectory = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(externalDirectory.getPath());

            res = stat.getTotalBytes();
        }

        return res;
    }

    /**
     * get total space of internal storage
     * @return total space in bytes
     */
    public static long getDataTotalBytes() {
        File internalDirectory = Environment.getDataDirectory();
        StatFs stat = new StatFs(internalDirectory.getPath());

        return stat.getTotalBytes();
    }

    /*
     * get network types - wifi or mobile data
     * @return one of ConnectivityManager.TYPE_* or -1
     */
    @SymbolIndex.IndexAnnotation(index=182)
    @SuppressLint("MissingPermission")
    public static int getNetworkType(Context context) throws IllegalArgumentException {

        // Returns ConnectivityManager.TYPE_WIFI or TYPE_MOBILE on API 29 and later. Earlier
        // versions return whatever getType reports for the active connected network. Otherwise the
        // result is -1.
        if (context == null) {
            throw new IllegalArgumentException("Invalid application context.");
        }

        // -1 is also the result when an exception is caught, because networkType is never changed
        // before the failing call.
        final int none = -1;
        int networkType = none;

        // get current network type
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                SDKLogger.writeLogEntry(TAG, "connectivity manager is null");
                return none; // return NONE
            }
            // From API 29 the transport is read from NetworkCapabilities. Older versions use the
            // NetworkInfo API instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // try to get network type when versioncode is 29 or above
                Network network = connectivityManager.getActiveNetwork();
                if (network == null) {
                    SDKLogger.writeLogEntry(TAG, "current network is null");
                    return none; //return NONE
                }
                NetworkCapabilities networkInfo = connectivityManager.getNetworkCapabilities(network);
                if (networkInfo == null) {
                    SDKLogger.writeLogEntry(TAG, "capabilities are null");
                    return none; //return NONE
                }
                // can get either mobile or wifi
                if (networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    // Wi-Fi is checked first, so a network that reports both Wi-Fi and cellular
                    // counts as Wi-Fi.
                    networkType = ConnectivityManager.TYPE_WIFI; //return wifi
                } else if (networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    networkType = ConnectivityManager.TYPE_MOBILE; //return mobile
                } else {
                    SDKLogger.writeLogEntry(TAG, "capabilities doesn't have wifi or cellular");
                    networkType = none; //return NONE
                }
            } else { // below 29
                // A network that exists but is not yet connected leaves the result at -1.
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (null != activeNetwork && activeNetwork.isConnected()) {
                    networkType = activeNetwork.getType();
                    SDKLogger.writeLogEntry(TAG, "network type: " + networkType);
                }
            }
        } catch (Exception e){
            // Errors such as a missing permission are logged rather than thrown.
            SDKLogger.writeLogEntry(TAG, "fail to get network type: " + e.toString());
        }
        return networkType;
    }

    /**
     * @return The set of supported ABIs for this device, in the order of preference (the most
     * preferred ABI is the first element in the array).
     */
    @SuppressLint("InlinedApi")
    public static String[] getSupportedAbis(Context context) throws IllegalArgumentException {

        // context is only checked for null. The ABI list comes from Build.SUPPORTED_ABIS, which is
        // ordered from most to least preferred.
        if (context == null) {
            throw new IllegalArgumentException("Invalid application context.");
        }

        try {
            return Build.SUPPORTED_ABIS;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @return The set of available ABIs for apk
     */
	public static String[] getApkAbis(Context context, String pkg) throws IllegalArgumentException {
        // Opens the installed package's APK as a zip and collects the ABI names implied by its
        // entry paths, each ABI once. Returns null when the package cannot be found or an
        // exception occurs.
        if (context == null || isBlank(pkg)) {
            throw new IllegalArgumentException("Invalid application context.");
        }

		ZipFile apk = null;
        try {
            // GET_UNINSTALLED_PACKAGES also allows lookup of packages that are not fully
            // installed. A missing package throws NameNotFoundException, which the catch block
            // turns into null.
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (app == null) {
                return null;
            }
            apk = new ZipFile(app.sourceDir);

            // A HashSet removes duplicate ABIs, so the returned array has no defined order.
            HashSet<String> abiSet = new HashSet<String>();
            Enumeration<? extends ZipEntry> entries = apk.entries();
            if(entries == null) {
                return null;
            }

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // Each entry is matched against LibraryPaths prefixes in a fixed order, and the
                // first prefix that matches decides the ABI name added.
                if (entryName.startsWith(LibraryPaths.LIB_PATH_ARMEABI)) {
                    abiSet.add("armeabi");
                } else if (entryName.startsWith(LibraryPaths.LIB_PATH_ARM64_V8A)) {
                    abiSet.add("arm64-v8a");
                } else if (entryName.startsWith(LibraryPaths.LIB_PATH_X86)) {
                    abiSet.add("x86");
                } else if (entryName.startsWith(LibraryPaths.LIB_PATH_X86_64)) {
                    abiSet.add("x86_64");
                }
            }

            // An APK with no matching entries yields an empty array, not null, and findNativeAbi
            // treats that case separately.
            return abiSet.toArray(new String[abiSet.size()]);
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
			if(apk != null) {
				try{
					apk.close();
				} catch (IOException e) {
                    e.printStackTrace();
                }
			}
		}

		return null;
	}

    public static boolean isBlank(String str) {
        // trim removes characters up to U+0020, so a string made only of spaces, tabs or newlines
        // counts as blank.
        return (str == null || str.trim().length() == 0);
    }

    public static PublicKey parsePublicKey(byte[] key, String algorithm) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // key holds Base64 text of an X.509 SubjectPublicKeyInfo encoding, and algorithm names the
        // KeyFactory, for example "RSA". Malformed Base64 throws IllegalArgumentException from
        // Base64.decode.
        byte[] decoded = Base64.decode(key, Base64.NO_WRAP);
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(decoded));
    }

    public static boolean isScopedStorage(@NonNull Context context) {
        // Scoped storage does not apply before API 29.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }

        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo == null) {
            return false;
        }
        // Apps targeting below API 29 keep the old storage model.
        if (appInfo.targetSdkVersion < Build.VERSION_CODES.Q) {
            return false;
        }

        // On API 30 and later, an app targeting 30 or higher that holds all-files access is
        // treated as not scoped.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && appInfo.targetSdkVersion >= Build.VERSION_CODES.R ) {
            if (Environment.isExternalStorageManager()) {
                // Have All files access permission
                return false;
            }
        }

        // The final decision rests on the legacy external storage flag the system reports for this
        // app.
        if(Environment.isExternalStorageLegacy()) {
            SDKLogger.writeTaggedLog(TAG, "LegacyExternalStorage true");
            return false;
        } else {
            SDKLogger.writeTaggedLog(TAG, "ScopedStorage mode");
            return true;
        }
    }

    public static String randomString(int len) {
        final char[] charSet = "abcdefghijklmnopqrstuvwxyzABCDEEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        char[] buf;
        StringBuilder builder = new StringBuilder();
        // Lengths below 1 are rejected before any buffer is allocated.
        if (len < 1)
            throw new IllegalArgumentException("length < 1 ");
        buf = new char[len];
        java.util.Random rand = new java.util.Random();

        for (int i = 0; i < buf.length; i++) {
            // Each character is drawn from charSet with java.util.Random, using a new instance
            // created for each call.
            buf[i] = charSet[rand.nextInt(charSet.length)];
            builder.append(buf[i]);
        }

        return  builder.toString();
    }
    // HTTP URL Connection 사용시 연결이 성공했으면 서버에서 사용자에게 응답한 (Response)문자열을 받아온다
    public static String readResponse(HttpURLConnection con) throws IOException {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        try{
            // Only status 200 is accepted. Any other code, including other 2xx codes, throws
            // ConnectException.
            int responseCode = con.getResponseCode();
            if (responseCode == 200) // 정상적으로 응답받음
            {
                br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                while ((inputLine = br.readLine()) != null)
                {
                    // readLine strips line terminators, so the lines are joined with nothing
                    // between them. A body "a\nb" becomes "ab".
                    sb.append(inputLine);
                }

                br.close();
            }
            else {
                throw new ConnectException("HTTP Error, Response: [" + responseCode + "]");
            }
        }
        finally {
            if(br != null) {
                try {
                    br.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Little-endian layout with the lowest byte first. For 0x12345678 the result is {0x78, 0x56,
     * 0x34, 0x12}.
     */
    public static byte[] intToBytes(int value) {
        byte[] dest = new byte[4];

        dest[3] = (byte)(value >> 24);
        dest[2] = (byte)(value >> 16);
        dest[1] = (byte)(value >> 8);
        dest[0] = (byte)(value);


        return dest;
    }

    public static String toReversedHex(String hexStr, int radix){
        String retValue = "";

        if (null == hexStr)
            return retValue;

        try {
            // "0x" is stripped only when more text follows it, while "0X" is stripped whenever it
            // leads the string.
            if(((hexStr.length() > 2) && hexStr.startsWith("0x")) || hexStr.startsWith("0X")) {
                hexStr = hexStr.substring(2);
            }

            // The text is parsed in the given radix, and longValue keeps only the low 64 bits of
            // the value.
            BigInteger bi = new BigInteger(hexStr, radix);

            // The 8 bytes are reversed and printed without leading zeros. For "0x01" with radix
            // 16, the value 1 becomes 0x0100000000000000 and the result is "100000000000000".
            long value = Long.reverseBytes(bi.longValue());
            retValue = Long.toHexString(value);
        } catch (Throwable e) {
            // Any parse error, such as an empty string or a digit that is invalid for the radix,
            // results in an empty string.
            retValue = "";
        }

        return retValue;
    }
}
