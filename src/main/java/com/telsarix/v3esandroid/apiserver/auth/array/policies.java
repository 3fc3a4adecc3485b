/*
 * Groups the per-feature policy objects of the auth reply: auto update, reserved scan, realtime
 * scan, reserved update, web filter and app control, plus a rooting-check flag. Gson builds each
 * nested object from the key with the same name. Any key absent from the reply leaves that member
 * null, and dereferencing it would throw.
 */
package com.telsarix.v3esandroid.apiserver.auth.array;

public class policies {
    /**
     * The fully qualified types here and in some setters are the same classes that the short names
     * refer to.
     */
    private com.telsarix.v3esandroid.apiserver.auth.array.autoUpdate autoUpdate;
    private com.telsarix.v3esandroid.apiserver.auth.array.reserveScan reserveScan;
    private realtimeScan realtimeScan;
    private reserveUpdate reserveUpdate;
    private webFilter webFilter;
    private appControl appControl;
    /**
     * A plain string flag, unlike the other members, which are nested objects.
     */
    private String rootingCheckYn;

    public appControl getAppControl() {
        return appControl;
    }

    public autoUpdate getAutoUpdate() {
        return autoUpdate;
    }

    public realtimeScan getRealtimeScan() {
        return realtimeScan;
    }

    public reserveScan getReserveScan() {
        return reserveScan;
    }

    public reserveUpdate getReserveUpdate() {
        return reserveUpdate;
    }

    public String getRootingCheckYn() {
        return rootingCheckYn;
    }

    public webFilter getWebFilter() {
        return webFilter;
    }

    public void setAppControl(appControl appControl) {
        this.appControl = appControl;
    }

    public void setAutoUpdate(com.telsarix.v3esandroid.apiserver.auth.array.autoUpdate autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public void setRealtimeScan(com.telsarix.v3esandroid.apiserver.auth.array.realtimeScan realtimeScan) {
        this.realtimeScan = realtimeScan;
    }

    public void setReserveScan(com.telsarix.v3esandroid.apiserver.auth.array.reserveScan reserveScan) {
        this.reserveScan = reserveScan;
    }

    public void setReserveUpdate(com.telsarix.v3esandroid.apiserver.auth.array.reserveUpdate reserveUpdate) {
        this.reserveUpdate = reserveUpdate;
    }

    public void setRootingCheckYn(String rootingCheckYn) {
        this.rootingCheckYn = rootingCheckYn;
    }

    public void setWebFilter(webFilter webFilter) {
        this.webFilter = webFilter;
    }
}
