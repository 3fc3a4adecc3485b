package com.telsarix.v3esandroid.common.dialog;

import android.content.Context;

import com.telsarix.v3osandroid.R;

/**
 * The waiting dialog shown while a registration (auth) request is with the server.
 */
public class RegWaitingDialog extends WaitingDialog {

	public RegWaitingDialog(Context context) {
		super(context);
	}

	@Override
	protected int getMessage() {
		return R.string.dialog_reg_waiting_msg;
	}
}
