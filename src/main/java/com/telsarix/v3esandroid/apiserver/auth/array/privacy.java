/*
 * Holds ten String values named for privacy-related areas: call, access, alert, deviceMng,
 * disturb, location, overlay, record, usageInfo and vpn. An instance of this class travels inside
 * AuthReqData. Each getter returns its stored value and each setter stores its argument unchanged.
 * Every field stays null until set.
 */
package com.telsarix.v3esandroid.apiserver.auth.array;

public class privacy {

    private String call;
    private String access;
    private String alert;
    private String deviceMng;
    private String disturb;
    private String location;
    private String overlay;
    private String record;
    private String usageInfo;
    private String vpn;

    public String getAccess() {
        return access;
    }

    public String getAlert() {
        return alert;
    }

    public String getCall() {
        return call;
    }

    public String getDeviceMng() {
        return deviceMng;
    }

    public String getDisturb() {
        return disturb;
    }

    public String getLocation() {
        return location;
    }

    public String getOverlay() {
        return overlay;
    }

    public String getRecord() {
        return record;
    }

    public String getUsageInfo() {
        return usageInfo;
    }

    public String getVpn() {
        return vpn;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public void setDeviceMng(String deviceMng) {
        this.deviceMng = deviceMng;
    }

    public void setDisturb(String disturb) {
        this.disturb = disturb;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setOverlay(String overlay) {
        this.overlay = overlay;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setUsageInfo(String usageInfo) {
        this.usageInfo = usageInfo;
    }

    public void setVpn(String vpn) {
        this.vpn = vpn;
    }
}
