package com.telsarix.v3esandroid.apiserver.applock;

import com.telsarix.v3esandroid.apiserver.applock.array.Apps;

import java.util.ArrayList;

/**
 * App-lock request: the app list (reqtype 9) or one app's icon (reqtype 10).
 */
public class AppLockReqData {
    private Long custSeq = null;
    private Long deviceSeq = null;
    private String pushToken = null;
    private ArrayList<Apps> apps = null;

    public Long getCustSeq() {
        return custSeq;
    }

    public Long getDeviceSeq() {
        return deviceSeq;
    }

    public String getPushToken() {
        return pushToken;
    }

    public ArrayList<Apps> getApps() {
        return apps;
    }

    public void setCustSeq(Long custSeq) {
        this.custSeq = custSeq;
    }

    public void setDeviceSeq(Long deviceSeq) {
        this.deviceSeq = deviceSeq;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setApps(ArrayList<Apps> apps) {
        this.apps = apps;
    }
}
