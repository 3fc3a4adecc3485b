package com.telsarix.enginesdk;

import android.content.Context;
import android.util.Base64;

import app.crypto.AesCrypto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Uploads the one crash log file in logDirectory, using the same hybrid-encryption packet format
 * as SuarezLogClient with log type 1.
 */
class SuarezCrashClient extends LogUploader {
    private static final String TAG = "SuarezCrashClient";
    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCxJVOMcpP+S6gwTRxzvte61qcOZGhMks0VXzi4gm/qMCdZaXRkEpIXNDh/nrS13Icc32wIAv7ocP0Muzp1X11ZHWg3P6nIVClz0y+/IIrDHzKPrNr+q6E5KHB4TvbnJtTzws/88zO85Nf9IsjivdfQi6/MUXur3dlBnPjgf/QbkQIDAQAB";
    private static final int logType = 1;

    SuarezCrashClient(String logDirectory, Context context) {
        super(context);
        this.logDirectory = logDirectory;
    }

    private String logDirectory;

    private int uploadCrashFile() {
        StringBuffer sb = new StringBuffer();
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            File[] files = new File(logDirectory).listFiles();
            // Uploads only when exactly one file is present; zero files, several files or an
            // unreadable directory all return -1.
            if (files == null || files.length != 1) {
                return -1;
            }

            // Two fresh random 16-character strings are generated for each upload and passed to
            // the AES step as its two key inputs; each is also RSA-encrypted so the receiver can
            // recover it.
            String randomKey1 = FileUtils.randomString(16);
            String randomKey2 = FileUtils.randomString(16);

            byte[] encKey1 = encryptWithPublicKey(randomKey1, PUBLIC_KEY);
            byte[] encKey2 = encryptWithPublicKey(randomKey2, PUBLIC_KEY);

            fileReader = new FileReader(files[0]);
            bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
                // readLine strips line endings, so every line is rejoined with "\n", including a
                // final one the file may lack.
                sb.append("\n");
            }

            byte[] encryptedFileContent = AesCrypto.encryptString(sb.toString(), randomKey1.getBytes(), randomKey2.getBytes());

            byte[] requestHeader = buildPacket(encKey1, encKey2, files[0].getName(), logType);
            if (requestHeader == null)
                return -1;
            // The packet is the header followed by the ciphertext, and the whole packet is then
            // Base64-encoded without line breaks.
            byte[] requestData = new byte[requestHeader.length + encryptedFileContent.length];
            System.arraycopy(requestHeader, 0, requestData, 0, requestHeader.length);
            System.arraycopy(encryptedFileContent, 0, requestData, requestHeader.length,
                    encryptedFileContent.length);

            return sendMessage(Base64.encodeToString(requestData, Base64.NO_WRAP));
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "Suarez crash log send request failed");
        } finally {
            FileUtils.closeQuietly(bufferedReader);
            FileUtils.closeQuietly(fileReader);
        }

        return -1;
    }

    /**
     * Returns -15 when there is no log directory and -1 on failure or after 60 seconds without a
     * result; otherwise it returns the upload result.
     */
    public int sendCrashLogInBackground() {
        if (logDirectory == null)
            return -15;
        try {
            pendingUpload = Executors.newSingleThreadExecutor().submit(new Callable<Integer>() {
                @Override
                public Integer call() {
                    // Command 37 is recorded for as long as the upload runs and removed only after
                    // uploadCrashFile returns.
                    CommandHistory.CommandFile commandFile = CommandHistory.newCommand(37, UpdaterEngine.getUpDirPath(context));
                    int resultCode = uploadCrashFile();
                    CommandHistory.deleteCommand(commandFile);
                    return resultCode;
                }
            });
            // Blocks the caller for at most 60 seconds. On timeout the task is not cancelled and
            // may continue in the background.
            Integer res = pendingUpload.get(60000L, TimeUnit.MILLISECONDS);

            return res == null ? -1 : res;
        } catch (Exception ignored) {
        } finally {
            pendingUpload = null;
        }
        return -1;
    }
}
