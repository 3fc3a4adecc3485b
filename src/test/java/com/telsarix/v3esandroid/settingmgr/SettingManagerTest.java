package com.telsarix.v3esandroid.settingmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {

    @Test
    public void valuesAreKeptAcrossInstancesAndShareTheSettingsScreenStore() {
        Context context = RuntimeEnvironment.getApplication();
        new SettingManager(context).putInt(PreferenceKeys.MAIN_INIT_STEP, 6);
        new SettingManager(context).setString("preference_user_email", "user@example.com");
        new SettingManager(context).putLong("lastscan", 1234L);

        SettingManager settings = new SettingManager(context);
        assertEquals(6, settings.getInt(PreferenceKeys.MAIN_INIT_STEP, 0));
        assertEquals("user@example.com", settings.getString("preference_user_email", null));
        assertEquals(1234L, settings.getLong("lastscan", 0L));

        // A checkbox of the settings screen (R.xml.prefersetting) writes the default preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("preference_noti_icon_state", false).commit();
        assertFalse(settings.getBoolean("preference_noti_icon_state", true));

        // Sign-out clears a value by storing null: the caller's default comes back.
        settings.setString("preference_user_email", null);
        assertNull(new SettingManager(context).getString("preference_user_email", null));
    }
}
