/*
 * Holds the parsed reply to an auth request. It adds management mode, payment flag and type, and
 * activation and expiry dates to what CommonResData carries; AuthAsyncTask sets the inherited code
 * on failure. It also holds the server time, the user email and the nested policies tree. The
 * default Gson built in AuthAsyncTask fills fields by their names, so each field name must match
 * its JSON key. A key missing from the reply leaves its field at null or 0.
 */
package com.telsarix.v3esandroid.apiserver.auth;

import com.telsarix.v3esandroid.apiserver.auth.array.policies;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;

public class AuthResData extends CommonResData {

    private String managementMode;
    private int enablePayment;
    private String activateDate;
    private String expireDate;
    private int paymentType;
    private int applyStableEngine;
    private String userEmail;
    /**
     * Kept as a long number, while activateDate and expireDate are kept as the server's strings.
     */
    private long serverDate;
    /**
     * Gson builds this from the policies key of the reply. It stays null if that key is absent, so
     * callers must check before reading its members.
     */
    private policies policies;


    public String getActivateDate() {
        return activateDate;
    }

    public int getApplyStableEngine() {
        return applyStableEngine;
    }

    public int getEnablePayment() {
        return enablePayment;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getManagementMode() {
        return managementMode;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public policies getPolicies() {
        return policies;
    }

    public long getServerDate() {
        return serverDate;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setActivateDate(String activateDate) {
        this.activateDate = activateDate;
    }

    public void setApplyStableEngine(int applyStableEngine) {
        this.applyStableEngine = applyStableEngine;
    }

    public void setEnablePayment(int enablePayment) {
        this.enablePayment = enablePayment;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setManagementMode(String managementMode) {
        this.managementMode = managementMode;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setPolicies(com.telsarix.v3esandroid.apiserver.auth.array.policies policies) {
        this.policies = policies;
    }

    public void setServerDate(long serverDate) {
        this.serverDate = serverDate;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
