package com.telsarix.enginesdk;

import android.content.Context;
import android.util.Base64;

import app.crypto.AesCrypto;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Encrypts an arbitrary byte payload with two random keys and uploads it as log type 5.
 */
public class SuarezLogClient extends LogUploader {
    private static final String TAG = "SuarezLogClient";
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJNJoruC9/e7egwU4z+euV6xtMpCgn9e9DhFl2+88mdpq8/UuXa4O7cT7+lgg6Fd1F/D8Z8hXLYKrRM5lUonv75+T3+y4yHAM6xxKvKtuI8UWlRA6y6psNSLV0tLKP4AkAzrx+dVqrySUylFXFi4xrJQDn0Y1HQEHQb1amLKiYgwIDAQAB";
    private static final int logType = 5;

    SuarezLogClient(Context context) {
        super(context);
    }

    private int encryptAndSend(byte[] rawData, String fileName) {
        try {
            String randomKey1 = FileUtils.randomString(16);
            String randomKey2 = FileUtils.randomString(16);

            byte[] encKey1 = encryptWithPublicKey(randomKey1, PUBLIC_KEY);
            byte[] encKey2 = encryptWithPublicKey(randomKey2, PUBLIC_KEY);

            // Unlike the crash client, this encrypts the raw bytes directly, without decoding them
            // to a string first.
            byte[] encryptedFileContent = AesCrypto.encrypt(rawData, randomKey1.getBytes(), randomKey2.getBytes());
            byte[] requestHeader = buildPacket(encKey1, encKey2, fileName, logType);
            if (requestHeader == null)
                return -1;
            byte[] requestData = new byte[requestHeader.length + encryptedFileContent.length];
            System.arraycopy(requestHeader, 0, requestData, 0, requestHeader.length);
            System.arraycopy(encryptedFileContent, 0, requestData, requestHeader.length,
                    encryptedFileContent.length);

            return sendMessage(Base64.encodeToString(requestData, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            SDKLogger.writeLogEntry(TAG, "Suarez log send request failed");
        }
        return -1;
    }

    /**
     * Returns -15 for null data or file name, and -1 on failure or after 60 seconds without a
     * result.
     */
    public int sendLogInBackground(byte[] rawData, String fileName) {
        if (rawData == null || fileName == null)
            return -15;
        try {
            pendingUpload = Executors.newSingleThreadExecutor().submit(new Callable<Integer>() {
                @Override
                public Integer call() {
                    CommandHistory.CommandFile commandFile = CommandHistory.newCommand(37, UpdaterEngine.getUpDirPath(context));
                    // rawData is captured by reference, so the caller must not change the array
                    // before this call returns.
                    int resultCode = encryptAndSend(rawData, fileName);
                    CommandHistory.deleteCommand(commandFile);
                    return resultCode;
                }
            });
            // On timeout the task is not cancelled; the command 37 record stays until the task
            // finishes.
            Integer res = pendingUpload.get(60000L, TimeUnit.MILLISECONDS);

            return res == null ? -1 : res;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pendingUpload = null;
        }
        return -1;
    }
}
