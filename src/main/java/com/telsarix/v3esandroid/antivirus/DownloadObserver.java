package com.telsarix.v3esandroid.antivirus;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;

import com.telsarix.v3esandroid.main.receiver.MainEventReceiver;

import java.io.File;

/**
 * Real-time scan of downloads: watches the public Download folder and, for each file written
 * there, sends "ACTION_RTS_OBSERVING" (PARAM_NAME file name, PARAM_PATH full path) to
 * MainEventReceiver, which scans the file.
 */
public class DownloadObserver extends FileObserver {

	private static final int EVENTS = FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO;

	private final File folder;
	private Context context;

	private DownloadObserver(File folder) {
		super(folder.getPath(), EVENTS);
		this.folder = folder;
	}

	public static DownloadObserver create() {
		return new DownloadObserver(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void onEvent(int event, String path) {
		Context ctx = context;
		if (ctx == null || path == null || (event & EVENTS) == 0) {
			return;
		}
		Intent intent = new Intent(ctx, MainEventReceiver.class);
		intent.setAction("ACTION_RTS_OBSERVING");
		intent.putExtra("PARAM_NAME", path);
		intent.putExtra("PARAM_PATH", new File(folder, path).getPath());
		ctx.sendBroadcast(intent);
	}
}
