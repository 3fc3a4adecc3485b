package com.telsarix.enginesdk;

import java.util.ArrayList;

public class CrashInfo {
	public final int engineIndex;
	public final ArrayList<CrashItem> items;

	/**
	 * The list is kept as the given reference and is not copied.
	 */
	CrashInfo(int engineIndex, ArrayList<CrashItem> items) {
		this.engineIndex = engineIndex;
		this.items = items;
	}
	
	public static class CrashItem {
		public final int commandIndex;
		public final long timestamp;
		public final int signalCode;
		/**
		 * stackTrace is the only field that is not final, so it can be changed after the item is built.
		 */
		public String stackTrace;
		
		CrashItem(int commandIndex, long timestamp, int signalCode, String stackTrace) {
			this.commandIndex = commandIndex;
			this.timestamp = timestamp;
			this.signalCode = signalCode;
			this.stackTrace = stackTrace;
		}
	}

}
