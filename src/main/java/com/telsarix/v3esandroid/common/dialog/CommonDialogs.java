package com.telsarix.v3esandroid.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telsarix.v3osandroid.R;

/**
 * Ready-made dialogs. The choice dialogs hand the clicked button to the caller's listener, which
 * tells the buttons apart by id (R.id.btnExit confirms, R.id.btnCancel declines, R.id.btnOk is
 * the single button); the dialog closes before the listener runs.
 */
public class CommonDialogs {

	/** Two buttons, cancel and exit (R.id.btnExit). */
	public static void showExitChoice(Context context, String title, String desc, View.OnClickListener listener) {
		show(context, title, desc, listener, false);
	}

	/** One OK button (R.id.btnOk); the listener may be null. */
	public static void showExitChoiceWithOk(Context context, String title, String desc, View.OnClickListener listener) {
		show(context, title, desc, listener, true);
	}

	/** A warning message with a single close button. */
	public static void showWarning(Activity activity, String message) {
		new CommonDialog(activity, CommonDialog.ButtonType.eOneButton, false, true)
				.setDesc01(message)
				.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.ok), null)
				.showDialog();
	}

	private static void show(Context context, String title, String desc, final View.OnClickListener listener,
			boolean withOk) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_exit_choice);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
		((TextView) dialog.findViewById(R.id.tvDesc)).setText(desc);

		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(view);
				}
			}
		};
		int[] shown = withOk ? new int[] {R.id.btnOk} : new int[] {R.id.btnCancel, R.id.btnExit};
		for (int id : new int[] {R.id.btnCancel, R.id.btnExit, R.id.btnOk}) {
			dialog.findViewById(id).setVisibility(View.GONE);
		}
		for (int id : shown) {
			View button = dialog.findViewById(id);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(onClick);
		}
		dialog.show();
	}
}
