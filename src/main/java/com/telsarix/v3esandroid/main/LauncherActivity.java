package com.telsarix.v3esandroid.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import init.InitFlow;

/**
 * The launcher entry: on a fresh install it walks the first-run wizard (init.InitFlow) one screen
 * at a time, and once the wizard has finished (step 6) it opens the dashboard, handing on the
 * "from" and "scan_find" extras it was started with.
 */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int step = InitFlow.getInitStep(this);
		if (step == InitFlow.INIT_STEP_FINISH) {
			startMain();
			return;
		}
		// After a re-creation the step's screen is already on top of this one.
		if (savedInstanceState == null) {
			InitFlow.goToStep(this, step);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving a wizard screen without finishing it leaves the app; the stored step makes the
		// next start resume there. The permission panel only closes (it answers nothing): what it
		// leaves missing, the dashboard asks for again.
		if (resultCode != RESULT_OK && requestCode != InitFlow.REQ_APP_PERMISSION) {
			finish();
			return;
		}
		int next = nextStep(requestCode);
		if (next < 0) {
			return;
		}
		InitFlow.goToStep(this, next);
		if (next == InitFlow.INIT_STEP_FINISH) {
			startMain();
		}
	}

	/** The step after the one whose screen answered with this request code; -1 if none. */
	private static int nextStep(int requestCode) {
		switch (requestCode) {
		case InitFlow.REQ_PERMISSION_NOTICE:
			return InitFlow.INIT_STEP_EULA;
		case InitFlow.REQ_EULA:
			return InitFlow.INIT_STEP_PREMIUM;
		case InitFlow.REQ_REG_PREMIUM:
		case InitFlow.REQ_REG_MDM:
			return InitFlow.INIT_STEP_APP_PERMISSION;
		case InitFlow.REQ_APP_PERMISSION:
			return InitFlow.INIT_STEP_AV_SETUP;
		case InitFlow.REQ_AV_SETUP:
			return InitFlow.INIT_STEP_SCAN;
		case InitFlow.REQ_INIT_SCAN:
			return InitFlow.INIT_STEP_FINISH;
		default:
			return -1;
		}
	}

	private void startMain() {
		Intent intent = new Intent(this, MainActivity.class);
		Intent launch = getIntent();
		if (launch != null) {
			intent.putExtra("from", launch.getIntExtra("from", -1));
			intent.putExtra("scan_find", launch.getIntExtra("scan_find", 0));
		}
		startActivity(intent);
		finish();
	}
}
