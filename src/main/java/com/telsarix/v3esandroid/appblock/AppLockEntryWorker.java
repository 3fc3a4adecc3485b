package com.telsarix.v3esandroid.appblock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telsarix.v3esandroid.apiserver.AppLockApiHelper;
import com.telsarix.v3esandroid.apiserver.applock.AppLockReqData;
import com.telsarix.v3esandroid.apiserver.applock.AppLockResData;
import com.telsarix.v3esandroid.apiserver.applock.array.Apps;
import com.telsarix.v3esandroid.apiserver.applock.array.NoIcons;
import com.telsarix.v3esandroid.appblock.runnable.AppListLoader;
import com.telsarix.v3esandroid.appblock.runnable.AppLockUploader;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

import java.util.ArrayList;
import java.util.List;

import appentry.AppEntry;

/**
 * Sends a newly installed app (PARAM_TYPE 2, PARAM_PKG_NAME) to the app-lock list on the server
 * (reqtype 9), and its icon when the server asks for it (reqtype 10).
 */
public class AppLockEntryWorker extends Worker {

    public AppLockEntryWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context ctx = getApplicationContext();
        String pkgName = getInputData().getString("PARAM_PKG_NAME");
        if (getInputData().getInt("PARAM_TYPE", 0) != 2 || TextUtils.isEmpty(pkgName)) {
            return Result.failure();
        }
        SettingManager settings = new SettingManager(ctx);
        String custSeq = settings.getString("preference_cust_seq", null);
        String devSeq = settings.getString("preference_device_seq", null);
        if (TextUtils.isEmpty(custSeq) || TextUtils.isEmpty(devSeq)) {
            return Result.failure();
        }
        String pushToken = FcmTokenHelper.getStoredToken(ctx);

        PackageManager pm = ctx.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkgName);
        List<AppEntry> entries = new ArrayList<>();
        ArrayList<Apps> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            AppEntry ent = new AppEntry();
            ent.setPackageName(pkgName);
            ent.setLabel(info.loadLabel(pm).toString());
            String clsName = info.activityInfo.name;
            ent.setClassName(clsName.substring(clsName.lastIndexOf('.') + 1));
            try {
                ent.setVersionName(pm.getPackageInfo(pkgName, 0).versionName);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            ent.setIcon(AppListLoader.toBitmap(info.loadIcon(pm)));
            entries.add(ent);

            Apps item = new Apps();
            item.setName(ent.getLabel());
            item.setPackageName(pkgName);
            item.setActivityName(ent.getClassName());
            item.setVersion(ent.getVersionName());
            apps.add(item);
        }
        // Not a launcher app: nothing to lock.
        if (apps.isEmpty()) {
            return Result.success();
        }
        AppLockReqData req = new AppLockReqData();
        req.setCustSeq(Long.parseLong(custSeq));
        req.setDeviceSeq(Long.parseLong(devSeq));
        req.setPushToken(pushToken);
        req.setApps(apps);
        AppLockResData res = new AppLockApiHelper(ctx).requestSync(9, req);
        if (res == null) {
            return Result.retry();
        }
        if (!"1000".equals(res.getCode())) {
            return Result.failure();
        }
        if (res.getNoIcons() != null) {
            for (NoIcons noIcon : res.getNoIcons()) {
                for (AppEntry ent : entries) {
                    if (ent.getClassName().equals(noIcon.getActivityName())) {
                        ent.setSeq(noIcon.getAppSeq());
                        AppLockUploader.upload(ctx, ent, req.getCustSeq(), req.getDeviceSeq(), pushToken, uploaded -> { });
                    }
                }
            }
        }
        return Result.success();
    }
}
