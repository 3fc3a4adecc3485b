/*
 * Holds a fixed set of scan options that Builder assembles; the fields are package-private finals
 * with no getters. Builder starts with purpose 1, style 0 and level 0 and leaves the other fields
 * at Java defaults, 0 or null. build checks purpose, turns style 0 into 5 and copies every field
 * into the constructor in the same order as its parameters.
 */
package com.telsarix.enginesdk;

/**
 * Scan options, created through {@link Builder}.
 * 
 */
public class ScanConfig {
	final int style;
	final int scanDepth;
	final int maxSize;
	final int purpose;
	final int timeout;
	final int retryCount;
	final int threadCount;
	final long budgetMillis;
	final int level;
	final String cacheDir;
	final String userAgent;
	final String extraInfo;
	
	ScanConfig(int style, int depth, int maxSize, int purpose, int timeout, int retryCount, int threadCount, 
			long budgetMillis, int level, String cacheDir, String userAgent, String extraInfo) {
		this.style = style;
		this.scanDepth = depth;
		this.maxSize = maxSize;
		this.purpose = purpose;
		this.timeout = timeout;
		this.retryCount = retryCount;
		this.threadCount = threadCount;
		this.budgetMillis = budgetMillis;
		this.level = level;
		this.cacheDir = cacheDir;
		this.userAgent = userAgent;
		this.extraInfo = extraInfo;
	}
	
	public static final class Builder {
		int style = 0;
		int scanDepth;
		int maxSize;
		int purpose = 1;
		int timeout;
		int retryCount;
		int threadCount;
		long budgetMillis;
		int level = 0;
		String cacheDir;
		String userAgent;
		String extraInfo;
		
		/**
		 * purpose is checked here, not in setPurpose, so setPurpose(3) succeeds and only the later
		 * build throws IllegalArgumentException.
		 */
		public ScanConfig build() {
			if (purpose < 1 || purpose > 2) {
				throw new IllegalArgumentException("Unknown purpose");
			}
			// 0 means unset, so an explicit setStyle(0) also ends up as 5; the 5 is written back
			// into the builder, so a reused builder keeps it.
			if (style == 0) {
				style = 5;
			}
			return new ScanConfig(style, scanDepth, maxSize, purpose, timeout, 
					retryCount, threadCount, budgetMillis, level, cacheDir, userAgent, extraInfo);
		}
		
		public Builder setUserAgent(String userAgent) {
			this.userAgent = userAgent;
			return this;		
		}
		
		public Builder setExtraInfo(String extraInfo) {
			this.extraInfo = extraInfo;
			return this;		
		}
		
		public Builder setStyle(int style) {
			// Accepts 0 through 0x0400 (1024) inclusive; 1025 or any negative value throws at
			// once.
			if (style < 0 || style > 0x0400) {
				throw new IllegalArgumentException("Invalid diagnostic style value");
			}
			this.style = style;
			return this;
		}
		
		/**
		 * Unlike setStyle, this and the remaining setters store any value without checking it.
		 */
		public Builder setLevel(int level) {
			this.level = level;
			return this;
		}
		
		public Builder setCacheDir(String cacheDir) {
			this.cacheDir = cacheDir;
			return this;
		}
		
		public Builder setScanDepth(int depth) {
			this.scanDepth = depth;
			return this;
		}
		
		public Builder setTimeout(int timeout) {
			this.timeout = timeout;
			return this;
		}
		
		public Builder setRetryCount(int retryCount) {
			this.retryCount = retryCount;
			return this;
		}
		
		public Builder setThreadCount(int threadCount) {
			this.threadCount = threadCount;
			return this;
		}
		
		public Builder setBudgetMillis(long budgetMillis) {
			this.budgetMillis = budgetMillis;
			return this;
		}
		
		public Builder setPurpose(int purpose) {
			this.purpose = purpose;
			return this;
		}
		
		public Builder setMaxSize(int size) {
			this.maxSize = size;
			return this;
		}
		
	}
}
