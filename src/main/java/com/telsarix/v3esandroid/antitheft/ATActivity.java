/*
 * Shows the anti-theft setup checklist, one row per permission or system setting the feature
 * relies on, and sends the user to grant whatever is missing. onCreate wraps each row in an
 * ActivityItemHolder, binds its icon and texts, and hides rows that the license or profile-owner
 * status rule out. onResume rereads every permission through AntiTheftUtils and marks each row
 * complete or alert. Tapping an alert row requests the permission, opens a settings screen or asks
 * Play services to enable location. The row is refreshed when the user returns.
 */
package com.telsarix.v3esandroid.antitheft;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import androidx.annotation.NonNull;

import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.common.dialog.CommonDialog;
import com.telsarix.v3esandroid.main.DebugLog;
import com.telsarix.v3esandroid.systemguide.SystemGuideToastActivity;
import com.telsarix.v3esandroid.systemguide.SystemGuideToggleActivity;
import com.telsarix.v3osandroid.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import app.endpoint.LicenseManager;

import java.lang.ref.WeakReference;

public class ATActivity	extends AppCompatActivity implements ResultCallback<LocationSettingsResult> {
    /**
     * Set true in onCreate and false in onDestroy, so other code can tell whether this screen is
     * alive.
     */
    public static boolean isShowing = false;
    public static boolean launched = false;
    private static final int finishWhat = 100;
    private static final int gpsCheckDelayMs = 200; // 200 ms
    private static final int gpsCheckWhat = 1013;

    /**
     * Static so requestFinish can reach the current instance. Each onCreate replaces it and
     * onDestroy nulls it, so finishCurrent needs a live instance.
     */
    private static ActivityHandler uiHandler;
    /**
     * Created only when the GPS row is tapped; finish disconnects it if it exists.
     */
    private GoogleApiClient googleApiClient;

    /**
     * One holder per checklist row, created in onCreate from the row layouts whose IDs onClick
     * also switches on.
     */
    private ActivityItemHolder locateItem;
    private ActivityItemHolder gpsItem;
    private ActivityItemHolder audioItem;
    private ActivityItemHolder drawItem;
    private ActivityItemHolder adminItem;
    private ActivityItemHolder dndItem;

    /**
     * Holds the activity weakly so a queued message does not keep a destroyed activity alive.
     * Messages that arrive after the activity is collected are dropped.
     */
    static class ActivityHandler extends Handler {
        private final WeakReference<ATActivity> activityRef;
        ActivityHandler(ATActivity a) {
            activityRef = new WeakReference<>(a);
        }
        @Override
        public void handleMessage(Message msg) {
            ATActivity act = activityRef.get();
            if (act != null) {
                act.handleMessage(msg);
            }
        }
    }

    /**
     * Posts the request instead of calling finish directly. That way finish runs on the main
     * thread, where onCreate created the handler, whichever thread calls this.
     */
    public static void finishCurrent()
    {
        uiHandler.sendEmptyMessage(finishWhat);
    }

