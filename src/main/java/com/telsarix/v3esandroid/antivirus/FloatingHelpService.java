/*
 * Shows a small help overlay over another app's screen and removes it once the user leaves that
 * screen. showOver resolves which package handles a screen intent and starts the service with that
 * package and a help type. onStartCommand adds the overlay view once and starts a one-second poll
 * on the handler. Each poll reads the top task's package and stops the service when it is neither
 * the allowed package nor this app; onDestroy then cancels pending polls and removes the view.
 */
package com.telsarix.v3esandroid.antivirus;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.util.List;

public class FloatingHelpService extends Service {

	/**
	 * Intent extra keys and help type codes; FloatingHelpView picks its layout and text from the
	 * same type codes.
	 */
	public static final String EXTRA_HELP_PKG = "floatinghelppkg";
	public static final String EXTRA_MY_PKG = "floatingmypkg";
	public static final String EXTRA_PERMISSION = "floatingpermission";
	public static final int TYPE_DEFAULT = 1;
	public static final int TYPE_ALT_LAYOUT = 2;
	public static final int TYPE_FLOAT01 = 5;
	public static final int TYPE_TOAST02 = 6;
	public static final int TYPE_FLOAT03 = 7;
	public static final int TYPE_ALLOW = 8;
	private static final int MSG_CHECK_FOREGROUND = 1000;
	private static final int CHECK_INTERVAL_MS = 1 * 1000;
	public static final String HELP_TYPE_KEY = "floatinghelptype";


	private ActivityManager activityManager = null;
	private WindowManager windowManager = null;
	private LayoutParams layoutParams = null;
	private FloatingHelpView helpView = null;
	private String allowedPackage = null;

	private int helpType = TYPE_DEFAULT;

	/**
	 * Bound to the looper of the thread that constructs the service, so polls run there; only
	 * MSG_CHECK_FOREGROUND is handled.
	 */
	private Handler checkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ( msg.what == MSG_CHECK_FOREGROUND ) {
				FloatingHelpService.this.checkForegroundApp();
			}
		}
	};

	/**
	 * Shows the help of the given type over the system screen that the screen intent opens; the
	 * package of that screen stays allowed while the help is up.
	 */
	public static void showOver(Context context, Intent screen, int type) {
		// When no activity resolves, the allowed package is null, and checkForegroundApp then
		// never stops the service on its own.
		ResolveInfo target = context.getPackageManager().resolveActivity(screen, 0);
		Intent help = new Intent(context, FloatingHelpService.class);
		help.putExtra(EXTRA_HELP_PKG, target != null ? target.activityInfo.packageName : null);
		help.putExtra(EXTRA_MY_PKG, context.getPackageName());
		help.putExtra(HELP_TYPE_KEY, type);
		context.startService(help);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Multiplies by the display density and truncates: 30dp at density 2.625 gives 78.75, returned
	 * as 78.
	 */
	public int dpToPx(Context context, float dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		this.activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Override
	public void onDestroy() {
		// Pending polls are removed first so none runs after the service is gone.
		this.checkHandler.removeMessages(MSG_CHECK_FOREGROUND);
		if ( this.windowManager != null && this.helpView != null ) {
			try {
				this.windowManager.removeView(this.helpView);
			} catch (IllegalArgumentException e) {
				//ignored: the view was never added
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// A sticky service restarted by the system receives a null intent, leaving no package to
		// watch, so it stops itself.
		if ( intent == null ) {
			stopSelf();
			return START_STICKY;
		}

		// The help stays while the given package (or this app) is in front.
		this.allowedPackage = intent.getStringExtra(EXTRA_HELP_PKG);
		this.helpType = intent.getIntExtra(HELP_TYPE_KEY, TYPE_DEFAULT);
		showHelpView();
		// Removing before posting keeps a single poll chain when the service is started again
		// while already running.
		this.checkHandler.removeMessages(MSG_CHECK_FOREGROUND);
		this.checkHandler.sendEmptyMessageDelayed(MSG_CHECK_FOREGROUND, CHECK_INTERVAL_MS);

		return START_STICKY;
	}

	private void showHelpView() {
		// A repeated start keeps the existing view even if the type differs; only the allowed
		// package and type fields change.
		if ( this.helpView != null ) return;

		// The alternate layout type never gets an overlay, but the service still polls and stops
		// as usual.
		if ( this.helpType == TYPE_ALT_LAYOUT ) {
			return;
		}

		this.helpView = new FloatingHelpView(FloatingHelpService.this, this.helpType);
		// 최상위 윈도우에 넣기 위한 설정 (an overlay window; TYPE_TOAST is refused since API 26)
		this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				LayoutParams.TYPE_APPLICATION_OVERLAY,
				LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Bottom-centred, with y measured up from the bottom edge of the screen.
		this.layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		this.layoutParams.x = 0;
		if ( this.helpType == TYPE_ALT_LAYOUT ) {
			this.layoutParams.y = dpToPx(this, 48);
		} else {
			this.layoutParams.y = dpToPx(this, 30);
		}

		try {
			// addView fails without the overlay permission; the exception is swallowed, so the
			// service keeps polling with no visible view.
			this.windowManager.addView(this.helpView, this.layoutParams);
		} catch (Exception e) {
			//ignored
		}

	}

	private void checkForegroundApp() {
		List<ActivityManager.RunningTaskInfo> runningTasks = this.activityManager.getRunningTasks(1);
		if (this.allowedPackage != null && runningTasks != null && runningTasks.size() > 0 ) {
			ComponentName topActivity = runningTasks.get(0).topActivity;
			String currentPackage = topActivity.getPackageName();
			// contains is a substring test, not equality: the top package passes when its name
			// appears anywhere inside the allowed package name or this app's name.
			if (!this.allowedPackage.contains(currentPackage) && !getPackageName().contains(currentPackage)) {
				//허용되지 않은 패키지이면 종료한다.
				stopSelf();
			}
		}
		this.checkHandler.sendEmptyMessageDelayed(MSG_CHECK_FOREGROUND, CHECK_INTERVAL_MS); //다음 검사 등록
	}

}
