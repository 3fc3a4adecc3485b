// Stand-in for Twilio Voice Android SDK (com.twilio:voice-android), which Maven Central does not
// serve. Only the members the app calls; registration goes to the local replacement server named
// by the system property "twilio.voice.url" (e.g. http://127.0.0.1:PORT/twilio), and call invites
// arrive as push data (twi_message_type, twi_call_sid, twi_from, twi_to).
package com.twilio.voice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class CallInvite implements Parcelable {
    private final String callSid;
    private final String from;
    private final String to;

    CallInvite(String callSid, String from, String to) {
        this.callSid = callSid;
        this.from = from;
        this.to = to;
    }

    public String getCallSid() { return callSid; }
    public String getFrom() { return from; }
    public String getTo() { return to; }

    public Call accept(Context context, Call.Listener listener) {
        Call call = new Call(callSid, listener);
        listener.onConnected(call);
        return call;
    }

    public void reject(Context context) {
        Voice.post("/calls/" + callSid + "/reject", "", Voice.RegistrationChannel.FCM, "");
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callSid);
        dest.writeString(from);
        dest.writeString(to);
    }

    public static final Creator<CallInvite> CREATOR = new Creator<CallInvite>() {
        @Override public CallInvite createFromParcel(Parcel in) { return new CallInvite(in.readString(), in.readString(), in.readString()); }
        @Override public CallInvite[] newArray(int size) { return new CallInvite[size]; }
    };
}
