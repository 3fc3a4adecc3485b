package com.telsarix.v3esandroid.notimgr;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.telsarix.v3osandroid.R;

/**
 * The progress notification of a running scan request (tag "progress", id 1105).
 */
public class ProgressNotifier {
	private static final String TAG = "progress";
	private static ProgressNotifier instance;
	private int progressMax = 100;

	public static synchronized ProgressNotifier getInstance() {
		if (instance == null) {
			instance = new ProgressNotifier();
		}
		return instance;
	}

	public void showRequest(Context context, int reqId) {
		post(context, 0, true);
	}

	public void startProgress(Context context, int reqId, int max) {
		progressMax = max;
		post(context, 0, false);
	}

	public void updateProgress(Context context, int progress) {
		post(context, progress, false);
	}

	public void cancelProgress(Context context) {
		manager(context).cancel(TAG, 1105);
	}

	private void post(Context context, int progress, boolean indeterminate) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "etc")
				.setSmallIcon(R.drawable.v3_icon_notification)
				.setContentTitle(context.getString(R.string.COM_PRODUCT_SHORT_NAME))
				.setContentText(context.getString(R.string.SCAN_NOTI_TXT021))
				.setOngoing(true)
				.setOnlyAlertOnce(true)
				.setProgress(progressMax, progress, indeterminate);
		manager(context).notify(TAG, 1105, builder.build());
	}

	private static NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
