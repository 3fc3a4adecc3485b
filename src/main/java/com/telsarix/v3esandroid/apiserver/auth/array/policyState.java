/*
 * Carries one String flag for each feature: auto update, reserved scan, realtime scan, reserved
 * update, web filter, app control, the app-control white list and rooting check. It also holds a
 * numeric web filter type. It travels inside AuthReqData, and its flag names line up with the
 * members of policies, each flattened to a single value. The setters accept any value without
 * checks. All fields start as null except webFilterType.
 */
package com.telsarix.v3esandroid.apiserver.auth.array;

public class policyState {

    private String autoUpdateYn;
    private String reserveScanYn;
    private String realtimeScanYn;
    private String reserveUpdateYn;
    private String webFilterYn;
    private String appControlYn;
    private String appControlWhiteListYn;
    /**
     * The only numeric member. As a primitive int it stays 0 when never set, rather than null.
     */
    private int webFilterType;
    private String rootingCheckYn;

    public String getAppControlWhiteListYn() {
        return appControlWhiteListYn;
    }

    public String getAppControlYn() {
        return appControlYn;
    }

    public String getAutoUpdateYn() {
        return autoUpdateYn;
    }

    public String getRealtimeScanYn() {
        return realtimeScanYn;
    }

    public String getReserveScanYn() {
        return reserveScanYn;
    }

    public String getReserveUpdateYn() {
        return reserveUpdateYn;
    }

    public String getRootingCheckYn() {
        return rootingCheckYn;
    }

    public int getWebFilterType() {
        return webFilterType;
    }

    public String getWebFilterYn() {
        return webFilterYn;
    }

    public void setAppControlWhiteListYn(String appControlWhiteListYn) {
        this.appControlWhiteListYn = appControlWhiteListYn;
    }

    public void setAppControlYn(String appControlYn) {
        this.appControlYn = appControlYn;
    }

    public void setAutoUpdateYn(String autoUpdateYn) {
        this.autoUpdateYn = autoUpdateYn;
    }

    public void setRealtimeScanYn(String realtimeScanYn) {
        this.realtimeScanYn = realtimeScanYn;
    }

    public void setReserveScanYn(String reserveScanYn) {
        this.reserveScanYn = reserveScanYn;
    }

    public void setReserveUpdateYn(String reserveUpdateYn) {
        this.reserveUpdateYn = reserveUpdateYn;
    }

    public void setRootingCheckYn(String rootingCheckYn) {
        this.rootingCheckYn = rootingCheckYn;
    }

    public void setWebFilterType(int webFilterType) {
        this.webFilterType = webFilterType;
    }

    public void setWebFilterYn(String webFilterYn) {
        this.webFilterYn = webFilterYn;
    }
}
