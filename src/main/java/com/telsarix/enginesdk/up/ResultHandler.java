package com.telsarix.enginesdk.up;

/**
 * Callback that delivers a check result together with the requestor and license it applies to.
 */
public interface ResultHandler {
    /**
     * Receives the result of a check.
     *
     * @param checkType The check result.
     * @param requestor Requestor information.
     * @param licenseInfo License information.
     */
    void onResult(int checkType, Requestor requestor, LicenseInfo licenseInfo);
}
