package com.telsarix.enginesdk.store_info;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.telsarix.enginesdk.antivirus.ListScanCallback;
import com.telsarix.enginesdk.antivirus.ListScanElement;
import com.telsarix.enginesdk.antivirus.ListScanResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects store info alongside a list scan: when the scan completes, the installed packages are
 * compared with those of the previous collection (kept in store.cache) and the difference goes to
 * StoreInfoManager.
 */
public class StoreInfoScanner {
    private static final String CACHE = "telsarix/engine/store.cache";

    private volatile boolean stopped = false;
    private Context context;

    /**
     * 0 when the cache can be written, -1 otherwise.
     */
    public int checkStatus(Context context) {
        this.context = context;
        File dir = new File(context.getFilesDir(), CACHE).getParentFile();
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite() ? 0 : -1;
    }

    public ListScanCallback wrapCallback(final ListScanCallback callback) throws IllegalStateException {
        if (callback == null) {
            throw new IllegalStateException("no callback to wrap");
        }
        stopped = false;
        return new ListScanCallback() {
            @Override
            public void onCompleted(int retValue, ListScanElement scanElement, ListScanResult scanResult) {
                if (!stopped && context != null) {
                    collect(context);
                }
                callback.onCompleted(retValue, scanElement, scanResult);
            }

            @Override
            public void onError(int retValue, ListScanElement scanElement) {
                callback.onError(retValue, scanElement);
            }

            @Override
            public void onStopped(int retValue, ListScanElement scanElement, ListScanResult result) {
                callback.onStopped(retValue, scanElement, result);
            }

            @Override
            public void onProgress(int progress, int completed, int total) {
                callback.onProgress(progress, completed, total);
            }
        };
    }

    public void stopScan() {
        stopped = true;
    }

    private void collect(Context context) {
        File cache = new File(context.getFilesDir(), CACHE);
        ArrayList<String> now = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            now.add(info.packageName);
        }
        List<String> before = new ArrayList<>();
        try {
            if (cache.exists()) {
                before = Arrays.asList(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).split("\n"));
            }
            try (FileOutputStream out = new FileOutputStream(cache)) {
                out.write(String.join("\n", now).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return;
        }
        ArrayList<String> installed = new ArrayList<>(now);
        installed.removeAll(before);
        ArrayList<String> uninstalled = new ArrayList<>(before);
        uninstalled.removeAll(now);
        StoreInfoManager.getInstance().setItems(installed, uninstalled);
    }
}
