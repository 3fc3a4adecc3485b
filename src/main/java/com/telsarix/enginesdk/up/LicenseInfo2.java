/*
 * Holds license and update counters on top of LicenseInfo, adding download and copy counts, an
 * auth result code and a list of updated item names. Status and remaining days come from the
 * superclass helpers, each fed this object's authResult, so both change when authResult does.
 * copy() produces a clone, and toString() dumps the fields for logging.
 */
package com.telsarix.enginesdk.up;

import android.annotation.TargetApi;
import android.os.Build;

public class LicenseInfo2 extends LicenseInfo implements Cloneable {

  int downCount = 0;
  int totalDownCount = 0;
  int copyCount = 0;
  int totalCopyCount = 0;
  /**
   * Defaults to 2; it is the only argument passed to resolveStatus and computeRemainingDays below.
   */
  int authResult = 2;
  String[] updatedItems = null;

  public LicenseInfo2() {
    super();
    // Sets the inherited fallbackValue to 0 for this subtype after the superclass constructor has
    // run.
    fallbackValue = 0;
  }

  @Override
  public int getStatusCode() {
    return super.resolveStatus(authResult);
  }

  @Override
  public int getRemainingDays() {
    return super.computeRemainingDays(authResult);
  }

  /**
   * Returns the object made by super.clone(), or null if that throws CloneNotSupportedException,
   * so callers have to handle a null result.
   */
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  LicenseInfo2 copy() {
    LicenseInfo2 retObj = null;

    try {
      retObj = (LicenseInfo2) super.clone();

    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }

    return retObj;
  }

  public int getAuthResult() {
    return authResult;
  }

  @Override
  public String toString() {
    final StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("down: ").append(downCount)
            .append("\ntotal down: ").append(totalDownCount)
            .append("\ncopy: ").append(copyCount)
            .append("\ntotal copy: ").append(totalCopyCount)
            .append("\ntotal copy: ").append(totalCopyCount)
            .append("\nauth result: ").append(authResult)
            .append("\nremain days: ").append(getRemainingDays())
            .append("\npay type: ").append(quota)
            .append("\nis auto pay: ").append(usedCount)
            .append("\nneed user info: ").append(totalCount)
            .append("\nalarm level: ").append(level)
            .append("\nrestrict day: ").append(graceDays)
            .append("\nexpire date: ").append(expiryDate)
            .append("\nlicense version: ").append(type);

    // Adds one "updated:" line per item; a null or empty array adds nothing.
    if (updatedItems != null && updatedItems.length > 0) {
      for (String item : updatedItems) {
        stringBuilder.append("\nupdated: ").append(item);
      }
    }

    return stringBuilder.toString();
  }

  public int getCopyCount() {
    return copyCount;
  }

  public int getDownCount() {
    return downCount;
  }

  public int getTotalCopyCount() {
    return totalCopyCount;
  }

  public int getTotalDownCount() {
    return totalDownCount;
  }

  protected String[] getUpdatedItems() {
    return updatedItems;
  }
}
