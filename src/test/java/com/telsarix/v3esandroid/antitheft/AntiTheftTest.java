package com.telsarix.v3esandroid.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.work.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.Manifest;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.RemoteMessage;
import com.telsarix.v3esandroid.antitheft.view.ATCallingReceiveActivity;
import com.telsarix.v3esandroid.antitheft.worker.FindLocationWorker;
import com.telsarix.v3esandroid.antitheft.worker.TwilioRegisterWorker;
import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.apiserver.common.AuthResult;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.google.fcm.V3ESMessagingService;
import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import com.telsarix.v3esandroid.antitheft.receiver.ATAdminReceiver;
import com.telsarix.v3esandroid.antitheft.view.ATLockActivity;
import com.telsarix.v3esandroid.main.ActivityNavigator;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3osandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import android.view.WindowManager;

import stubs.apiserver.ApiReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AntiTheftTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private DevicePolicyManager dpm;

    @Before
    public void setUp() {
        dpm = ctx.getSystemService(DevicePolicyManager.class);
        try {
            WorkManager.getInstance(ctx);
        } catch (IllegalStateException notStarted) {
            WorkManager.initialize(ctx, new Configuration.Builder().setExecutor(Runnable::run).build());
        }
    }

    private void grantLockPermissions() {
        shadowOf(dpm).setActiveAdmin(new ComponentName(ctx, ATAdminReceiver.class));
        ShadowSettings.setCanDrawOverlays(true);
    }

    private ServiceController<ATCommandService> runCommand(String msgId, long seq, String message) {
        Intent intent = new Intent(ctx, ATCommandService.class)
                .putExtra("msg_id", msgId).putExtra("control_seq", seq);
        if (message != null) intent.putExtra("message", message);
        return Robolectric.buildService(ATCommandService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void settingsScreenFromMenuShowsDeviceAdminRowUntilGranted() {
        Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openAntiTheft(dashboard);
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        ActivityController<ATActivity> controller = Robolectric.buildActivity(ATActivity.class, opened).setup();
        ATActivity screen = controller.get();
        View admin = screen.findViewById(R.id.layout_at_da);
        assertTrue(ATActivity.isShowing);
        assertEquals(View.VISIBLE, admin.findViewById(R.id.image_arrow).getVisibility());

        admin.performClick();
        // the system's device admin screen, with the guide shown over it (latest first)
        assertEquals("com.telsarix.v3esandroid.systemguide.SystemGuideToastActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(screen).getNextStartedActivity().getAction());

        grantLockPermissions();
        controller.pause().resume();
        assertEquals(View.INVISIBLE, admin.findViewById(R.id.image_arrow).getVisibility());
        assertFalse(admin.isClickable());
    }

    @Test
    public void lockWithMessageShowsLockScreenAndUnlockEndsIt() {
        grantLockPermissions();
        ServiceController<ATCommandService> service = runCommand("SCM1007", 12L, "Call 555-0100");

        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ATLockActivity.class.getName(), shown.getComponent().getClassName());
        ATLockActivity lock = Robolectric.buildActivity(ATLockActivity.class, shown).setup().get();
        assertEquals("Call 555-0100", ((TextView) lock.findViewById(R.id.at_lock_message)).getText().toString());

        lock.findViewById(R.id.at_lock_unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // the device has no screen lock of its own: the user is asked to set one
        assertEquals(ATSystemSettingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        service.destroy();
        // the message stored under 1 is cleared with the lock
        assertNull(new SettingManager(ctx).getString(AntiTheftUtils.KEY_MESSAGE_DATA + 1, null));
    }

    @Test
    public void alarmIsStoppedFromTheLockScreen() {
        grantLockPermissions();
        AudioManager audio = ctx.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        ServiceController<ATCommandService> service = runCommand("SCM1005", 13L, null);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // the owner unlocks the device while the alarm sounds: the alarm screen stays on top
        ctx.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(ctx.getSystemService(WindowManager.class));
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        overlay.findViewById(R.id.at_overlay_cancel).performClick();

        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private static final String FEEDBACK = "/v2/es/andr/controls/feedback";

    /** The device as a successful registration and AUTH leave it, talking to the server. */
    private void registeredWith(ApiReplacementServer server) {
        SettingManager settings = new SettingManager(ctx);
        settings.putString(PreferenceKeys.V3ES_API_SERVER_URL, server.url());
        AuthManager.applyAuthResult(ctx, AuthResult.AUTH_PREMIUM_OK);
        settings.putString("preference_cust_seq", "7");
        settings.putString("preference_device_seq", "8");
        settings.putString(FcmTokenHelper.KEY_FCM_TOKEN, "fcm-1");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static RemoteMessage push(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("server@fcm");
        for (int i = 0; i < keyValues.length; i += 2) builder.addData(keyValues[i], keyValues[i + 1]);
        return builder.build();
    }

    private ListenableWorker.Result runWorker(Class<? extends ListenableWorker> cls, Data input) throws Exception {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        return ((androidx.work.Worker) cls.getConstructor(Context.class, WorkerParameters.class).newInstance(ctx, params)).doWork();
    }

    @Test
    public void pushedCommandIsReportedWithItsControlSeqAndANonDigitSeqIsDropped() throws Exception {
        ApiReplacementServer server = ApiReplacementServer.start();
        try {
            registeredWith(server);
            grantLockPermissions();
            V3ESMessagingService fcm = Robolectric.setupService(V3ESMessagingService.class);
            fcm.onMessageReceived(push("msg_id", "SCM1010", "control_seq", "4x"));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

            fcm.onMessageReceived(push("msg_id", "SCM1010", "control_seq", "41"));
            Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(ATCommandService.class, command).create().startCommand(0, 1);
            waitFor(() -> server.received(FEEDBACK).size() == 1);
            String report = server.received(FEEDBACK).get(0).toString();
            assertTrue(report, report.contains("\"controlSeq\":41") && report.contains("\"result\":0"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void locateSendsTheFixAsFeedback() throws Exception {
        ApiReplacementServer server = ApiReplacementServer.start();
        try {
            registeredWith(server);
            grantLockPermissions();
            runCommand("SCM1004", 21L, null);
            assertEquals(1, WorkManager.getInstance(ctx).getWorkInfosByTag(FindLocationWorker.class.getName()).get().size());

            LocationManager lm = ctx.getSystemService(LocationManager.class);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(37.5);
            fix.setLongitude(127.25);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            assertEquals(ListenableWorker.Result.success(),
                    runWorker(FindLocationWorker.class, new Data.Builder().putInt("PARAM_TYPE", 1).putLong("PARAM_SEQ", 21L).build()));
            String report = server.received(FEEDBACK).get(0).toString();
            assertTrue(report, report.contains("\"controlSeq\":21") && report.contains("37.5") && report.contains("127.25"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void wipeRunsOnlyAfterItsResultWasReported() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ApiReplacementServer server = ApiReplacementServer.start();
        try {
            registeredWith(server);
            grantLockPermissions();
            // the server can't be reached: the report fails and the device is not wiped
            server.stop();
            runCommand("SCM1008", 31L, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, shadowOf(dpm).getWipeCalledTimes());

            server = ApiReplacementServer.start();
            registeredWith(server);
            runCommand("SCM1008", 32L, null);
            waitFor(() -> shadowOf(dpm).getWipeCalledTimes() == 1);
            assertEquals(32L, server.received(FEEDBACK).get(0).get("controlSeq").getAsLong());
        } finally {
            server.stop();
        }
    }

    @Test
    public void consoleCallRegistersAndRingsTheCallScreen() throws Exception {
        ApiReplacementServer server = ApiReplacementServer.start();
        try {
            registeredWith(server);
            // the token step is behind the licence: begin with the token it stores
            DeviceInfo.setTwilio(ctx, "tok-9");
            System.setProperty("twilio.voice.url", server.url() + "/twilio");
            assertEquals(ListenableWorker.Result.success(), runWorker(TwilioRegisterWorker.class, Data.EMPTY));
            assertEquals("fcm-1", server.received("/twilio/registrations").get(0).get("token").getAsString());
            assertTrue(new SettingManager(ctx).getBoolean(AntiTheftUtils.KEY_VOIP_REGISTERED, false));

            grantLockPermissions();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            shadowOf(ctx.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
            Robolectric.setupService(V3ESMessagingService.class).onMessageReceived(
                    push("twi_message_type", "twilio.voice.call", "twi_call_sid", "CA1", "twi_from", "console"));
            Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(ATCommandService.class, call).create().startCommand(0, 1);
            Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ATCallingReceiveActivity screen = Robolectric.buildActivity(ATCallingReceiveActivity.class, ring).setup().get();
            assertEquals("console", ((TextView) screen.findViewById(R.id.at_call_state)).getText().toString());
            screen.findViewById(R.id.at_call_accept).performClick();
            assertEquals(ctx.getString(R.string.THEF_CALL_CONNECTED), ((TextView) screen.findViewById(R.id.at_call_state)).getText().toString());
        } finally {
            server.stop();
            System.clearProperty("twilio.voice.url");
        }
    }

    @Test
    public void afterTheConsoleHangsUpItsAlarmIsCarriedOut() throws Exception {
        ApiReplacementServer server = ApiReplacementServer.start();
        try {
            registeredWith(server);
            grantLockPermissions();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            shadowOf(ctx.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
            Robolectric.setupService(V3ESMessagingService.class).onMessageReceived(
                    push("twi_message_type", "twilio.voice.call", "twi_call_sid", "CA2", "twi_from", "console"));
            ServiceController<ATCommandService> service = Robolectric.buildService(ATCommandService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ATCallingReceiveActivity screen = Robolectric.buildActivity(ATCallingReceiveActivity.class, ring).setup().get();
            screen.findViewById(R.id.at_call_accept).performClick();
            screen.findViewById(R.id.at_call_reject).performClick();
            // what the ended call hands on reaches the service
            service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);

            service.withIntent(new Intent(ctx, ATCommandService.class).putExtra("msg_id", "SCM1005").putExtra("control_seq", 51L)).startCommand(0, 3);
            waitFor(() -> server.received(FEEDBACK).size() == 1);
            String report = server.received(FEEDBACK).get(0).toString();
            assertTrue(report, report.contains("\"controlSeq\":51") && report.contains("\"result\":0"));
        } finally {
            server.stop();
        }
    }
}
