package com.telsarix.v3esandroid.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telsarix.v3osandroid.R;

/**
 * The app's message dialog: icon, title, one description line and one or two buttons. Buttons are
 * named as DialogInterface names them: BUTTON_NEGATIVE (-2) is the left button, the only one in
 * eOneButton mode; BUTTON_POSITIVE (-1) is the right one. Every button closes the dialog after its
 * listener, and a button without a listener only closes it. In eCheckBoxTwoButton mode the right
 * button is enabled only while the check box is ticked.
 */
public class CommonDialog extends android.app.Dialog implements View.OnClickListener {

	public enum ButtonType {
		eOneButton,
		eTwoButton,
		eCheckBoxTwoButton
	}

	/** Called on the back key, after the dialog has closed, in place of the default handling. */
	public interface BackKeyListener {
		void onBackKey();
	}

	private final ImageView iconView;
	private final TextView titleView;
	private final TextView descView;
	private final CheckBox checkBox;
	private final Button leftButton;
	private final Button rightButton;
	private DialogInterface.OnClickListener leftListener;
	private DialogInterface.OnClickListener rightListener;
	private BackKeyListener backKeyListener;

	/**
	 * @param checked    initial state of the check box (eCheckBoxTwoButton only)
	 * @param cancelable whether the back key and a touch outside close the dialog
	 */
	public CommonDialog(Context context, ButtonType buttonType, boolean checked, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common);
		setCancelable(cancelable);

		iconView = findViewById(R.id.dialog_icon);
		titleView = findViewById(R.id.dialog_title);
		descView = findViewById(R.id.dialog_desc01);
		checkBox = findViewById(R.id.dialog_check);
		leftButton = findViewById(R.id.dialog_btn_left);
		rightButton = findViewById(R.id.dialog_btn_right);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		iconView.setVisibility(View.GONE);
		rightButton.setVisibility(buttonType == ButtonType.eOneButton ? View.GONE : View.VISIBLE);
		if (buttonType == ButtonType.eCheckBoxTwoButton) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(checked);
			rightButton.setEnabled(checked);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					rightButton.setEnabled(isChecked);
				}
			});
		} else {
			checkBox.setVisibility(View.GONE);
		}
	}

	public CommonDialog setIcon(int resId) {
		iconView.setImageResource(resId);
		iconView.setVisibility(View.VISIBLE);
		return this;
	}

	public CommonDialog setTitleText(String title) {
		titleView.setText(title);
		return this;
	}

	public CommonDialog setDesc01(String desc) {
		descView.setText(desc);
		return this;
	}

	public CommonDialog setLeftButtonColor(int colorResId) {
		leftButton.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
		return this;
	}

	public CommonDialog setLeftButtonTextColor(int colorResId) {
		leftButton.setTextColor(ContextCompat.getColor(getContext(), colorResId));
		return this;
	}

	public CommonDialog setRightButtonColor(int colorResId) {
		rightButton.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
		return this;
	}

	public CommonDialog setRightButtonTextColor(int colorResId) {
		rightButton.setTextColor(ContextCompat.getColor(getContext(), colorResId));
		return this;
	}

	public CommonDialog setRightButtonBackground(int drawableResId) {
		rightButton.setBackgroundResource(drawableResId);
		return this;
	}

	/** which: DialogInterface.BUTTON_NEGATIVE (left) or BUTTON_POSITIVE (right). */
	public CommonDialog setButton(int which, String text, DialogInterface.OnClickListener listener) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			rightButton.setText(text);
			rightListener = listener;
		} else {
			leftButton.setText(text);
			leftListener = listener;
		}
		return this;
	}

	public CommonDialog setBackKeyListener(BackKeyListener listener) {
		backKeyListener = listener;
		return this;
	}

	public void setIconResource(int resId) {
		setIcon(resId);
	}

	@Override
	public void setTitle(int titleId) {
		setTitleText(getContext().getString(titleId));
	}

	public void setMessageText(String message) {
		setDesc01(message);
	}

	public void setDialogButton(int which, String text, DialogInterface.OnClickListener listener) {
		setButton(which, text, listener);
	}

	public void showDialog() {
		show();
	}

	@Override
	public void onClick(View view) {
		DialogInterface.OnClickListener listener;
		int which;
		if (view == rightButton) {
			listener = rightListener;
			which = DialogInterface.BUTTON_POSITIVE;
		} else {
			listener = leftListener;
			which = DialogInterface.BUTTON_NEGATIVE;
		}
		if (listener != null) {
			listener.onClick(this, which);
		}
		dismiss();
	}

	@Override
	public void onBackPressed() {
		if (backKeyListener != null) {
			dismiss();
			backKeyListener.onBackKey();
			return;
		}
		super.onBackPressed();
	}
}
