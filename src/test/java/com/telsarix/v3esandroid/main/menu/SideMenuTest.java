package com.telsarix.v3esandroid.main.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.os.Process;
import android.content.Intent;
import android.widget.FrameLayout;

import com.telsarix.v3esandroid.antitheft.ATActivity;
import com.telsarix.v3esandroid.antivirus.ScanActivity;
import com.telsarix.v3esandroid.antivirus.scanlog.LogScanActivity;
import com.telsarix.v3esandroid.personaladviser.CategoryListActivity;
import com.telsarix.v3esandroid.setting.HelpActivity;
import com.telsarix.v3esandroid.setting.SettingActivity;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.smartupdate.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	@Test
	public void eachMenuRowOpensItsScreen() {
		Map<SideMenuActions.MenuType, Class<?>> screens = new EnumMap<>(SideMenuActions.MenuType.class);
		screens.put(SideMenuActions.MenuType.MENU_ALL_SCAN, ScanActivity.class);
		screens.put(SideMenuActions.MenuType.MENU_SCAN, ScanActivity.class);
		screens.put(SideMenuActions.MenuType.MENU_UPDATE, UpdateActivity.class);
		screens.put(SideMenuActions.MenuType.MENU_LOG, LogScanActivity.class);
		screens.put(SideMenuActions.MenuType.MENU_APP_CHECKER, CategoryListActivity.class);
		screens.put(SideMenuActions.MenuType.MENU_ANTI_THEFT, ATActivity.class);
		screens.put(SideMenuActions.MenuType.MENU_SETTING, SettingActivity.class);
		screens.put(SideMenuActions.MenuType.MENU_HELP, HelpActivity.class);

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Scans need all-files access; updates run on mobile data too.
		shadowOf(host.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
				Process.myUid(), host.getPackageName(), AppOpsManager.MODE_ALLOWED);
		new SettingManager(host).putBoolean("preference_data_network", true);
		SideMenuAdapter adapter = new SideMenuAdapter(host);
		assertEquals(SideMenuActions.MenuType.values().length, adapter.getCount());
		int opened = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			SideMenuActions.MenuType type = (SideMenuActions.MenuType) adapter.getView(i, null, new FrameLayout(host)).getTag();
			SideMenuActions.handleMenuClick(host, type);
			Intent started = shadowOf(host).getNextStartedActivity();
			assertEquals(screens.get(type).getName(), started.getComponent().getClassName());
			opened++;
		}
		assertEquals(SideMenuActions.MenuType.values().length, opened);
	}
}
