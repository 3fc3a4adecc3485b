package com.telsarix.v3esandroid.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.telsarix.v3esandroid.apiserver.common.AuthResult;
import com.telsarix.v3osandroid.R;

/**
 * Tells the user the licence has run out (EXTRA_POPUP_KIND 70) or the device is no longer
 * registered (72), with the remaining days when auth says any; offers registration of a new key.
 */
public class PremiumExpiredActivity extends Activity {
    public static final String EXTRA_POPUP_KIND = "popup_kind";

    public static boolean isShowing = false;
    private static PremiumExpiredActivity current;

    private int popupKind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_expired);
        popupKind = getIntent().getIntExtra(EXTRA_POPUP_KIND, AuthResult.AUTH_PREMIUM_EXPIRED);
        findViewById(R.id.expired_register).setOnClickListener(v -> {
            Intent intent = new Intent(this, PremiumRegActivity.class);
            intent.putExtra(PremiumRegActivity.EXTRA_REG_TYPE, 2);
            startActivity(intent);
            finish();
        });
        findViewById(R.id.expired_close).setOnClickListener(v -> finish());
        current = this;
        isShowing = true;
        refresh();
    }

    /**
     * Refreshes the popup that is showing with the current auth state.
     */
    public static void showPopup() {
        if (current != null) current.refresh();
    }

    private void refresh() {
        TextView message = findViewById(R.id.expired_message);
        if (popupKind == AuthResult.AUTH_NOT_REG) {
            message.setText(R.string.srv_expired_not_registered);
        } else {
            message.setText(getString(R.string.srv_expired_licence, Math.max(0, AuthManager.getRemainDays(this))));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
            isShowing = false;
        }
    }
}