    @Override
    public void finish()
    {
        // The disconnect and the slide-out transition follow super.finish.
        // overridePendingTransition must come right after finish to apply to this exit.
        super.finish();
        if (googleApiClient != null)
            googleApiClient.disconnect();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Called by ActivityHandler on the main thread. finishWhat closes the screen, and gpsCheckWhat
     * sets the GPS row from whether the GPS provider is enabled. The handler ignores the return
     * value.
     */
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case finishWhat:
                finish();
                break;

            case gpsCheckWhat:
                if (gpsItem != null) {
					LocationManager mgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
					if (mgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						gpsItem.showCompleteState();
					} else {
						gpsItem.showAlertState();
					}
				}
                break;
        }
        return false;
    }

    /**
     * Recomputes every row from the live system state. This way a permission granted or revoked on
     * another screen shows up each time the activity resumes.
     */
    private void refreshItems()
    {
        DebugLog.logInfo("xxxxx refresh next ?");
        // check location permission & state
        if (locateItem != null) {
            if (AntiTheftUtils.hasLocationPermission(this)) {
                locateItem.showCompleteState();
            } else {
                locateItem.showAlertState();
            }
        }
        // This method does not set the GPS row; the gpsCheckWhat message sets it 200 ms later. If
        // the handler is already gone, the GPS row keeps its current look.
        if (uiHandler != null)
            uiHandler.sendEmptyMessageDelayed(gpsCheckWhat , gpsCheckDelayMs);

        // has recording permission
        if (audioItem != null) {
            if (AntiTheftUtils.hasRecordAudioPermission(this)) {
                audioItem.showCompleteState();
            } else {
                audioItem.showAlertState();
            }
        }

        // enabled DrawOverlay
        if (drawItem != null) {
            if (AntiTheftUtils.canDrawOverlays(this)) {
                drawItem.showCompleteState();
            } else {
                drawItem.showAlertState();
            }
        }

        // enabled DA
        if (adminItem != null) {
            if (AntiTheftUtils.isDeviceAdminActive(this)) {
                adminItem.showCompleteState();
            } else {
                adminItem.showAlertState();
            }
        }

        // notification policy access (DnD)
        if (dndItem != null) {
            if (AntiTheftUtils.isNotificationPolicyGranted(this)) {
                dndItem.showCompleteState();
            } else {
                dndItem.showAlertState();
            }
        }
    }

    /**
     * Wraps one checklist row's views. Its state methods switch both the state icon and whether
     * the row reacts to taps, so only rows that still need action are clickable.
     */
    private class ActivityItemHolder {
        private View root;
        private ImageView icon;
        private TextView title;
        private TextView description;
        private ImageView stateIcon;
        private ImageView arrow;

        ActivityItemHolder(View itemRoot) {
            root = itemRoot;
            icon = root.findViewById(R.id.image_icon);
            title = root.findViewById(R.id.text_title);
            description = root.findViewById(R.id.text_des);
            stateIcon = root.findViewById(R.id.image_state);
            arrow = root.findViewById(R.id.image_arrow);
        }

        /**
         * Alert state shows the warning icon and the arrow, and makes the row clickable and
         * focusable so the user can act on it.
         */
        void showAlertState() {
            stateIcon.setImageResource(R.drawable.set_alert);
            arrow.setVisibility(View.VISIBLE);
            root.setClickable(true);
            root.setFocusable(true);
        }

        /**
         * INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift
         * between states.
         */
        void showCompleteState() {
            stateIcon.setImageResource(R.drawable.set_compl);
            arrow.setVisibility(View.INVISIBLE);
            root.setClickable(false);
            root.setFocusable(false);
        }

        /**
         * A row that is never bound keeps whatever its layout defines.
         */
        void bind(int icon_id, int title_id, int desc_id) {
            icon.setImageResource(icon_id);
            title.setText(title_id);
            description.setText(desc_id);
        }

        void setVisibility(int vis) {
            root.setVisibility(vis);
        }
    }

    /**
     * The up arrow enabled here is handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar((Toolbar)toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.ATTF_TTL01);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Opens this app's page in system settings, the fallback onClick uses when it does not request
     * a permission in-app.
     */
    private void openAppSettings() {
        Uri uri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        startActivity(intent);
    }

    /**
     * Builds a high-accuracy location request and asks Play services whether the device settings
     * satisfy it. Each tap creates a new client. The answer arrives in onResult.
     */
    private void requestLocationSettings() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(request);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(this);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
    }

    /**
     * Click target for the checklist rows, dispatched by view ID. Each branch either asks for a
     * permission in-app or launches a settings screen. refreshItems picks up the row's new state
     * on resume.
     */
    public void onClick(View view)
    {
        Intent intent = null;
        switch (view.getId())
        {
            case R.id.layout_at_audio: // RECORD_AUDIO
                // When a rationale is due, the permission is requested in-app with request code
                // 1002. Otherwise the user is sent to app settings with toast ATTF_TOAST02.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1002);
                } else {
                    openAppSettings();
                    Toast.makeText(this, R.string.ATTF_TOAST02, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_at_da: // device admin
            {
                // Launches the device admin request, then shows the guide overlay. The overridden
                // startActivity absorbs ActivityNotFoundException itself, so only other exceptions
                // land here; they skip the guide and are ignored.
                intent = AntiTheftUtils.createDeviceAdminIntent(this);
                try {
                    startActivity(intent);
                    SystemGuideToastActivity.Companion.show(this);
                } catch (Exception ignored) {
                }
                break;
            }

            case R.id.layout_at_draw: // draw overlay
            {
                intent = AntiTheftUtils.createOverlayPermissionIntent(this);
                startActivity(intent);
                // The guide overlay is shown on top of the settings screen that was just launched.
                SystemGuideToggleActivity.Companion.show(this);
                break;
            }

            case R.id.layout_at_locate: // ACCESS_(FINE|COARSE)_LOCATION
                // The in-app request (code 1001) happens only when both location permissions call
                // for a rationale. In every other case the app settings page opens.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{ Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            1001);
                } else {
                    openAppSettings();
                    Toast.makeText(this, R.string.ATTF_TOAST01, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_at_gps:
                requestLocationSettings();
                break;

            case R.id.layout_at_dnd: // Notification Policy Access
            {
                // If no activity handles this intent, the overridden startActivity shows a warning
                // dialog and returns normally, so the guide below is still shown.
                intent = AntiTheftUtils.createNotificationPolicyIntent(this);
                startActivity(intent);
                SystemGuideToggleActivity.Companion.show(this);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at);
        isShowing = true;
        uiHandler = new ActivityHandler(this);
        setupToolbar();

        AntiTheftUtils.checkVoipRegistration(this);

        locateItem = new ActivityItemHolder(findViewById(R.id.layout_at_locate));
        gpsItem = new ActivityItemHolder(findViewById(R.id.layout_at_gps));
        audioItem = new ActivityItemHolder(findViewById(R.id.layout_at_audio));
        drawItem = new ActivityItemHolder(findViewById(R.id.layout_at_draw));
        adminItem = new ActivityItemHolder(findViewById(R.id.layout_at_da));
        dndItem = new ActivityItemHolder(findViewById(R.id.layout_at_dnd));
        // The overlay and device admin rows are always bound; the other rows depend on license and
        // device state below.
        drawItem.bind(R.drawable.app_overlay, R.string.ATTF_TXT04, R.string.ATTF_DES04);
        adminItem.bind(R.drawable.permission_icon_01, R.string.ATTF_TXT05, R.string.ATTF_DES05);

        // When the license restricts location, the locate, GPS and audio rows are hidden and never
        // bound. refreshItems still updates their hidden state.
        if (LicenseManager.INSTANCE.isLocationRestricted())
        {
            locateItem.setVisibility(View.GONE);
            gpsItem.setVisibility(View.GONE);
            audioItem.setVisibility(View.GONE);
        }
        else
        {
            locateItem.bind(R.drawable.permission_icon_09, R.string.ATTF_TXT02, R.string.ATTF_DES02);
            gpsItem.bind(R.drawable.permission_gps, R.string.ATTF_TXT08, R.string.ATTF_DES02);
            audioItem.bind(R.drawable.permission_icon_03, R.string.ATTF_TXT03, R.string.ATTF_DES03);
        }
        // On API 29 and later the locate row gets description ATTF_DES021 instead. This overrides
        // the earlier bind and runs even when the row is hidden.
        if (Build.VERSION.SDK_INT >= 29)
            locateItem.bind(R.drawable.permission_icon_09, R.string.ATTF_TXT02, R.string.ATTF_DES021);

        // A profile owner gets no DnD row; otherwise the row is bound and checked like the others.
        if (DeviceInfo.isProfileOwner(this))
        {
            dndItem.setVisibility(View.GONE);
        }
        else
        {
            dndItem.bind(R.drawable.permission_icon_18, R.string.ATTF_TXT07, R.string.ATTF_DES07);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isShowing = false;
        // Removes any pending GPS check before dropping the static handler.
        if (uiHandler != null) {
            uiHandler.removeMessages(gpsCheckWhat);
            uiHandler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like Back; the super call still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // refresh all items
        refreshItems();
    }

    @Override
    public void startActivity(Intent intent)
    {
        // Every startActivity from this screen goes through here, so a missing settings screen
        // does not crash it. Only the notification policy action gets a warning dialog; other
        // missing targets fail silently.
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            String action = intent.getAction();
            boolean isNotiPolicyAccess = false;
            if (action != null)
                isNotiPolicyAccess = Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS.equals(action);
            if (isNotiPolicyAccess)
            {
                new CommonDialog(this,
                            CommonDialog.ButtonType.eOneButton,
                            false, true)
                        .setIcon(R.drawable.dialog_box_warning)
                        .setTitleText(getString(R.string.ATTF_DIS_TXT01))
                        .setDesc01(getString(R.string.ATTF_DIS_DES01))
                        .setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.COM_BTN_OK), (dialog, which) -> dismissDialog(dialog, which)).showDialog();
            }
        }
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult resultObject)
    {
        Status status = resultObject.getStatus();
        // Only status code 6 leads to a resolution attempt, started with request code 1014. A
        // failed send and every other status are ignored.
        if (status.getStatusCode() == 6)
        {
            try {
                status.startResolutionForResult(this, 1014);
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }
}
