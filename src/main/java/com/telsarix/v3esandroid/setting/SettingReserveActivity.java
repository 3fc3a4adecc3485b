package com.telsarix.v3esandroid.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.v3esandroid.main.ActivityNavigator;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3osandroid.R;

/**
 * The reserved scan (extra_type 1) or update (extra_type 2): on/off, cycle (1 daily, 2 weekly on
 * the weekdays chosen in SettingReserveWeekendActivity, 3 monthly on a day) and time "H:mm".
 * Save keeps them under preference_reserv_scan_* or preference_reserv_update_* and hands them
 * to the scheduler (AppDataResetter).
 */
public class SettingReserveActivity extends AppCompatActivity implements View.OnClickListener {

	private String mKeyPrefix;
	private int mType;
	private SettingManager mSettings;
	private CheckBox mReserveOn;
	private RadioGroup mCycle;
	private TimePicker mTime;
	private NumberPicker mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_reserve);
		mType = getIntent().getIntExtra("extra_type", 1);
		mKeyPrefix = mType == 2 ? "preference_reserv_update" : "preference_reserv_scan";
		mSettings = new SettingManager(this);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(mType == 2 ? R.string.SET_RESERVE_UPDATE_TTL : R.string.SET_RESERVE_SCAN_TTL);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		mReserveOn = findViewById(R.id.reserve_on);
		mCycle = findViewById(R.id.reserve_cycle);
		mTime = findViewById(R.id.reserve_time);
		mDay = findViewById(R.id.reserve_day);
		mDay.setMinValue(1);
		mDay.setMaxValue(31);

		mReserveOn.setChecked(mSettings.getBoolean(mKeyPrefix + "_on", false));
		int cycle = mSettings.getInt(mKeyPrefix + "_cycle", 1);
		mCycle.check(cycle == 3 ? R.id.reserve_monthly : cycle == 2 ? R.id.reserve_weekly : R.id.reserve_daily);
		String[] time = mSettings.getString(mKeyPrefix + "_cycle_time", "9:00").split(":");
		mTime.setHour(Integer.parseInt(time[0]));
		mTime.setMinute(Integer.parseInt(time[1]));
		mDay.setValue(mSettings.getInt(mKeyPrefix + "_cycle_option_day", 1));

		findViewById(R.id.reserve_weekdays).setOnClickListener(this);
		findViewById(R.id.reserve_save).setOnClickListener(this);
		showWeekdays();
	}

	private void showWeekdays() {
		((TextView) findViewById(R.id.reserve_weekdays)).setText(SettingFragment.buildWeekdayString(this, mSettings.getString(mKeyPrefix + "_cycle_option_week", "")));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reserve_weekdays) {
			ActivityNavigator.openReserveWeekend(this, mType);
		} else if (v.getId() == R.id.reserve_save) {
			int checked = mCycle.getCheckedRadioButtonId();
			mSettings.putBoolean(mKeyPrefix + "_on", mReserveOn.isChecked());
			mSettings.putInt(mKeyPrefix + "_cycle", checked == R.id.reserve_monthly ? 3 : checked == R.id.reserve_weekly ? 2 : 1);
			mSettings.putString(mKeyPrefix + "_cycle_time", mTime.getHour() + ":" + String.format("%02d", mTime.getMinute()));
			mSettings.putInt(mKeyPrefix + "_cycle_option_day", mDay.getValue());
			new AppDataResetter().reset(getApplicationContext(), true);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 23 && resultCode == RESULT_OK) {
			showWeekdays();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
