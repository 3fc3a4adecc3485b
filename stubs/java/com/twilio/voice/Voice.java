// Stand-in for Twilio Voice Android SDK (com.twilio:voice-android), which Maven Central does not
// serve. Only the members the app calls; registration goes to the local replacement server named
// by the system property "twilio.voice.url" (e.g. http://127.0.0.1:PORT/twilio), and call invites
// arrive as push data (twi_message_type, twi_call_sid, twi_from, twi_to).
package com.twilio.voice;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class Voice {
    public enum RegistrationChannel { FCM, GCM }

    private Voice() {}

    /** Hands a push payload to the SDK; true when it was a call invite or a cancel. */
    public static boolean handleMessage(Context context, Map<String, String> data, MessageListener listener) {
        String type = data.get("twi_message_type");
        if ("twilio.voice.call".equals(type)) {
            listener.onCallInvite(new CallInvite(data.get("twi_call_sid"), data.get("twi_from"), data.get("twi_to")));
            return true;
        }
        if ("twilio.voice.cancel".equals(type)) {
            listener.onCancelledCallInvite(new CancelledCallInvite(data.get("twi_call_sid"), data.get("twi_from"), data.get("twi_to")), null);
            return true;
        }
        return false;
    }

    public static void register(String accessToken, RegistrationChannel channel, String fcmToken, RegistrationListener listener) {
        int code = post("/registrations", accessToken, channel, fcmToken);
        if (code == 200) listener.onRegistered(accessToken, fcmToken);
        else listener.onError(new RegistrationException(31301, "Registration failed: " + code), accessToken, fcmToken);
    }

    public static void unregister(String accessToken, RegistrationChannel channel, String fcmToken, UnregistrationListener listener) {
        int code = post("/unregistrations", accessToken, channel, fcmToken);
        if (code == 200) listener.onUnregistered(accessToken, fcmToken);
        else listener.onError(new RegistrationException(31301, "Unregistration failed: " + code), accessToken, fcmToken);
    }

    /** HTTP status of the POST, or -1 when no server is set or it can't be reached. */
    static int post(String path, String accessToken, RegistrationChannel channel, String fcmToken) {
        String base = System.getProperty("twilio.voice.url");
        if (base == null) return -1;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            String body = "{\"accessToken\":\"" + accessToken + "\",\"channel\":\"" + channel + "\",\"token\":\"" + fcmToken + "\"}";
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            conn.disconnect();
            return code;
        } catch (Exception e) {
            return -1;
        }
    }
}
