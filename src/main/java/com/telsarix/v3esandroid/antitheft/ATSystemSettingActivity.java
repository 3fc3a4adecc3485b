/*
 * Dialog screen with confirm and close buttons. Confirm opens the system screen for setting a new
 * device password, or security settings if that launch throws. Both buttons then finish the
 * activity.
 */
package com.telsarix.v3esandroid.antitheft;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3osandroid.R;

public class ATSystemSettingActivity extends AppCompatActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_at_system_setting_alert);

		View confirm = findViewById(R.id.at_system_setting_confirm);
		View ignore = findViewById(R.id.at_system_setting_close);

		confirm.setOnClickListener(this);
		ignore.setOnClickListener(this);
	}

	private void openSecuritySettings()
	{
		try
		{
			Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
			startActivity(intent);
		}
		catch (Exception exception)
		{
			Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			startActivity(intent);
		}
		// Runs after whichever launch succeeded, so this dialog does not stay behind the settings
		// screen.
		finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.at_system_setting_confirm:
				openSecuritySettings();
				break;

			case R.id.at_system_setting_close:
				finish();
				break;
		}
	}
}
