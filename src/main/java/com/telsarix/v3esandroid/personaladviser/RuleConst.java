/*
 * Shared constants for rule parsing: JSON key names, parse result codes and the fixed set of
 * categories.
 */
package com.telsarix.v3esandroid.personaladviser;

public class RuleConst {
	
	public static final String RULE_PATH = "";
	public static final String TAG_VERSION = "version";
	public static final String TAG_REVISION = "revision";
	public static final String TAG_BASE = "base";
	public static final String TAG_CATEGORY = "category";

	public static final String TAG_ID = "id";
	public static final String TAG_NAME = "name";
	public static final String TAG_ITEM = "item";
	public static final String TAG_OPERATION = "operation";
	
	
	/**
	 * The error codes are negative and SUCCESS is zero; PARSE_NOTING is the only positive code.
	 */
	public static final int PARSE_FILE_ERR = -1;
	public static final int PARSE_SYNTAX_ERR = -2;
	public static final int PARSE_JSONIO_ERR = -3;
	public static final int PARSE_ETC_ERR = -4;
	public static final int PARSE_IO_ERR = -5;
	public static final int PARSE_NOTING = 1;
	public static final int FAILED = -6;
	
	public static final int SUCCESS = 0;
	
	/**
	 * Each constant's index equals its position in the declaration, from 0 for deviceadmin up to
	 * 16 for bookmark.
	 */
	public enum CategoryName {
	    deviceadmin(0),
		sensor(1),		
		eavesdropping(2),
		stealshot(3),
		inappbilling(4),
		installapp(5),
		contacts(6),
		calendar(7),
		location(8),
		call(9),
		message(10),
		deviceinfo(11),
		booting(12),
		account(13),
		accesibility(14),
		advertise(15),
		bookmark(16);
		
		private int index;
		
		CategoryName(int idx) { this.index = idx; }
		public int getIndex() { return index; }
	}
}
