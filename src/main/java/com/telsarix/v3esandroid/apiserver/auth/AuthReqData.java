/*
 * Holds the fields of a request body that identifies this install, customer and device. It also
 * carries product, SDK and engine versions, a push token, the privacy and policyState objects, and
 * hardware and last-run timestamps. Each getter returns its stored field and each setter stores
 * its argument, except setDeviceName, which URL-encodes first. The numeric fields start at 0 until
 * set, and the object and String fields start as null. InfoReqData extends this class with scan
 * results.
 */
package com.telsarix.v3esandroid.apiserver.auth;

import com.telsarix.v3esandroid.apiserver.auth.array.policyState;
import com.telsarix.v3esandroid.apiserver.auth.array.privacy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AuthReqData {

    /**
     * This is a boxed Long, unlike custSeq and deviceSeq, so it stays null when never set instead
     * of defaulting to 0.
     */
    private Long clientSeq;
    private String installKey;
    private long custSeq;
    private long deviceSeq;
    private String msdkVersion;
    private String productVersion;
    /**
     * The fully qualified type is the same class as the imported privacy used by the getter.
     */
    private com.telsarix.v3esandroid.apiserver.auth.array.privacy privacy;
    private String pushToken;                    // 푸시 토큰
    private policyState policyState;

    // 기기 정보
    private String modelName;
    private String engineVersion;
    private String deviceName;
    /**
     * These three timestamps default to 0, so a request built without them still sends a number.
     */
    private long v3LastExecDate = 0;
    private long v3LastUpdateDate = 0;
    private long v3LastScanDate = 0;
    private String osVersion;
    private String cpu;
    private String storage;
    private double memory;

    public Long getClientSeq() {
        return clientSeq;
    }

    public String getCpu() {
        return cpu;
    }

    public long getCustSeq() {
        return custSeq;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getDeviceSeq() {
        return deviceSeq;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public String getInstallKey() {
        return installKey;
    }

    public double getMemory() {
        return memory;
    }

    public String getModelName() {
        return modelName;
    }

    public String getMsdkVersion() {
        return msdkVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public policyState getPolicyState() {
        return policyState;
    }

    public privacy getPrivacy() {
        return privacy;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getStorage() {
        return storage;
    }

    public long getV3LastExecDate() {
        return v3LastExecDate;
    }

    public long getV3LastScanDate() {
        return v3LastScanDate;
    }

    public long getV3LastUpdateDate() {
        return v3LastUpdateDate;
    }

    public void setClientSeq(Long clientSeq) {
        this.clientSeq = clientSeq;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    /**
     * Takes a boxed Long but stores it in the primitive custSeq. Unboxing throws
     * NullPointerException on null, so callers must pass a value.
     */
    public void setCustSeq(Long custSeq) {
        this.custSeq = custSeq;
    }


    /**
     * URL-encodes the name as UTF-8 before storing it, so getDeviceName returns the encoded form.
     * For example, "My Phone" is stored as "My+Phone" and "a&b" as "a%26b". The argument must not
     * be null, since URLEncoder.encode reads it.
     */
    public void setDeviceName(String deviceName) {

        try {
            this.deviceName = URLEncoder.encode(deviceName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw name. Every Java platform must support UTF-8, so this branch
            // is not reached in practice.
            this.deviceName = deviceName;
        }
    }

    public void setDeviceSeq(long deviceSeq) {
        this.deviceSeq = deviceSeq;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public void setInstallKey(String installKey) {
        this.installKey = installKey;
    }

    public void setMemory(double memory) {
        this.memory = memory;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setMsdkVersion(String msdkVersion) {
        this.msdkVersion = msdkVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPolicyState(com.telsarix.v3esandroid.apiserver.auth.array.policyState policyState) {
        this.policyState = policyState;
    }

    public void setPrivacy(com.telsarix.v3esandroid.apiserver.auth.array.privacy privacy) {
        this.privacy = privacy;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setV3LastExecDate(long v3LastExecDate) {
        this.v3LastExecDate = v3LastExecDate;
    }

    public void setV3LastScanDate(long v3LastScanDate) {
        this.v3LastScanDate = v3LastScanDate;
    }

    public void setV3LastUpdateDate(long v3LastUpdateDate) {
        this.v3LastUpdateDate = v3LastUpdateDate;
    }
}
