package com.telsarix.v3esandroid.common.dialog;

import android.content.Context;

/**
 * CommonDialog under the name some screens use; same dialog, same calls.
 */
public class CustomDialog extends CommonDialog {

	public CustomDialog(Context context, ButtonType buttonType, boolean checked, boolean cancelable) {
		super(context, buttonType, checked, cancelable);
	}
}
