/*
 * Shows a small dialog-style screen for one update problem (internet error, Wi-Fi error or failed
 * update) and reports the user's choice to the caller through the activity result. The kind of
 * problem and an optional numeric code come from the launching Intent. Each kind also writes one
 * entry through ScanLogWriter when the screen is created.
 */
package com.telsarix.v3esandroid.smartupdate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.antivirus.scanlog.ScanLogWriter;
import com.telsarix.v3osandroid.R;

public class UpdatePopupActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra keys: the first selects the TYPE_ constant and the second carries the failure
     * code shown for TYPE_UPDATE_FAILED.
     */
    public static final String EXTRA_UPDATE_POP = "updatepop";
    public static final String EXTRA_UPDATE_POP_CODE = "updatepopcode";
    /**
     * Result codes returned to the caller. Close and Later both give RESULT_DISMISS.
     */
    public static final int RESULT_CHANGE_SETTING = 1003;
    public static final int RESULT_DISMISS = 1000;
    public static final int RESULT_RETRY = 1002;
    public static final int TYPE_INTERNET_ERROR = 1;
    public static final int TYPE_UPDATE_FAILED = 3;
    public static final int TYPE_WIFI_ERROR = 2;

    @Override // android.app.Activity
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out_faster);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        // Each handled button sets its result before finish(), so the caller receives it; clicks
        // from any other view are ignored.
        if (id == R.id.btnClose || id == R.id.rlLater) {
            setResult(RESULT_DISMISS);
            finish();
        } else if (id == R.id.rlRetry) {
            setResult(RESULT_RETRY);
            finish();
        } else {
            if (id != R.id.rlChangeSetting) {
                return;
            }
            setResult(RESULT_CHANGE_SETTING);
            finish();
        }
    }

    @Override // androidx.appcompat.app.AppCompatActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing type defaults to the internet-error layout, and a missing code defaults to -1.
        int type = intent.getIntExtra(EXTRA_UPDATE_POP, TYPE_INTERNET_ERROR);
        int code = intent.getIntExtra(EXTRA_UPDATE_POP_CODE, -1);
        overridePendingTransition(R.anim.fade_in_faster, 0);
        if (type == TYPE_INTERNET_ERROR) {
            setContentView(R.layout.activity_update_popup_interneterr);
            View laterButton = findViewById(R.id.rlLater);
            if (laterButton != null) {
                laterButton.setOnClickListener(this);
            }
            View retryButton = findViewById(R.id.rlRetry);
            if (retryButton != null) {
                retryButton.setOnClickListener(this);
            }
            // Each branch logs a fixed entry. For the failed-update case, the code read from the
            // Intent is passed as the last value.
            ScanLogWriter.insertEngineResult(-3, 5, "", -19);
            return;
        }
        if (type == TYPE_WIFI_ERROR) {
            setContentView(R.layout.activity_update_popup_wifierr);
            View laterButton = findViewById(R.id.rlLater);
            if (laterButton != null) {
                laterButton.setOnClickListener(this);
            }
            View changeSettingButton = findViewById(R.id.rlChangeSetting);
            if (changeSettingButton != null) {
                changeSettingButton.setOnClickListener(this);
            }
            ScanLogWriter.insertEngineResult(-2, 5, "", -1001);
            return;
        }
        // A type value other than these three sets no layout and logs nothing.
        if (type == TYPE_UPDATE_FAILED) {
            setContentView(R.layout.activity_update_fail);
            TextView descView = (TextView) findViewById(R.id.tvUpdateFailed);
            if (descView != null) {
                descView.setText(String.format(getResources().getString(R.string.UPDATE_POP_DES03), String.valueOf(code)));
            }
            findViewById(R.id.btnClose).setOnClickListener(this);
            ScanLogWriter.insertEngineResult(-2, 5, "", code);
        }
    }
}
