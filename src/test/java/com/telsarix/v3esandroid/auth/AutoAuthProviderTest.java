package com.telsarix.v3esandroid.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import com.telsarix.v3esandroid.settingmgr.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AutoAuthProviderTest {

    @Test
    public void providerIsDeclaredBehindASignaturePermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo provider = app.getPackageManager().resolveContentProvider("com.telsarix.v3osandroid.autoauth", 0);
        assertEquals(AutoAuthProvider.class.getName(), provider.name);
        assertEquals("com.telsarix.v3osandroid.permission.AUTO_AUTH", provider.readPermission);
        PermissionInfo permission = app.getPackageManager().getPermissionInfo(provider.readPermission, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, permission.getProtection());
    }

    @Test
    public void esaAutoAuthReadsAndClearsThroughTheProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // The sibling app: installed, serving the same provider protocol under its authority.
        PackageInfo esa = new PackageInfo();
        esa.packageName = "com.telsarix.esaforandroid";
        esa.applicationInfo = new android.content.pm.ApplicationInfo();
        esa.applicationInfo.packageName = esa.packageName;
        Shadows.shadowOf(app.getPackageManager()).installPackage(esa);
        Robolectric.setupContentProvider(AutoAuthProvider.class, "com.telsarix.esaforandroid.autoauth");
        SettingManager settings = new SettingManager(app);
        settings.putString("preference_install_key", "KEY-9");
        settings.putString("preference_user_email", "user@example.com");
        settings.putString("preference_cust_seq", "5");

        Bundle auth = EsaAutoAuth.queryInstallKey(app);
        assertEquals("KEY-9", auth.getString(EsaAutoAuth.INSTALL_KEY));
        assertEquals(5L, auth.getLong(EsaAutoAuth.CUSTOMER_SEQUENCE));

        EsaAutoAuth.clearAutoAuth(app);
        assertNull(settings.getString("preference_install_key", null));
    }
}
