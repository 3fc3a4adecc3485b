// Stand-in for Twilio Voice Android SDK (com.twilio:voice-android), which Maven Central does not
// serve. Only the members the app calls; registration goes to the local replacement server named
// by the system property "twilio.voice.url" (e.g. http://127.0.0.1:PORT/twilio), and call invites
// arrive as push data (twi_message_type, twi_call_sid, twi_from, twi_to).
package com.twilio.voice;

public interface UnregistrationListener {
    void onUnregistered(String accessToken, String fcmToken);
    void onError(RegistrationException registrationException, String accessToken, String fcmToken);
}
