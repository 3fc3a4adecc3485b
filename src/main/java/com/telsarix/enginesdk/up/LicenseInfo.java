/*
 * Holds a license's status code, type, counters and yyyyMMdd expiry date, and derives a count of
 * remaining days and a status value from them. Both derivations branch first on type against three
 * UpdaterEngine.OperationFlags values and then on the code. For the cache flag, they count days to
 * the expiry date in the Asia/Seoul zone and add graceDays, falling back on fallbackValue if that
 * throws. A type or code they do not handle gives 0 days or a status of -1.
 */
package com.telsarix.enginesdk.up;

import com.telsarix.enginesdk.UpdaterEngine;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class is for the state of license.
 */
public class LicenseInfo {

    /**
     * Check activation of license.
     *
     * @return True if activation has been completed.
     */
    public boolean isActive() {
        return active;
    }
    protected boolean active = false;

    protected String name;

    protected int code;

    protected int type;

    /**
     * Get remaining count of license.
     *
     * @return Remaining count.
     */
    public int getRemainingCount() {
        return this.remainingCount;
    }
    protected int remainingCount;

    protected int fallbackValue;

    protected int quota;

    protected int limit;

    protected int graceDays;

    protected int totalCount;

    protected int usedCount;

    protected int state;

    protected int level;

    public String getExpiryDate() {
        return this.expiryDate;
    }
    protected String expiryDate;

    private static final String DATE_PATTERN = "yyyyMMdd";

    /**
     * Package-private constructor that leaves every field at its default: active false, name and
     * expiryDate null, and all ints 0.
     */
    LicenseInfo() { }

    public int getLimit() { return this.limit; }

    public int getLevel() { return this.level; }

    public int getType() { return this.type; }

    public int getTotalCount() { return this.totalCount; }

    public int getQuota() { return this.quota; }

    public String getName() { return this.name; }

    /**
     * Get remaining days of license.
     *
     * @return Remaining days.
     */
    public int getRemainingDays() {
        return computeRemainingDays(this.code);
    }

    protected int computeRemainingDays(int code) {
        if (this.type == UpdaterEngine.OperationFlags.FLAG_RETRY ||
                this.type == UpdaterEngine.OperationFlags.FLAG_SYNC) {
            // code 55 passes the value through even when it is negative
            if (code != 55 && this.fallbackValue < 0) {
                // Example: with fallbackValue -3, code 51 returns 0 here, while code 55 returns
                // -3.
                return 0;
            }
            return this.fallbackValue;
        } else if (this.type == UpdaterEngine.OperationFlags.FLAG_CACHE) {
            switch (code) {
                case 2000:
                case 2001:
                case 2004:
                    try {
                        // Example: an expiry 3 days ahead with graceDays 2 returns 5. An
                        // unparsable expiryDate throws and fallbackValue is returned instead. Code
                        // 2004 counts days here, but resolveStatus maps it to -1043.
                        return this.getDaysUntilExpiry() + this.graceDays;
                    } catch (Throwable e) { return this.fallbackValue; }
                default: return 0;
            }
        }
        return 0;
    }

    protected int getDaysUntilExpiry() throws ParseException {
        try {
            DateFormat formatter;
            formatter = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
            Date expiryDate = formatter.parse(this.expiryDate); // expiryDate(format:yyyyMMdd)
            // Formatting and then reparsing the current time truncates it to midnight in the same
            // zone, so both dates are compared at the start of their day.
            Date currentDate = formatter.parse(formatter.format(new Date())); // get the current date(time: 00:00:00)
            long diff = expiryDate.getTime() - currentDate.getTime(); // get difference in miliseconds
            // Integer division truncates toward zero, and a past expiry gives a negative count;
            // for example, an expiry of yesterday gives -1.
            return (int) (diff / (24 * 60 * 60 * 1000)); // day => h => m => s => ms
        } catch (Throwable ex) {
            throw ex;
        }
    }

    public int getGraceDays() {
        return graceDays;
    }

    /**
     * Get the status code.
     *
     * @return Status code.
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Get the remaining state of license.
     *
     * @return Remaining state code.
     */
    public int getStatusCode() {
        return resolveStatus(this.code);
    }

    protected int resolveStatus(int code) {
        if (this.type == UpdaterEngine.OperationFlags.FLAG_RETRY ||
                this.type == UpdaterEngine.OperationFlags.FLAG_SYNC) {
            switch (code) {
                case 51:
                case 52:
                case 53:
                case 54:
                    // Example: fallbackValue 7 gives 7, while fallbackValue -2 gives -1.
                    return this.fallbackValue >= 0 ? this.fallbackValue : -1;
                // Code 55 maps to the same -1043 that the cache branch returns for code 2004.
                case 55: return -1043;
                default: return -1;
            }
        } else if (this.type == UpdaterEngine.OperationFlags.FLAG_CACHE) {
            switch (code) {
                case 2000:
                case 2001:
                    try {
                        int ret = this.getDaysUntilExpiry() + this.graceDays;
                        // A negative sum collapses to -1, so an expiry 5 days past with 2 grace
                        // days gives -1 rather than -3.
                        return ret >= 0 ? ret : -1;
                    } catch (Throwable e) { return this.fallbackValue >= 0 ? this.fallbackValue : -1; }
                case 2004: return -1043;
                default: return -1;
            }
        }
        return -1;
    }

    public int getState() {
        return this.state;
    }

    public int getUsedCount() {
        return this.usedCount;
    }

    /**
     * Counters such as remainingCount, quota and graceDays stay 0, and expiryDate stays null,
     * unless subclass or same-package code assigns them.
     */
    public LicenseInfo(int code, int fallbackValue, String name, int type) {
        this.code = code;
        this.fallbackValue = fallbackValue;
        this.name = name;
        this.type = type;
    }

    /**
     * Leaves type at 0, so both derivations fall through to 0 days and status -1 unless 0 equals
     * one of the flags they test.
     */
    public LicenseInfo(int code, int fallbackValue, String name) {
        this.code = code;
        this.fallbackValue = fallbackValue;
        this.name = name;
    }
}
