/*
 * Pairs three parallel string-array resources by position: category ids, rule category names and
 * descriptions. Each method rebuilds its map from resources on every call.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.app.Activity;

import com.telsarix.v3osandroid.R;

import java.util.HashMap;
import java.util.Iterator;

public class CategorySet {

	//세부 카테고리 이름을 받으면 해당 되는 v3d 파일의 카테고리 이름을 반환한다.
	public static String getRuleNameFromCategoryName(Activity act, String detail_name) {
		// Returns null when the given name is not a category id.
		return get(act).get(detail_name);
	}
	
	public static HashMap<String, String> get(Activity act) {
		HashMap<String, String> map = new HashMap<String, String>();
		String[] index = act.getResources().getStringArray(R.array.adviser_category_id);
		String[] detail_name = act.getResources().getStringArray(R.array.adviser_rule_str);
		
		// The loop follows the id array, so the rule array needs at least as many entries; a
		// repeated id keeps the last rule name.
		for (int i=0; i<index.length; i++) {
			map.put(index[i], detail_name[i]);
		}
		
		return map;
	}
	
	
	/** v3d 파일의 카테고리 이름으로 해당 카테고리 설명을 반환해 주는 메소드 */
	public static String getCategoryDescFromRuleName(Activity act, String detail_name) {
		return getDescription(act).get(detail_name);
	}
	
	public static String getCategoryNameFromRuleName(Activity act, String detail_name) {
		HashMap<String, String> map = get(act);
		
		// Reverse lookup by linear scan; if two ids share a rule name, the one the HashMap
		// iterates first is returned, and null means no match.
		Iterator<String> iter = map.keySet().iterator();
		String key;
		while(iter.hasNext()) {
			key = iter.next();
			if (detail_name.equals(map.get(key))) return key;
		}
		
		return null;
	}
	
	public static HashMap<String, String> getDescription(Activity act) {
		HashMap<String, String> map = new HashMap<String, String>();
		
		String[] detail_name = act.getResources().getStringArray(R.array.adviser_rule_str);
		String[] des = act.getResources().getStringArray(R.array.adviser_category_des_id);
		
		for (int i=0; i<des.length; i++) {
			map.put(detail_name[i], des[i]);
		}
		
		return map;
	}
}
