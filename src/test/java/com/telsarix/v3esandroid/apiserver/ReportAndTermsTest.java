package com.telsarix.v3esandroid.apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telsarix.v3esandroid.apiserver.auth.InfoReqData;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.guidewizard.EulaActivity;
import com.telsarix.v3esandroid.guidewizard.LicenseAssets;
import com.telsarix.v3esandroid.guidewizard.LicensePrefs;
import com.telsarix.v3osandroid.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ReportAndTermsTest extends ApiServerTestBase {

    @Test
    public void scanReportAndRemoteResultReachTheServer() throws Exception {
        registered("KEY-1");
        InfoReqData info = new InfoReqData();
        info.setScanCount(120);
        info.setInfectCount(2);
        AtomicReference<CommonResData> reply = new AtomicReference<>();
        assertEquals(0, new AVApiHelper(app).requestAsyncInfo(4, info, (reqType, res) -> reply.set(res)));
        waitFor(() -> reply.get() != null);
        assertEquals("1000", reply.get().getCode());
        JsonObject sent = server.received("/v3/es/andr/inform").get(0);
        assertEquals(120, sent.get("scanCount").getAsInt());
        assertEquals(11, sent.get("custSeq").getAsLong());

        new RemoteApiHelper(app).simpleAsyncSend(77L, 0);
        waitFor(() -> !server.received("/v2/es/andr/controls/feedback").isEmpty());
        assertEquals(77L, server.received("/v2/es/andr/controls/feedback").get(0).get("controlSeq").getAsLong());
    }

    @Test
    public void unregisteredDeviceSendsNoReport() {
        assertEquals(-1, new AVApiHelper(app).requestAsyncInfo(4, new InfoReqData(), null));
    }

    @Test
    @Config(qualifiers = "en")
    public void termsAreFetchedShownAndAgreed() throws Exception {
        ActivityController<EulaActivity> controller = Robolectric.buildActivity(EulaActivity.class).setup();
        EulaActivity screen = controller.get();
        TextView text = screen.findViewById(R.id.eula_text);
        waitFor(() -> text.getText().toString().contains("Terms of Service (us)"));
        assertTrue(text.getText().toString(), text.getText().toString().contains("Terms of Service (us), version 2."));

        screen.findViewById(R.id.eula_agree).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertTrue(LicensePrefs.INSTANCE.isEulaAgreed(screen));
        assertEquals("2", LicensePrefs.INSTANCE.getEulaVersion(screen));
        assertFalse(LicenseAssets.INSTANCE.isDocumentMismatch(screen));
    }
}
