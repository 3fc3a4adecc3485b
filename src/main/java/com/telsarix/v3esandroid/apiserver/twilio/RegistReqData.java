/*
 * Holds device and customer sequence numbers, a push token, and a result code and message for a
 * registration request. Only the message is changed on the way in: setResultMessage stores it
 * URL-encoded in UTF-8, so getResultMessage returns the encoded form.
 */
package com.telsarix.v3esandroid.apiserver.twilio;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegistReqData {
    private long deviceSeq;
    private long custSeq;
    private String pushToken;
    private String resultCode;
    private String resultMessage;

    public long getCustSeq() {
        return custSeq;
    }

    public long getDeviceSeq() {
        return deviceSeq;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setCustSeq(long custSeq) {
        this.custSeq = custSeq;
    }

    public void setDeviceSeq(long deviceSeq) {
        this.deviceSeq = deviceSeq;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String message) {
        // URLEncoder turns spaces into "+" and escapes reserved characters, so "ok done" is stored
        // as "ok+done".
        try {
            this.resultMessage = URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the charset is rejected, the message is kept exactly as given, without encoding.
            this.resultMessage = message;
        }
    }
}
