/*
 * Holds a device registration request: install key, device sequence, push token, model, device
 * name, email and an enterprise id. It does not extend AuthReqData. Both deviceName and email are
 * URL-encoded as UTF-8 on set, so their getters return encoded text.
 */
package com.telsarix.v3esandroid.apiserver.auth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegReqData {

    private String installKey;
    /**
     * This is a boxed Long, so it can stay null when unset.
     */
    private Long deviceSeq;
    private String pushToken;        // 푸시 토큰
    private String modelName;
    private String deviceName;
    private String email;
    private String mdmEnterpriseId;

    public String getDeviceName() {
        return deviceName;
    }

    public Long getDeviceSeq() {
        return deviceSeq;
    }

    public String getEmail() {
        return email;
    }

    public String getInstallKey() {
        return installKey;
    }

    public String getMdmEnterpriseId() {
        return mdmEnterpriseId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getPushToken() {
        return pushToken;
    }

    /**
     * Uses the same UTF-8 URL encoding as AuthReqData.setDeviceName; the argument must not be
     * null.
     */
    public void setDeviceName(String deviceName) {

        try {
            this.deviceName = URLEncoder.encode(deviceName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.deviceName = deviceName;
        }
    }

    public void setDeviceSeq(Long deviceSeq) {
        this.deviceSeq = deviceSeq;
    }

    /**
     * Encodes the address so its special characters are escaped, for example "@" becomes "%40" and
     * "+" becomes "%2B". A null argument is not accepted, and the catch branch keeps the raw
     * value.
     */
    public void setEmail(String email) {

        try {
            this.email = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.email = email;
        }

    }

    public void setInstallKey(String installKey) {
        this.installKey = installKey;
    }

    public void setMdmEnterpriseId(String mdmEnterpriseId) {
        this.mdmEnterpriseId = mdmEnterpriseId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
