package com.telsarix.v3esandroid.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsarix.v3esandroid.common.dialog.CommonDialog;
import com.telsarix.v3esandroid.main.menu.SideMenuActions;
import com.telsarix.v3esandroid.systemguide.SystemGuideToggleActivity;
import com.telsarix.v3osandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The permission panel, the permission notice and a permission's dialog opening its grant screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void panelOpensMissingPermissionsAndShowsGrantedOnes() {
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
				android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		shadowOf(app.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(true);
		PermissionPanelActivity panel = Robolectric.buildActivity(PermissionPanelActivity.class).setup().get();
		ViewGroup rows = panel.findViewById(R.id.panel_list);

		assertEquals(app.getString(R.string.PERM_PANEL_ALLOW), ((TextView) rows.getChildAt(0).findViewById(R.id.permissionDes)).getText().toString());
		assertEquals(app.getString(R.string.PERM_PANEL_GRANTED), ((TextView) rows.getChildAt(1).findViewById(R.id.permissionDes)).getText().toString());
		rows.getChildAt(0).performClick();
		assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(panel).getNextStartedActivity().getAction());
	}

	/** The scan menu without storage access asks for all-files access on its screen, not by a runtime prompt. */
	@Test
	public void scanMenuAsksForAllFilesAccessOnItsScreen() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
				android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		SideMenuActions.handleMenuClick(host, SideMenuActions.MenuType.MENU_SCAN);
		ShadowDialog.getLatestDialog().findViewById(R.id.request_btn).performClick();
		assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(host).getNextStartedActivity().getAction());
		assertNull(shadowOf(host).getLastRequestedPermission());
	}

	@Test
	public void noticeConfirmReturnsOk() {
		PermissionNoticeActivity notice = Robolectric.buildActivity(PermissionNoticeActivity.class).setup().get();
		assertEquals(app.getString(R.string.DMOS_USE_ALER_TXT09),
				((TextView) notice.findViewById(R.id.permissionItem09).findViewById(R.id.permissionName)).getText().toString());
		notice.findViewById(R.id.dialogNoticeCorfirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
	}

	@Test
	public void warningDialogGuidesToTheMissingOnes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PermissionDialogs.INSTANCE.showWarningDialog(activity, Arrays.asList(PermissionType.STORAGE, PermissionType.LOCATION), null);
		ShadowDialog.getLatestDialog().findViewById(R.id.settingBtn).performClick();
		Intent guide = shadowOf(activity).getNextStartedActivity();
		assertEquals(SystemGuideToggleActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(app.getString(R.string.THEFT_SET_DES014) + ", " + app.getString(R.string.THEFT_SET_DES011),
				guide.getStringExtra(SystemGuideToggleActivity.EXTRA_LABELS));
	}

	@Test
	public void requestDialogShowsForATypeWithoutLabel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PermissionDialogs.INSTANCE.showRequestDialog(activity, null, Arrays.asList(PermissionType.NOTIFICATION));
		assertEquals(String.format(app.getString(R.string.THEFT_SET_TXT01), ""),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.permission_title)).getText().toString());
	}

	@Test
	public void permissionDialogOpensItsGrantScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PermissionRequestHelper.Companion.request(PermissionType.USAGE_ACCESS, activity);
		CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.LOCK_USAG_ACCE_TTL01), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		dialog.findViewById(R.id.dialog_btn_left).performClick();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
