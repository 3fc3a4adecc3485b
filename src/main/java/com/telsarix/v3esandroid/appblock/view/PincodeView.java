package com.telsarix.v3esandroid.appblock.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsarix.v3esandroid.apiserver.common.AuthDef;
import com.telsarix.v3esandroid.appblock.AppBlockCallback;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3osandroid.R;

/**
 * PIN entry over a locked app, as an overlay window or as an activity's content. The PIN given
 * by the console (access_token_pincode) lets the app through (100); cancel goes home (-100).
 */
public class PincodeView extends LinearLayout {
    private final boolean overlay;
    private AppBlockCallback dismissListener;
    private String pkgName;
    private final EditText input;
    private boolean added = false;

    public PincodeView(Context context, boolean overlay) {
        super(context);
        this.overlay = overlay;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.theft_lock_background);

        TextView title = new TextView(context);
        title.setText(R.string.APPLOCK_PIN_TTL01);
        title.setTextColor(context.getColor(R.color.theft_lock_text));
        addView(title);
        input = new EditText(context);
        input.setId(R.id.pincode_input);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setTextColor(context.getColor(R.color.theft_lock_text));
        addView(input);
        Button ok = new Button(context);
        ok.setId(R.id.pincode_ok);
        ok.setText(R.string.COM_BTN_OK);
        ok.setOnClickListener(v -> checkPin());
        addView(ok);
        Button cancel = new Button(context);
        cancel.setId(R.id.pincode_cancel);
        cancel.setText(R.string.APPLOCK_BTN_CANCEL);
        cancel.setOnClickListener(v -> cancel());
        addView(cancel);
    }

    public void setDismissListener(AppBlockCallback listener) {
        dismissListener = listener;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }

    private void checkPin() {
        String pin = new SettingManager(getContext()).getString(AuthDef.PREFER_ACCESS_TOKEN_PINCODE, "");
        if (!TextUtils.isEmpty(pin) && pin.equals(input.getText().toString())) {
            dismiss();
            if (dismissListener != null)
                dismissListener.onResult(getContext(), 100);
        } else {
            input.setText("");
            input.setError(getContext().getString(R.string.APPLOCK_PIN_WRONG));
        }
    }

    private void cancel() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(home);
        dismiss();
        if (dismissListener != null)
            dismissListener.onResult(getContext(), -100);
    }

    public void show() {
        if (!overlay || added) return;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT);
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).addView(this, params);
        added = true;
    }

    public void dismiss() {
        if (!overlay || !added) return;
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
        added = false;
    }
}
