package com.telsarix.v3esandroid.appblock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.telsarix.v3esandroid.appblock.applist.AppFilter;
import com.telsarix.v3esandroid.appblock.applist.AppLockListManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the filter that blocks a package and the block screen for it. Home launchers and this
 * app are never blocked.
 */
public class AppBlockManager {
    private static AppBlockManager instance;

    private Context context;
    private List<AppFilter> filters = new ArrayList<>();
    private BlockIntentFactory intentFactory = new BlockIntentFactory();

    public static synchronized AppBlockManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppBlockManager(ctx.getApplicationContext());
        }
        return instance;
    }

    private AppBlockManager(Context ctx) {
        context = ctx;
        filters.add(AppLockListManager.getInstance(ctx));
    }

    public boolean isLauncherPackage(String pkgName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.packageName.equals(pkgName))
                return true;
        }
        return false;
    }

    /**
     * The first enabled filter that does not allow the package, or null.
     */
    public AppFilter findFilter(String pkgName) {
        if (pkgName == null || pkgName.equals(context.getPackageName()) || isLauncherPackage(pkgName))
            return null;
        for (AppFilter filter : filters) {
            if (filter.isControlEnabled() && !filter.isAllowed(pkgName))
                return filter;
        }
        return null;
    }

    public BlockIntentFactory getIntentFactory(AppFilter filter) {
        return filters.contains(filter) ? intentFactory : null;
    }
}
