/*
 * Extends the auth request with the results of a device check. These are scan duration, count,
 * date and type, the counts of infected, vulnerable and cured items, a list of logs entries and a
 * deviceVulnerability object. It inherits all of AuthReqData's fields and the URL encoding in
 * setDeviceName, so one object carries both device identity and scan results. Its own setters
 * store their arguments unchanged.
 */
package com.telsarix.v3esandroid.apiserver.auth;

import com.telsarix.v3esandroid.apiserver.antivirus.array.logs;
import com.telsarix.v3esandroid.apiserver.auth.array.deviceVulnerability;

import java.util.List;

public class InfoReqData extends AuthReqData {

    // 점검 정보 리스트
    private long scanDuration = 0;
    private int scanCount = 0;
    private long scanDate = 0;
    /**
     * Defaults to a single space rather than null or empty, so a request built without setScanType
     * still carries a non-null, non-empty value.
     */
    private String scanType = " ";
    private int infectCount = 0;
    private int vulnerableCount = 0;
    private int cureCount = 0;
    /**
     * Stays null until setLogs is called. The list is stored by reference, so later changes to the
     * caller's list appear here as well.
     */
    private List<logs> logs = null;
    /**
     * Stays null until set; unlike the counters, it has no zero default.
     */
    private deviceVulnerability deviceVulnerability = null;


    public int getCureCount() {
        return cureCount;
    }

    public deviceVulnerability getDeviceVulnerability() {
        return deviceVulnerability;
    }

    public int getInfectCount() {
        return infectCount;
    }

    public List<logs> getLogs() {
        return logs;
    }

    public int getScanCount() {
        return scanCount;
    }

    public long getScanDate() {
        return scanDate;
    }

    public long getScanDuration() {
        return scanDuration;
    }

    public String getScanType() {
        return scanType;
    }

    public int getVulnerableCount() {
        return vulnerableCount;
    }

    public void setCureCount(int cureCount) {
        this.cureCount = cureCount;
    }

    public void setDeviceVulnerability(com.telsarix.v3esandroid.apiserver.auth.array.deviceVulnerability deviceVulnerability) {
        this.deviceVulnerability = deviceVulnerability;
    }

    public void setInfectCount(int infectCount) {
        this.infectCount = infectCount;
    }

    public void setLogs(List<com.telsarix.v3esandroid.apiserver.antivirus.array.logs> logs) {
        this.logs = logs;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public void setScanDate(long scanDate) {
        this.scanDate = scanDate;
    }

    public void setScanDuration(long scanDuration) {
        this.scanDuration = scanDuration;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public void setVulnerableCount(int vulnerableCount) {
        this.vulnerableCount = vulnerableCount;
    }
}
