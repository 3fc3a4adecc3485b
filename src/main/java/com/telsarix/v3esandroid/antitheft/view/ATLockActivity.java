package com.telsarix.v3esandroid.antitheft.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.antitheft.AntiTheftController;
import com.telsarix.v3esandroid.antitheft.AntiTheftMessage;
import com.telsarix.v3esandroid.antitheft.AntiTheftUtils;
import com.telsarix.v3osandroid.R;

/**
 * Lock screen shown over the keyguard with the messages sent from the console. Once the device
 * has been unlocked with its own credential, the button ends the remote lock.
 */
public class ATLockActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setShowWhenLocked(true);
		setTurnScreenOn(true);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundResource(R.color.theft_lock_background);

		TextView title = new TextView(this);
		title.setText(R.string.THEF_MSG_TTL01);
		title.setTextColor(getColor(R.color.theft_lock_text));
		root.addView(title);
		// newest first, at most 10
		for (AntiTheftMessage message : new AntiTheftController(this, null).getMessages()) {
			TextView item = new TextView(this);
			item.setId(R.id.at_lock_message);
			item.setText(message.getMessage());
			item.setTextColor(getColor(R.color.theft_lock_text));
			root.addView(item);
		}
		Button unlock = new Button(this);
		unlock.setId(R.id.at_lock_unlock);
		unlock.setText(R.string.COM_BTN_OK);
		unlock.setOnClickListener(v -> onUnlock());
		root.addView(unlock);
		setContentView(root);
	}

	private void onUnlock() {
		// While the keyguard is up only the device's own credential can end the lock.
		if (AntiTheftUtils.isKeyguardLocked(this)) {
			return;
		}
		Intent intent = new Intent("action.UNSECURE_USER_PRESENT");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The lock screen cannot be left with the back key.
	}
}
