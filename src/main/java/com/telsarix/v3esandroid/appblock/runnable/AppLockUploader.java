/*
 * Uploads one app entry's icon to the server on a shared thread pool. upload submits doUpload and
 * records its Future; doUpload shrinks the icon, PNG-encodes and Base64-encodes it, sends it with
 * the customer, device and push token values, and calls back whether or not this succeeds.
 * cancelAll cancels recorded tasks without interrupting ones already running, then empties the
 * record.
 */
package com.telsarix.v3esandroid.appblock.runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.telsarix.v3esandroid.apiserver.AppLockApiHelper;
import com.telsarix.v3esandroid.apiserver.applock.AppLockReqData;
import com.telsarix.v3esandroid.apiserver.applock.array.Apps;
import com.telsarix.v3esandroid.main.DebugLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AppLockUploader {

    /**
     * One static pool, sized to the processor count, shared by every upload.
     */
    private static ExecutorService executor =
            Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    /**
     * Futures are added by upload and removed only by cancelAll, so finished tasks stay listed
     * until then.
     */
    private static List<Future> pendingTasks =
            Collections.synchronizedList(new ArrayList<Future>());

    /**
     * Scales each side to a quarter, for example 192x192 to 48x48. A side of 4 or less, or a
     * recycled bitmap, is returned unchanged.
     */
    private static Bitmap shrinkBitmap(Bitmap img)
    {
        if (img == null) return null;
        int w = img.getWidth();
        int h = img.getHeight();
        if (w <= 4 || h <= 4 || img.isRecycled()) {
            DebugLog.logDebug("resize fail.. ");
            return img;
        }

        return Bitmap.createScaledBitmap(img, w / 4, h / 4, true);
    }
    /**
     * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT wraps the output
     * into lines.
     */
    public static String encodeIcon(Bitmap ico) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ico.compress(Bitmap.CompressFormat.PNG, 100, b);
        byte[] bytes = b.toByteArray();
        String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
        return encoded ;
    }

    public interface UploadCallback {
        void onUploaded(appentry.AppEntry ent);
    }

    private static void doUpload(appentry.AppEntry ent, Long custSeq, Long deviceSeq, String token, Context ctx, UploadCallback callback) {
        Bitmap ico = ent.getIcon();
        try {
            // The entry keeps the shrunken icon after the upload, so the callback receives it with
            // the smaller bitmap.
            ent.setIcon(shrinkBitmap(ico));

            AppLockReqData reqData = new AppLockReqData();
            reqData.setCustSeq(custSeq);
            reqData.setDeviceSeq(deviceSeq);
            reqData.setPushToken(token);
            ArrayList<Apps> apps = new ArrayList<>();
            Apps app = new Apps();
            app.setAppSeq(ent.getSeq());
            app.setIcon(encodeIcon(ent.getIcon()));
            apps.add(app);
            reqData.setApps(apps);
            AppLockApiHelper apiHelper = new AppLockApiHelper(ctx);
            apiHelper.requestSync(10, reqData);

            // An exception anywhere above, including a null icon reaching encodeIcon, is caught
            // and the callback still gets the entry.
            callback.onUploaded(ent);
        } catch (Exception e) {
            // 예외 발생시에도 callback을 전달함
            callback.onUploaded(ent);
        }
    }

    public static void upload(Context ctx, appentry.AppEntry ent, Long custSeq, Long deviceSeq, String token, UploadCallback callback) {
        Future task = executor.submit(() -> {
            doUpload(ent, custSeq, deviceSeq, token, ctx, callback);
        });
        pendingTasks.add(task);
    }

    /**
     * Iteration holds the list's own lock as a synchronized list requires; cancel(false) stops
     * queued tasks but lets running ones finish, and the finally block empties the list in every
     * case.
     */
    public static void cancelAll() {
        try {
            synchronized (pendingTasks) {
                for (Future task : pendingTasks) {
                    task.cancel(false);
                }
            }
        }
        // 예외가 발생하더라도 pendingTasks 클리어는 해야함
        catch(ConcurrentModificationException e)
        {
            e.printStackTrace();
        }
        finally {
            pendingTasks.clear();
        }
    }


}
