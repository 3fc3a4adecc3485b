package com.telsarix.enginesdk;

import android.content.Context;

import java.net.URL;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.concurrent.Future;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;

/**
 * SDK의 로그를 업로드하는 클래스입니다.
 */
class LogUploader {
    private static final String COLLECT_URL = "https://logs.example/collect.jsp";
    private static final int PROTOCOL_VERSION = 2;
    private static final int FIELD_COUNT = 9;
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 30000;
    /**
     * 60000 ms, the worst case for one sendMessage: connect plus read timeout.
     */
    static final int DEFAULT_TIMEOUT_MS = CONNECT_TIMEOUT_MS + READ_TIMEOUT_MS;

    private static final String RSA_KEY_ALGORITHM = "RSA";
    private static final String RSA_CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String LOG_TAG = "EngineLogClient";

    Context context = null;
    private String clientDataName = "clientData";
    Future<Integer> pendingUpload = null;

    LogUploader(Context context) {
        this.context = context;
    }

    /**
     * key 데이터를 공개키로 암호화합니다.
     *
     * @param key 암호화할 데이터
     * @param publicKeyData 공개키 데이터
     * @return 암호화 결과를 리턴해줍니다.
     */
    byte[] encryptWithPublicKey(String key, String publicKeyData) {
        try {
            PublicKey publicKey = FileUtils.parsePublicKey(publicKeyData.getBytes(), RSA_KEY_ALGORITHM);
            if(publicKey == null) {
                return null;
            }
            Cipher aCipher = Cipher.getInstance(RSA_CIPHER_TRANSFORMATION);
            if(aCipher == null) {
                return null;
            }
            aCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 padding limits key to the modulus size minus 11 bytes, e.g. 245 bytes for a
            // 2048-bit key; longer input makes doFinal throw and this returns null.
            return aCipher.doFinal(key.getBytes());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The collect server: mmsv.ini's [report] server, else COLLECT_URL.
     */
    private static String collectUrl() {
        MmsvManager config = MmsvManager.getInstance();
        String server = config == null ? null : config.getReportServer();
        return server == null ? COLLECT_URL : server;
    }

    /**
     * 암호화된 프로토콜 패킷을 수집 서버로 전송합니다.
     *
     * @param packet 프로토콜 패킷
     * @return 항상 0
     */
    int sendMessage(String packet) {
        try {
            URL url = new URL(collectUrl());
            HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();
            String response;
            if (httpConn != null) {
                httpConn.setUseCaches(false); // Post 방식은 cache 지원 안함
                httpConn.setDoOutput(true); // Writing
                httpConn.setConnectTimeout(CONNECT_TIMEOUT_MS); // Connect Timeout period
                httpConn.setReadTimeout(READ_TIMEOUT_MS); // Response Timeout period
                httpConn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
                String postData = FileUtils.buildRequest(clientDataName, packet);
                FileUtils.writeBody(httpConn, postData);
                response = FileUtils.readResponse(httpConn);
                SDKLogger.writeTaggedLog(LOG_TAG, "server apply message: " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are only printed; callers cannot tell a failed send from a successful one.
            return 0;
        }
        return 0;
    }

    /**
     * 프로토콜 패킷을 생성합니다.
     * 전체 크기(4), 프로토콜 버전(4), 메시지 유형(4) 뒤에
     * 세 데이터 필드가 각각 크기(4)와 데이터 순으로 이어집니다.
     *
     * @param encryptedKey 첫 번째 데이터 필드
     * @param encryptedIv 두 번째 데이터 필드
     * @param clientData 세 번째 데이터 필드(문자열)
     * @param messageType 메시지 유형
     * @return 프로토콜 패킷
     */
    byte[] buildPacket(byte[] encryptedKey, byte[] encryptedIv, String clientData, int messageType) {
        HashMap<Integer, byte[]> messageBuffer = new HashMap<>();
        int index = 0;
        int messageLength = 0;

        // message head
        byte[] versionBuf = FileUtils.intToBytes(PROTOCOL_VERSION);
        messageBuffer.put(1, versionBuf);

        byte[] messageTypeBuf = FileUtils.intToBytes(messageType);
        messageBuffer.put(2, messageTypeBuf);

        byte[] encryptedLengthBuf = FileUtils.intToBytes(encryptedKey.length);
        messageBuffer.put(3, encryptedLengthBuf);
        messageBuffer.put(4, encryptedKey);

        byte[] publicDataLengthBuf = FileUtils.intToBytes(encryptedIv.length);
        messageBuffer.put(5, publicDataLengthBuf);
        messageBuffer.put(6, encryptedIv);

        // The length written is the character count, but the bytes written use the platform
        // encoding, so non-ASCII text makes the two differ and corrupts the packet.
        byte[] clientDataLengthBuf = FileUtils.intToBytes(clientData.length());
        messageBuffer.put(7, clientDataLengthBuf);
        byte[] clientDataBuf = clientData.getBytes();
        messageBuffer.put(8, clientDataBuf);

        // The trailing 4 is the total-length field itself, e.g. encryptedKey 10, encryptedIv 5 and
        // clientData 3 bytes give 7*4 + 18 = 46 bytes.
        messageLength = versionBuf.length + messageTypeBuf.length + encryptedLengthBuf.length + encryptedKey.length + publicDataLengthBuf.length + encryptedIv.length + clientDataLengthBuf.length + clientDataBuf.length + 4;
        byte[] messagelengthBuf = FileUtils.intToBytes(messageLength);
        messageBuffer.put(0, messagelengthBuf);

        // Packet Field count is FIELD_COUNT
        if(messageBuffer.size() != FIELD_COUNT) {
            return null;
        }

        byte[] packet = new byte[messageLength];
        // Keys are read in order 0..8, so the total-length field comes first.
        for (int i = 0; i < messageBuffer.size(); i++) {
            byte[] tmpField = messageBuffer.get(i);
            System.arraycopy(tmpField, 0, packet, index, tmpField.length);
            index += tmpField.length;
        }
        return packet;
    }
}
