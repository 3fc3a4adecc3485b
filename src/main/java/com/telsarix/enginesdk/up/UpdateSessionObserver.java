package com.telsarix.enginesdk.up;

import com.telsarix.enginesdk.ProgressListener;

/**
 * Receives update start, error codes, license results and the apply step.
 */
public interface UpdateSessionObserver extends ProgressListener {

  void onStart();
  void onError(int code);

  /**
   * Notify the result of license state as a result of license check
   */
  void onLicenseResult(int mcid, LicenseInfo2 licenseInfo);

  int apply(int state);
}
