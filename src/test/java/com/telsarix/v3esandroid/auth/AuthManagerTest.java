package com.telsarix.v3esandroid.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.common.AuthResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    @Test
    public void licencePastItsExpiryDateIsExpired() {
        Application app = RuntimeEnvironment.getApplication();
        // Storing a reply reschedules the reserved jobs; the manifest's startup provider, which
        // sets WorkManager up in the app, does not run under Robolectric.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        AuthResData reply = new Gson().fromJson(
                "{\"code\":\"1000\",\"custSeq\":1,\"deviceSeq\":2,\"clientSeq\":3,\"installKey\":\"K\",\"expireDate\":\"2001-02-03\"}",
                AuthResData.class);
        AuthManager.applyAuthResult(app, reply);

        assertEquals(AuthResult.AUTH_PREMIUM_EXPIRED, AuthManager.getAuthCode(app));
        assertFalse(AuthManager.isAuthValid(app));
        assertFalse(license.LicenseManager.instance.isLicensed());
    }
}
