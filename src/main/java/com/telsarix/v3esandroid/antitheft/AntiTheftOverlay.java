package com.telsarix.v3esandroid.antitheft;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsarix.v3esandroid.antitheft.listener.OnCancelListener;
import com.telsarix.v3osandroid.R;

import java.util.List;

/**
 * Full-screen overlay drawn over other apps while a remote alarm or lock runs ("draw over other
 * apps" permission). Its button cancels the alarm or lock through the listener.
 */
public class AntiTheftOverlay {
	private Context context;
	private OnCancelListener listener;
	private WindowManager windowManager;
	private LinearLayout currentView = null;
	private String type = "SCM1007";
	private boolean showing = false;

	public AntiTheftOverlay(Context context, OnCancelListener listener) {
		this.context = context;
		this.listener = listener;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void showForType(String type) {
		this.type = type;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Alarm type shows the stop-alarm screen; the others the stored lock messages.
	 */
	public void showLockScreen() {
		if ("SCM1005".equals(type)) {
			addView(context.getString(R.string.THEF_ALARM_TTL01), null);
		} else {
			addView(context.getString(R.string.THEF_MSG_TTL01), null);
		}
	}

	public void showAlarmList(List<AntiTheftMessage> messages) {
		addView(context.getString(R.string.THEF_MSG_TTL01), messages);
	}

	public View getCurrentView() {
		return currentView;
	}

	private void addView(String title, List<AntiTheftMessage> messages) {
		removeCurrentView();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundResource(R.color.theft_lock_background);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(context.getColor(R.color.theft_lock_text));
		root.addView(titleView);
		if (messages != null) {
			for (AntiTheftMessage message : messages) {
				TextView item = new TextView(context);
				item.setText(message.getMessage());
				item.setTextColor(context.getColor(R.color.theft_lock_text));
				root.addView(item);
			}
		}
		Button button = new Button(context);
		button.setId(R.id.at_overlay_cancel);
		button.setText("SCM1005".equals(type) ? R.string.THEF_BTN_ALARM_STOP : R.string.COM_BTN_OK);
		button.setOnClickListener(v -> listener.onCancel());
		root.addView(button);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(root, params);
		currentView = root;
		showing = true;
	}

	/**
	 * Hides the overlay without removing it, e.g. while a call screen is in front.
	 */
	public void hide() {
		if (currentView != null) {
			currentView.setVisibility(View.GONE);
		}
	}

	public void restoreHiddenView() {
		if (currentView != null) {
			currentView.setVisibility(View.VISIBLE);
		}
	}

	public void removeCurrentView() {
		if (currentView != null) {
			windowManager.removeView(currentView);
			currentView = null;
		}
		showing = false;
	}
}
