/*
 * Plain holder for one scan summary: the scan date, duration, count and type, plus counts of
 * infected, vulnerable and cured items. Every field has a default: the numbers start at zero and
 * scanType starts at a single space, so a new instance holds no nulls.
 */
package com.telsarix.v3esandroid.apiserver.remote.array;

public class log {
	/**
	 * Both values are stored as long; this class sets no units for them.
	 */
	private long scanDate = 0;
	private long scanDuration = 0;
	private int scanCount = 0;
	private String scanType = " ";
	private int infectCount = 0;
	private int vulnerableCount = 0;
	private int cureCount = 0;

	public int getCureCount() {
		return cureCount;
	}

	public int getInfectCount() {
		return infectCount;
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

	public void setInfectCount(int infectCount) {
		this.infectCount = infectCount;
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
