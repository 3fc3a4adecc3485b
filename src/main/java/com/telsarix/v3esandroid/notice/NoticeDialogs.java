package com.telsarix.v3esandroid.notice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telsarix.v3esandroid.common.dialog.CommonDialogs;
import com.telsarix.v3osandroid.R;

/**
 * The patch notice that remote config can post: it tells of a new version and opens its page; a
 * forced notice closes the app when it is turned down.
 */
public class NoticeDialogs {

	public static void showPatchNotice(final Activity activity, String version, final String url, final boolean forced) {
		if (activity.isFinishing()) return;
		String desc = String.format(activity.getString(R.string.PATCH_NOTICE_DES01), version);
		CommonDialogs.showExitChoice(activity, activity.getString(R.string.PATCH_NOTICE_TTL01), desc,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (view.getId() == R.id.btnExit) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} else if (forced) {
							activity.finish();
						}
					}
				});
	}
}
