package com.telsarix.v3esandroid.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.telsarix.v3osandroid.R;

/**
 * A progress spinner with a short "please wait" text, shown while a task runs; it ignores the
 * back key and outside touches, so only the task's dismiss() closes it. Call init() before
 * show().
 */
public class WaitingDialog extends Dialog {

	public WaitingDialog(Context context) {
		super(context);
	}

	public void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_waiting);
		((TextView) findViewById(R.id.tvWaiting)).setText(getMessage());
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	protected int getMessage() {
		return R.string.dialog_waiting_msg;
	}
}
