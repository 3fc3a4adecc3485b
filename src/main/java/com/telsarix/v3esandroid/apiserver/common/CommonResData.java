/*
 * Carries the common fields of a server response through plain getters and setters: a result code
 * with its message, customer, device and client sequence numbers, and an install key.
 */
package com.telsarix.v3esandroid.apiserver.common;

public class CommonResData {
    private long custSeq;
    private long deviceSeq;
    /**
     * The two primitive sequences default to 0, but clientSeq is a boxed Long and stays null until
     * set. Unboxing it without a null check throws NullPointerException.
     */
    private Long clientSeq;
    private String code;
    private String message;
    private String installKey;

    public Long getClientSeq() {
        return clientSeq;
    }

    public String getCode() {
        return code;
    }

    public long getCustSeq() {
        return custSeq;
    }

    public long getDeviceSeq() {
        return deviceSeq;
    }

    public String getInstallKey() { return installKey; }

    public String getMessage() {
        return message;
    }

    public void setClientSeq(Long clientSeq) {
        this.clientSeq = clientSeq;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCustSeq(long custSeq) {
        this.custSeq = custSeq;
    }

    public void setDeviceSeq(long deviceSeq) {
        this.deviceSeq = deviceSeq;
    }

    public void setInstallKey(String installKey) { this.installKey = installKey; }

    public void setMessage(String message) {
        this.message = message;
    }
}
