package com.telsarix.v3esandroid.setting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3osandroid.R;

/**
 * Hosts SettingFragment under the screen's toolbar, which the fragment sets up.
 */
public class SettingActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.setting_container, new SettingFragment())
					.commitNow();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
