/*
 * Callback that receives an integer status together with a map from integer keys to string lists.
 */
package com.telsarix.enginesdk.rc;

import java.util.ArrayList;
import java.util.HashMap;

public interface ResultListener {
	void onResult(int status, HashMap<Integer, ArrayList<String>> result);
}
