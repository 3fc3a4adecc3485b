package com.telsarix.v3esandroid.guidewizard;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.telsarix.v3esandroid.apiserver.eula.EulaResData;
import com.telsarix.v3esandroid.apiserver.eula.array.provisions;
import com.telsarix.v3esandroid.apiserver.listener.EulaApiListener;
import com.telsarix.v3esandroid.guidewizard.asynctask.EulaFetchTask;
import com.telsarix.v3osandroid.R;

import java.util.Locale;

/**
 * Shows the terms and asks for agreement. The texts shipped in the assets are shown first and
 * replaced by the server's current terms when it sends them; agreeing stores the agreement, the
 * server's term id and the asset documents agreed to (LicensePrefs), and returns RESULT_OK.
 */
public class EulaActivity extends Activity implements EulaApiListener {
    private TextView eulaText;
    private String termId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        eulaText = findViewById(R.id.eula_text);
        eulaText.setText(Html.fromHtml(LicenseAssets.INSTANCE.getEulaText(this) + "<br>" + LicenseAssets.INSTANCE.getPrivacyText(this)));
        findViewById(R.id.eula_agree).setOnClickListener(v -> agree());
        findViewById(R.id.eula_disagree).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        new EulaFetchTask(this, false, false, this).execute();
    }

    @Override
    public void onRequestCompleted(int reqtype, EulaResData resData) {
        if (resData == null || !"1000".equals(resData.getCode()) || resData.getData() == null) return;
        provisions terms = resData.getData().getProvisions();
        if (terms == null) return;
        termId = terms.getTermId();
        eulaText.setText(Html.fromHtml(join(terms.getServiceTerm(), terms.getPrivacyStat(), terms.getPersonalInfo(), terms.getSoftwareTerm())));
    }

    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part == null) continue;
            if (text.length() > 0) text.append("<br><br>");
            text.append(part.replace("\n", "<br>"));
        }
        return text.toString();
    }

    private void agree() {
        LicensePrefs.INSTANCE.setEulaAgreed(this, true);
        if (termId != null) LicensePrefs.INSTANCE.setEulaVersion(this, termId);
        LicensePrefs.INSTANCE.setEulaEngFileName(this, LicenseAssets.INSTANCE.findEulaFile(this, Locale.ENGLISH.getLanguage()));
        LicensePrefs.INSTANCE.setEulaKorFileName(this, LicenseAssets.INSTANCE.findEulaFile(this, Locale.KOREAN.getLanguage()));
        LicensePrefs.INSTANCE.setPrivacyEngFileName(this, LicenseAssets.INSTANCE.findTermsFile(this, Locale.ENGLISH.getLanguage()));
        LicensePrefs.INSTANCE.setPrivacyKorFileName(this, LicenseAssets.INSTANCE.findTermsFile(this, Locale.KOREAN.getLanguage()));
        setResult(RESULT_OK);
        finish();
    }
}
