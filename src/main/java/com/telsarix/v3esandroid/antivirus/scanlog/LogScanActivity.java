package com.telsarix.v3esandroid.antivirus.scanlog;

/**
 * The scan history: every finished scan and update with its detections, whatever "logmode" says.
 */
public class LogScanActivity extends LogActivity {

	@Override
	protected void loadLogs(int mode) {
		super.loadLogs(2);
	}
}
