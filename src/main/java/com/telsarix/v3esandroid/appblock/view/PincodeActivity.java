package com.telsarix.v3esandroid.appblock.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * App-lock screen over a locked app ("lock.app"); reports the PIN result through
 * OverlayController and closes.
 */
public class PincodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PincodeView view = new PincodeView(this, false);
        view.setPkgName(getIntent().getStringExtra("lock.app"));
        view.setDismissListener((ctx, result) -> {
            OverlayController.notifyResult(ctx, result);
            finish();
        });
        setContentView(view);
    }

    @Override
    public void onBackPressed() {
        // Leaving is only possible through the PIN or cancel.
    }
}
