package com.telsarix.v3esandroid.patchmgr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telsarix.v3esandroid.common.dialog.CommonDialogs;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3osandroid.R;

import patchdialog.PatchDialogListener;
import ui.dialog.UnknownSourcesDialog;

/**
 * The app patch offered through remote config: MainActivity stores patch_url, patch_optionYN and
 * patch_version; a patch newer than the build version is offered, and taking it opens the patch
 * URL once installs from this app are allowed (request 21 comes back to handlePatchChoice).
 */
public class PatchManager {

	/** Offers a stored patch that is newer than the installed build; the host must be the listener. */
	public static void startPatchCheck(Activity activity) {
		if (!(activity instanceof PatchDialogListener) || !isPatchPending(activity)) return;
		showPatchUpdate(activity, (PatchDialogListener) activity);
	}

	public static void showPatchUpdate(final Activity activity, final PatchDialogListener listener) {
		if (activity.isFinishing()) return;
		SettingManager settings = new SettingManager(activity);
		String desc = String.format(activity.getString(R.string.PATCH_UPDATE_DES01), settings.getInt("patch_version", 0));
		CommonDialogs.showExitChoice(activity, activity.getString(R.string.PATCH_UPDATE_TTL01), desc,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onPatchDialogChoice(view.getId() == R.id.btnExit ? 0 : 1);
					}
				});
	}

	/**
	 * Declining a patch that is not optional (patch_optionYN "N") closes the app; taking it opens
	 * the patch URL, after the unknown-sources prompt when this app may not install packages.
	 */
	public static void handlePatchChoice(Activity activity, boolean accepted) {
		SettingManager settings = new SettingManager(activity);
		if (!accepted) {
			if ("N".equals(settings.getString("patch_optionYN", "Y"))) {
				activity.finish();
			}
			return;
		}
		if (!activity.getPackageManager().canRequestPackageInstalls()) {
			UnknownSourcesDialog dialog = new UnknownSourcesDialog(activity, R.style.V3ESDialogTheme);
			dialog.inflateLayout(R.layout.dialog_unknown_sources);
			dialog.show();
			return;
		}
		String url = settings.getString("patch_url", null);
		if (url != null) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	private static boolean isPatchPending(Activity activity) {
		SettingManager settings = new SettingManager(activity);
		if (settings.getString("patch_url", null) == null) return false;
		try {
			return settings.getInt("patch_version", 0) > Integer.parseInt(settings.getString("buildversion", "0"));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
