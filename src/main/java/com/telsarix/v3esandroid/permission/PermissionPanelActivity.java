package com.telsarix.v3esandroid.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3osandroid.R;

/**
 * Lists the permissions the app asks for at start: a missing one opens its grant screen when
 * tapped, a granted one shows as granted. The confirm button closes the panel.
 */
public class PermissionPanelActivity extends AppCompatActivity implements View.OnClickListener {

	public static final Launcher launcher = new Launcher();

	public static class Launcher {
		public void open(Activity activity) {
			activity.startActivity(createIntent(activity));
		}
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, PermissionPanelActivity.class);
	}

	private ViewGroup mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission_panel);
		mList = findViewById(R.id.panel_list);
		findViewById(R.id.panel_confirm).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The user comes back from a grant screen here, so the rows are rebuilt each time.
		mList.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (PermissionType type : PermissionPolicy.APP_PERMISSIONS) {
			View row = inflater.inflate(R.layout.item_permission_panel, mList, false);
			boolean granted = PermissionChecker.isGranted(this, type);
			((ImageView) row.findViewById(R.id.permissionIcn)).setImageResource(type == PermissionType.STORAGE ? R.drawable.icon_permission_strg : R.drawable.icon_permission_mobile);
			((TextView) row.findViewById(R.id.permissionName)).setText(type == PermissionType.STORAGE ? R.string.THEFT_SET_DES014 : R.string.DMOS_SYST_SETT_BTN11);
			((TextView) row.findViewById(R.id.permissionDes)).setText(granted ? R.string.PERM_PANEL_GRANTED : R.string.PERM_PANEL_ALLOW);
			row.setTag(type);
			row.setOnClickListener(granted ? null : this);
			mList.addView(row);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.panel_confirm) {
			if (!PermissionPolicy.INSTANCE.hasMissingPermissions(this)) {
				PermissionPolicy.INSTANCE.onAllGranted(this);
			}
			finish();
		} else if (view.getTag() instanceof PermissionType) {
			PermissionSettingsLauncher.INSTANCE.launch(this, (PermissionType) view.getTag());
		}
	}
}
