package com.telsarix.enginesdk;

import java.util.ArrayList;

public class ScanResult {
	public final int resultCode;
	public final ArrayList<ScanItem> items;

	/**
	 * The list is kept as the given reference and is not copied.
	 */
	ScanResult(int resultCode, ArrayList<ScanItem> items) {
		this.resultCode = resultCode;
		this.items = items;
	}
	
	public static class ScanItem {
		public final int id;
		public final long timestamp;
		public final int type;
		/**
		 * path is the only field that is not final, so it can be changed after the item is built.
		 */
		public String path;
		
		ScanItem(int id, long timestamp, int type, String path) {
			this.id = id;
			this.timestamp = timestamp;
			this.type = type;
			this.path = path;
		}
	}

}
