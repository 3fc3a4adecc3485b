package com.telsarix.v3esandroid.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3osandroid.R;

/**
 * Explains the dashboard's warning banner.
 */
public class WarningBannerDetailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning_banner_detail);
	}
}
