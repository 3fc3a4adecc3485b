/*
 * Receives a status code and target at file scan start, then the result with its detection.
 */
package com.telsarix.enginesdk.antivirus;

public interface FileScanCallback
{
    void onScanStart(int scanResult, ScanTarget info);
    void onScanResult(int scanResult, ScanTarget info, ScanDetection detection);
}
