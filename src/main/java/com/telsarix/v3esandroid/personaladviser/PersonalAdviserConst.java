/*
 * File names for the rule files RuleParser rotates, intent extra keys, and the detail screen's
 * request and result codes.
 */
package com.telsarix.v3esandroid.personaladviser;

public class PersonalAdviserConst {

	public static String Cur_RuleFile = "v3mobilep_cur.v3d";
	public static String NewFile = "v3mobilep.v3d.new";
	public static String RuleFile = "v3mobilep.v3d";
	
	public static String SelectedCategory = "selected_category";
	
	public static String SelectedApp = "selected_app";
	
	// 상세 액티비티 요청 코드
	public static int REQ_ACT_SATUS = 10;
	
	public static int RESULT_SUCCESS = 100;
	public static int RESULT_NEED_TO_UPDATE = 200;
}
