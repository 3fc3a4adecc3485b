package com.telsarix.v3esandroid.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.antitheft.AntiTheftUtils;
import com.telsarix.v3esandroid.systemguide.SystemGuideToastActivity;
import com.telsarix.v3osandroid.R;

/**
 * Tells what the device administrator permission is for and opens the system screen that
 * activates it; the system's answer is handed back to the caller.
 */
public class AdminSettingActivity extends AppCompatActivity implements View.OnClickListener {

	private static final int REQ_ADD_DEVICE_ADMIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_setting);
		findViewById(R.id.admin_activate).setOnClickListener(this);
		findViewById(R.id.admin_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.admin_activate) {
			startActivityForResult(AntiTheftUtils.createDeviceAdminIntent(this), REQ_ADD_DEVICE_ADMIN);
			SystemGuideToastActivity.show(this);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_ADD_DEVICE_ADMIN) {
			setResult(resultCode);
			finish();
		}
	}
}
