package com.telsarix.v3esandroid.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsarix.v3esandroid.main.menu.SideMenuActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command (scripts/start.sh), not a test: Robolectric creates the manifest's
 * Application, this starts the manifest's androidx.startup provider (WorkManager, the smart
 * update), as Android does, then the manifest's launcher Activity (or the Activity named by
 * -Dstart.activity) and follows the Activities it starts to the screen it reaches; -Dstart.menu
 * then clicks that side-menu item (a SideMenuActions.MenuType name) and follows on. The visible
 * texts of the last screen go to stdout and to start.txt, its picture to start.png, in
 * -Dstart.out (default target/start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
	private static final int MAX_HOPS = 10;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, app.getPackageName() + ".androidx-startup");
		String name = System.getProperty("start.activity", "");
		Intent intent = name.isEmpty()
				? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name.startsWith(".") ? "com.telsarix.v3esandroid" + name : name);
		Activity activity = follow(launch(intent));
		String menu = System.getProperty("start.menu", "");
		if (!menu.isEmpty()) {
			SideMenuActions.handleMenuClick(activity, SideMenuActions.MenuType.valueOf(menu));
			activity = follow(activity);
		}
		report(activity, new File(System.getProperty("start.out", "target/start")));
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Opens each Activity the current one starts, until one starts none. */
	private static Activity follow(Activity activity) throws ClassNotFoundException {
		for (int hop = 0; hop < MAX_HOPS; hop++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null || next.getComponent() == null) break;
			System.out.println("start: " + activity.getClass().getName() + " -> " + next.getComponent().getClassName());
			activity = launch(next);
		}
		return activity;
	}

	private static void report(Activity activity, File out) throws Exception {
		out.mkdirs();
		View root = activity.getWindow().getDecorView();
		try (PrintWriter texts = new PrintWriter(new File(out, "start.txt"), "UTF-8")) {
			texts.println("screen: " + activity.getClass().getName());
			collectTexts(root, texts);
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(new File(out, "start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("start: screen " + activity.getClass().getName() + ", texts in " + new File(out, "start.txt") + ", picture in " + new File(out, "start.png"));
	}

	private static void collectTexts(View view, PrintWriter texts) {
		if (!view.isShown()) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) texts.println(text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
