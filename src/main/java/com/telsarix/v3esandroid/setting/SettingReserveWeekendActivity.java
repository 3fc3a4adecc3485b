package com.telsarix.v3esandroid.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3osandroid.R;

/**
 * The weekdays of a weekly reservation (extra_type 1 scan, 2 update), kept as "1, 4" with
 * 1 = Sunday ... 7 = Saturday.
 */
public class SettingReserveWeekendActivity extends AppCompatActivity implements View.OnClickListener {

	private static final int[] DAY_IDS = { R.id.week_day1, R.id.week_day2, R.id.week_day3, R.id.week_day4,
			R.id.week_day5, R.id.week_day6, R.id.week_day7 };

	private String mKey;
	private SettingManager mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_reserve_weekend);
		mKey = (getIntent().getIntExtra("extra_type", 1) == 2 ? "preference_reserv_update" : "preference_reserv_scan") + "_cycle_option_week";
		mSettings = new SettingManager(this);
		String kept = "," + mSettings.getString(mKey, "").replace(" ", "") + ",";
		for (int i = 0; i < DAY_IDS.length; i++) {
			((CheckBox) findViewById(DAY_IDS[i])).setChecked(kept.contains("," + (i + 1) + ","));
		}
		findViewById(R.id.week_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		StringBuilder days = new StringBuilder();
		for (int i = 0; i < DAY_IDS.length; i++) {
			if (((CheckBox) findViewById(DAY_IDS[i])).isChecked()) {
				days.append(days.length() > 0 ? ", " : "").append(i + 1);
			}
		}
		mSettings.putString(mKey, days.toString());
		setResult(RESULT_OK);
		finish();
	}
}
