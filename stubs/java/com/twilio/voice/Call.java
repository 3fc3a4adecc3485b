// Stand-in for Twilio Voice Android SDK (com.twilio:voice-android), which Maven Central does not
// serve. Only the members the app calls; registration goes to the local replacement server named
// by the system property "twilio.voice.url" (e.g. http://127.0.0.1:PORT/twilio), and call invites
// arrive as push data (twi_message_type, twi_call_sid, twi_from, twi_to).
package com.twilio.voice;

public class Call {
    public interface Listener {
        void onConnected(Call call);
        void onDisconnected(Call call, CallException error);
    }

    private final String sid;
    private Listener listener;

    Call(String sid, Listener listener) {
        this.sid = sid;
        this.listener = listener;
    }

    public String getSid() { return sid; }

    public void disconnect() {
        Listener l = listener;
        listener = null;
        if (l != null) l.onDisconnected(this, null);
    }
}
