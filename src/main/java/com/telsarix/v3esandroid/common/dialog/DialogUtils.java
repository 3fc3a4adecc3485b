package com.telsarix.v3esandroid.common.dialog;

import android.app.Activity;
import android.view.View;

/**
 * CommonDialogs.showExitChoice under the name some screens use.
 */
public class DialogUtils {

	public static void showConfirmDialog(Activity activity, String title, String desc, View.OnClickListener listener) {
		CommonDialogs.showExitChoice(activity, title, desc, listener);
	}
}
