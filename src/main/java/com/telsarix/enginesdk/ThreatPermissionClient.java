package com.telsarix.enginesdk;

import android.content.Context;
import android.util.Base64;

import app.crypto.AesCrypto;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

class ThreatPermissionClient extends LogUploader {

    private static final String TAG = "ThreatPermissionClient";
    private static final int MAX_RETRIES = 4;
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvo76N8OHVnaLGXNmczdiWfjMiWvyAPyNHe2EVBAdfGJ02MMU5R+5pUd3lFm9y9muGLspG3EPM1fNfnUgwEyIQoR5PufNPxW0gryShhupBq4yGi5vUfHahdvDOtdPEb0c2l7ZPpXKpaB0ABKln9btYvP503mJEPRsa/vfl8pBetQIDAQAB";

    ThreatPermissionClient(Context context) {
        super(context);
    }

    /**
     * Returns null when the Android id is missing or too short; the first two characters are
     * dropped before the timestamp is appended.
     */
    private String createRequestId() {
        try {
            String androidId = EngineMetadata.getMetadataString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);
            if (androidId == null) {
                return null;
            }
            long currentTimeMillis = System.currentTimeMillis();
            return String.format(Locale.US, "%s_%d", androidId.substring(2), currentTimeMillis);
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Hybrid encryption: a random 16 character AES key and IV are each RSA-encrypted with the
     * public key, and the plaintext is AES-encrypted with them. Returns -1 on any failure,
     * otherwise the result of sendMessage.
     */
    private int sendRequest(final String plaintext) {
        try {
            String aesKey = FileUtils.randomString(16);
            String aesIv = FileUtils.randomString(16);
            final byte[] rsaEncryptedKey = encryptWithPublicKey(aesKey, PUBLIC_KEY);
            final byte[] rsaEncryptedIv = encryptWithPublicKey(aesIv, PUBLIC_KEY);
            final byte[] aesCipher = AesCrypto.encryptString(plaintext, aesKey.getBytes(), aesIv.getBytes());
            final String requestId = createRequestId();
            if (requestId == null) {
                return -1;
            }
            final byte[] packet = buildPacket(rsaEncryptedKey, rsaEncryptedIv, requestId, MAX_RETRIES);
            if (packet == null) {
                return -1;
            }
            // The header packet comes first, then the AES ciphertext; the whole is Base64 without
            // line breaks.
            byte[] finalPacket = new byte[packet.length + aesCipher.length];
            System.arraycopy(packet, 0, finalPacket, 0, packet.length);
            System.arraycopy(aesCipher, 0, finalPacket, packet.length, aesCipher.length);
            String base64 = Base64.encodeToString(finalPacket, Base64.NO_WRAP);
            return sendMessage(base64);
        } catch (Throwable ex) {
            SDKLogger.writeLogEntry(TAG, "Threat Permission send request failed");
        }
        return -1;
    }

    /**
     * Blocks the caller for up to 60 seconds; a timeout, interruption or task error returns -1.
     */
    int checkPermission(final String plaintext) {
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            pendingUpload = executor.submit(new Callable<Integer>() {
                @Override
                public Integer call() {
                    // The command entry is recorded before sending and deleted afterwards, so only
                    // an interrupted send leaves it behind.
                    CommandHistory.CommandFile commandFile = CommandHistory.newCommand(45,
                        AvEngine.getAvDir(context));
                    int retVal = sendRequest(plaintext);
                    CommandHistory.deleteCommand(commandFile);
                    return retVal;
                }
            });
            return pendingUpload.get(60 * 1000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Cleared on every path so a stale future is not left in pendingUpload.
            pendingUpload = null;
        }
    }
}
