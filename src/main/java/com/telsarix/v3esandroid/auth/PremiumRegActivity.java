package com.telsarix.v3esandroid.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.common.AuthResult;
import com.telsarix.v3esandroid.auth.asynctask.AuthAsyncTask2;
import com.telsarix.v3osandroid.R;

import listener.AuthRequestListener;

/**
 * Registers the device with the management server: e-mail and install key (licence key) in,
 * registration then authentication (AuthAsyncTask2). Credentials that the sibling ESA app holds
 * (EsaAutoAuth) fill the form and are verified instead of registered anew. A successful
 * authentication is stored and the screen returns RESULT_OK; a refusal stays on the screen with
 * the server's code. EXTRA_REG_TYPE: 1 first-run step, 2 from the menu, 3 MDM enrolment.
 */
public class PremiumRegActivity extends Activity implements AuthRequestListener {
    public static final String EXTRA_REG_TYPE = "reg_type";

    private static final int REQ_REGISTER = 0;
    private static final int REQ_VERIFY = 13;

    private EditText emailEdit;
    private EditText keyEdit;
    private TextView messageText;
    private int reqType = REQ_REGISTER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_reg);
        emailEdit = findViewById(R.id.reg_email);
        keyEdit = findViewById(R.id.reg_install_key);
        messageText = findViewById(R.id.reg_message);
        Bundle esa = EsaAutoAuth.queryInstallKey(this);
        // the provider answers "0" when the sibling holds no install key
        if (esa != null && !TextUtils.isEmpty(esa.getString(EsaAutoAuth.INSTALL_KEY)) && !"0".equals(esa.getString(EsaAutoAuth.INSTALL_KEY))) {
            emailEdit.setText(esa.getString(EsaAutoAuth.USER_EMAIL));
            keyEdit.setText(esa.getString(EsaAutoAuth.INSTALL_KEY));
            reqType = REQ_VERIFY;
        }
        findViewById(R.id.reg_button).setOnClickListener(v -> register());
    }

    private void register() {
        String email = emailEdit.getText().toString().trim();
        String installKey = keyEdit.getText().toString().trim();
        if (!DeviceInfo.isValidEmail(email)) {
            showError(AuthResult.HTTP_RES_INVALID_EMAIL_FORMAT, null);
            return;
        }
        if (TextUtils.isEmpty(installKey)) {
            showError(AuthResult.HTTP_RES_EMPTY_ACODE, null);
            return;
        }
        messageText.setText("");
        new AuthAsyncTask2(this, reqType, true, this).execute(email, installKey, null);
    }

    @Override
    public void onAuthRequestCompleted(int reqType, Object extra, AuthResData resData) {
        if (resData == null) {
            showError(AuthResult.HTTP_RES_UNKNOWN_ERROR, null);
            return;
        }
        if ("1000".equals(resData.getCode())) {
            AuthManager.applyAuthResult(this, resData);
            setResult(RESULT_OK);
            finish();
            return;
        }
        int code;
        try {
            code = Integer.parseInt(resData.getCode());
        } catch (Exception e) {
            code = AuthResult.HTTP_RES_UNKNOWN_ERROR;
        }
        showError(code, resData.getMessage());
    }

    private void showError(int code, String message) {
        int text;
        switch (code) {
            case AuthResult.HTTP_RES_INVALID_EMAIL_FORMAT:
                text = R.string.srv_reg_err_email;
                break;
            case AuthResult.HTTP_RES_EMPTY_ACODE:
                text = R.string.srv_reg_err_empty_key;
                break;
            case AuthResult.HTTP_RES_NOT_EXIST_ACODE:
                text = R.string.srv_reg_err_invalid_key;
                break;
            case AuthResult.HTTP_RES_EXPIRED_ACODE:
                text = R.string.srv_reg_err_expired_key;
                break;
            default:
                text = R.string.srv_reg_err_failed;
                break;
        }
        String shown = getString(text, code);
        messageText.setText(TextUtils.isEmpty(message) ? shown : shown + "\n" + message);
    }
}
