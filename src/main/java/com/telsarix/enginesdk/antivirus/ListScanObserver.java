/*
 * Adds list scan start and finish, with the ListScanResult, to progress reporting.
 */
package com.telsarix.enginesdk.antivirus;

import com.telsarix.enginesdk.ProgressListener;

public interface ListScanObserver extends ProgressListener
{
    void onStarted();
    void onFinished(ListScanResult log);
}
