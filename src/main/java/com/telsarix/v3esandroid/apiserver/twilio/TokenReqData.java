/*
 * Holds the device sequence, the customer sequence and the push token for a token request; each
 * setter stores its value unchanged.
 */
package com.telsarix.v3esandroid.apiserver.twilio;

public class TokenReqData {
    private long deviceSeq;
    private long custSeq;
    /**
     * Stored as given, with no encoding, unlike the message in RegistReqData.
     */
    private String pushToken;

    public long getCustSeq() {
        return custSeq;
    }

    public long getDeviceSeq() {
        return deviceSeq;
    }

    public String getPushToken() {
        return pushToken;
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
}
