/*
 * Lists the remote commands together with the device capabilities each one needs: location, audio
 * recording, drawing over other apps, active device admin and notification-policy access.
 * `hasPermissions` checks every capability the given command requires. For each missing one it
 * posts a notification that explains what to grant, then returns whether all were present. Every
 * check runs even after an earlier one fails, so one call can post several notifications, each
 * under the fixed id for its kind.
 */
package com.telsarix.v3esandroid.google.fcm;

import android.content.Context;
import android.os.Build;

import com.telsarix.v3esandroid.antitheft.AntiTheftUtils;
import com.telsarix.v3esandroid.notimgr.NotificationHelper;
import com.telsarix.v3osandroid.R;

/**
 * Constructor flags in order: location, audio, overlay, admin, notification access. For example,
 * `REMOTE_LOCATION(true, false, false, true, false)` needs location and device admin.
 */
public enum RemoteCommand {
    REMOTE_SCAN(false, false, false, false, false),
    REMOTE_UPDATE(false, false, false, false, false),
    REMOTE_POLICY(false, false, false, false, false),
    REMOTE_LOCATION(true, false, false, true, false),
    REMOTE_ALARM(false, false, true, true, false), // need overlay
    REMOTE_MESSAGE(false, false, true, true, false), // need overlay
    REMOTE_LOCK(false, false, true, true, false),
    REMOTE_CLEAR(false, false, false, true, false), // need device admin
    REMOTE_STABLE_ENGINE(false, false, false, false, false),
    /**
     * Besides audio and overlay, this command also requires device admin and notification access.
     */
    REMOTE_CALL(false, true ,true, true, true), // need audio, overlay
    REMOTE_LOCK_CALL(false, false, false, true, false)
            ;

    /**
     * Ids passed to the notification helper. Both location-permission checks share
     * `NOTI_ID_BASIC`, and a disabled GPS uses `NOTI_ID_SPECIAL`.
     */
    public static final int NOTI_ID_BASIC = 1106;
    public static final int NOTI_ID_AUDIO = 1107;
    public static final int NOTI_ID_LOCATION = 1108;
    public static final int NOTI_ID_OVERLAY = 1109; // 오버레이
    public static final int NOTI_ID_ADMIN = 1110; // 기기관리자
    public static final int NOTI_ID_ACCESS = 1111; // 알림접근
    public static final int NOTI_ID_SPECIAL = 1112;

    private String label;
    private boolean location;
    private boolean audio;
    private boolean overlay;
    private boolean admin;
    private boolean accessNotification;

    private RemoteCommand(boolean location, boolean audio, boolean overlay, boolean admin, boolean accessNotification) {
        this.location = location;
        this.audio = audio;
        this.overlay = overlay;
        this.admin = admin;
        this.accessNotification = accessNotification;
    }

    public static boolean hasPermissions(Context context, RemoteCommand command) {
        // Starts true and is only ever set to false; no check returns early, so every missing
        // requirement is reported.
        boolean canStart = true;

        NotificationHelper notificationHelper = new NotificationHelper(context);
        // location
        if (command.isLocationRequired()) {
            if(!AntiTheftUtils.hasLocationPermission(context)) {
                // Below Android Q (API 29), a missing foreground location permission blocks the
                // command. From Q on, this branch does nothing and the background check below
                // decides.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    notificationHelper.showSimpleNotification(context.getString(R.string.ATTF_TXT02), NOTI_ID_BASIC);
                    canStart = false;
                }
            }
            if(!AntiTheftUtils.hasBackgroundLocationPermission(context)) {
                // The background-location check only acts from Q on. For example, on API 28 with
                // no location permission, only the branch above notifies and fails.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String permission = context.getString(R.string.ATTF_TXT02);
                    notificationHelper.showNotification(String.format(context.getString(R.string.ATTF_NOTI_TTL01), permission), context.getString(R.string.ATTF_NOTI_MSG02), NOTI_ID_BASIC);
                    canStart = false;

                }
            }
            // A disabled location provider blocks the command on every API level.
            if(!AntiTheftUtils.isGpsEnabled(context)){
                String title = context.getString(R.string.ATTF_NOTI_TTL02);
                String message = context.getString(R.string.ATTF_NOTI_MSG03);
                notificationHelper.showNotification(title, message, NOTI_ID_SPECIAL);
                canStart = false;
            }
        }

        // audio
        if (command.isAudioRequired()) {
            // Audio is needed only by `REMOTE_CALL` among the declared constants.
            if(!AntiTheftUtils.hasRecordAudioPermission(context)){
                notificationHelper.showSimpleNotification(context.getString(R.string.ATTF_TXT03), NOTI_ID_AUDIO);
                canStart = false;
            }
        }

        // overlay
        if (command.isOverlayRequired()) {
            if (!AntiTheftUtils.canDrawOverlays(context)) {
                notificationHelper.showSimpleNotification(context.getString(R.string.ATTF_TXT04), NOTI_ID_OVERLAY);
                canStart = false;
            }
        }

        // Device admin
        if (command.isAdminRequired()) {
            // `REMOTE_LOCATION`, `REMOTE_ALARM`, `REMOTE_MESSAGE`, `REMOTE_LOCK`, `REMOTE_CLEAR`,
            // `REMOTE_CALL` and `REMOTE_LOCK_CALL` all set the admin flag.
            if (!AntiTheftUtils.isDeviceAdminActive(context)) {
                notificationHelper.showSimpleNotification(context.getString(R.string.ATTF_TXT05), NOTI_ID_ADMIN);
                canStart = false;
            }
        }

        // Access Notification
        if (command.isAccessNotificationRequired()) {
            if (!AntiTheftUtils.isNotificationPolicyGranted(context)) {
                notificationHelper.showSimpleNotification(context.getString(R.string.ATTF_TXT07), NOTI_ID_ACCESS);
                canStart = false;
            }
        }


        return canStart;
    }

    /**
     * The getters return the flags fixed by each constant's constructor arguments.
     */
    public boolean isAccessNotificationRequired() {
        return accessNotification;
    }

    public boolean isAdminRequired() {
        return admin;
    }

    public boolean isAudioRequired() {
        return audio;
    }

    public boolean isLocationRequired() {
        return location;
    }

    public boolean isOverlayRequired() {
        return overlay;
    }
}
