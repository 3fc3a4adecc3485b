package com.telsarix.v3esandroid.apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.common.AuthResult;
import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.auth.PremiumExpiredActivity;
import com.telsarix.v3esandroid.auth.PremiumRegActivity;
import com.telsarix.v3osandroid.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationAndAuthTest extends ApiServerTestBase {

    @Test
    public void registrationIsRefusedOnTheRegistrationScreen() throws Exception {
        PremiumRegActivity screen = Robolectric.buildActivity(PremiumRegActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.reg_email)).setText("user@example.com");
        ((EditText) screen.findViewById(R.id.reg_install_key)).setText("KEY-1");
        screen.findViewById(R.id.reg_button).performClick();

        TextView message = screen.findViewById(R.id.reg_message);
        waitFor(() -> message.getText().length() > 0);
        assertTrue(message.getText().toString(), message.getText().toString().contains("(2001)"));
        assertEquals("KEY-1", server.received("/v3/es/andr/install").get(0).get("installKey").getAsString());
        assertEquals(AuthResult.AUTH_NOT_REG, AuthManager.getAuthCode(screen));
    }

    /** The sibling app is installed and serves its credentials (the provider protocol this app also serves). */
    private void siblingInstalled() {
        android.content.pm.PackageInfo esa = new android.content.pm.PackageInfo();
        esa.packageName = "com.telsarix.esaforandroid";
        esa.applicationInfo = new android.content.pm.ApplicationInfo();
        esa.applicationInfo.packageName = esa.packageName;
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(esa);
        Robolectric.setupContentProvider(com.telsarix.v3esandroid.auth.AutoAuthProvider.class, "com.telsarix.esaforandroid.autoauth");
    }

    @Test
    public void siblingAppWithoutCredentialsLeavesRegistrationToTheUser() throws Exception {
        siblingInstalled();
        PremiumRegActivity screen = Robolectric.buildActivity(PremiumRegActivity.class).setup().get();
        assertEquals("", ((EditText) screen.findViewById(R.id.reg_install_key)).getText().toString());
        ((EditText) screen.findViewById(R.id.reg_email)).setText("user@example.com");
        ((EditText) screen.findViewById(R.id.reg_install_key)).setText("KEY-2");
        screen.findViewById(R.id.reg_button).performClick();
        waitFor(() -> !server.received("/v3/es/andr/install").isEmpty() || !server.received("/v3/es/andr/install/verify").isEmpty());
        assertEquals("KEY-2", server.received("/v3/es/andr/install").get(0).get("installKey").getAsString());
    }

    @Test
    public void credentialsOfTheSiblingAppAreVerified() throws Exception {
        siblingInstalled();
        new com.telsarix.v3esandroid.settingmgr.SettingManager(app).putString("preference_install_key", "ESA-KEY");
        new com.telsarix.v3esandroid.settingmgr.SettingManager(app).putString("preference_user_email", "esa@example.com");

        PremiumRegActivity screen = Robolectric.buildActivity(PremiumRegActivity.class).setup().get();
        assertEquals("ESA-KEY", ((EditText) screen.findViewById(R.id.reg_install_key)).getText().toString());
        screen.findViewById(R.id.reg_button).performClick();
        TextView message = screen.findViewById(R.id.reg_message);
        waitFor(() -> message.getText().length() > 0);
        assertTrue(message.getText().toString().contains("(2001)"));
        assertEquals("ESA-KEY", server.received("/v3/es/andr/install/verify").get(0).get("installKey").getAsString());
    }

    @Test
    public void emptyInstallKeyGivesTheCodesOwnError() {
        PremiumRegActivity screen = Robolectric.buildActivity(PremiumRegActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.reg_email)).setText("user@example.com");
        screen.findViewById(R.id.reg_button).performClick();

        assertTrue(((TextView) screen.findViewById(R.id.reg_message)).getText().toString().contains("(2008)"));
        assertTrue(server.received("/v3/es/andr/install").isEmpty());
    }

    @Test
    public void authenticationRefusalMarksTheLicenceExpired() throws Exception {
        registered("KEY-1");
        AtomicReference<AuthResData> reply = new AtomicReference<>();
        new AuthApiHelper(app).requestAsyncAuth((reqType, res) -> reply.set(res));
        waitFor(() -> reply.get() != null);

        assertEquals("2003", reply.get().getCode());
        // the request tells the server when the app last started
        long lastExec = server.received("/v3/es/andr/authentication").get(0).get("v3LastExecDate").getAsLong();
        assertTrue(String.valueOf(lastExec), lastExec > 0 && lastExec <= System.currentTimeMillis());
        AuthManager.applyAuthResult(app, reply.get());
        assertEquals(AuthResult.AUTH_PREMIUM_EXPIRED, AuthManager.getAuthCode(app));
        assertEquals(false, license.LicenseManager.instance.isLicensed());

        PremiumExpiredActivity popup = Robolectric.buildActivity(PremiumExpiredActivity.class,
                new android.content.Intent().putExtra(PremiumExpiredActivity.EXTRA_POPUP_KIND, 70)).setup().get();
        assertTrue(PremiumExpiredActivity.isShowing);
        assertTrue(((TextView) popup.findViewById(R.id.expired_message)).getText().toString().contains("expired"));
    }

    @Test
    public void unregisteredDeviceSendsNoAuthentication() {
        AtomicReference<String> called = new AtomicReference<>();
        new AuthApiHelper(app).requestAsyncAuth((reqType, res) -> called.set(res == null ? "null" : res.getCode()));
        assertEquals("null", called.get());
        assertTrue(server.received("/v3/es/andr/authentication").isEmpty());
    }
}
