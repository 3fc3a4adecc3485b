/*
 * Builds the list of launchable apps on a background thread for the app-block screens.
 * doInBackground queries launcher activities, sorts them by label with a locale collator, skips
 * filtered packages, the app itself and the Downloads UI, and makes one entry per activity with
 * labels, icon, class and version. Entries whose mapped package matches an earlier entry are
 * linked both ways. onPreExecute may show a waiting dialog, and onPostExecute hands the list to
 * the listener and then dismisses the dialog.
 */
package com.telsarix.v3esandroid.appblock.runnable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.appblock.AppBlockConstants;
import com.telsarix.v3esandroid.appblock.applist.AppLockListManager;
import com.telsarix.v3esandroid.common.dialog.WaitingDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class AppListLoader extends AsyncTask<Void, Integer, ArrayList<appentry.AppEntry> >
{
    private AppListCallback listener;
    private Context context;
    private PackageManager packageManager;
    private Comparator<ResolveInfo> comparator;
    /**
     * Static, so the dialog from the most recent progress-showing loader is the one any loader's
     * onPostExecute dismisses.
     */
    public static WaitingDialog progressDialog;
    private boolean showProgress = false;

    /**
     * Reused across runs; cleared at the start of doInBackground and searched by
     * findRelatedEntries while it is being filled.
     */
    private ArrayList<appentry.AppEntry> apps = new ArrayList<>();
    public AppListLoader(Context context, boolean showProgress)
    {
        this.context = context;
        this.showProgress = showProgress;
        packageManager = context.getPackageManager();
        // The collator uses the context's configured locale, so ordering follows that language's
        // rules.
        comparator = new Comparator<ResolveInfo>() {
            private final Collator collator;
            {
                collator = Collator.getInstance(
                        context.getResources().getConfiguration().locale);
            }
            public final int compare(ResolveInfo a,
                                     ResolveInfo b) {
                // Labels may be non-String CharSequences, so they are converted with toString.
                final String alabel = a.loadLabel(packageManager).toString();
                final String blabel = b.loadLabel(packageManager).toString();
                return collator.compare(alabel, blabel);
            }
        };
    }
    /**
     * Returns a BitmapDrawable's own bitmap without copying; otherwise draws into a new ARGB_8888
     * bitmap of the intrinsic size. Null input, or a drawable reporting no positive intrinsic
     * width or height, yields null.
     */
    public static Bitmap toBitmap(Drawable drawable)
    {
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        if (drawable == null)
            return null;
        Bitmap bitmap = null;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if (width > 0 && height > 0)
        {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Linear scan; the first activity whose package matches supplies the icon, or null if none
     * does.
     */
    private Drawable findIcon(List<ResolveInfo> lst, String pkg)
    {
        for (ResolveInfo ri : lst)
        {
            if (ri.activityInfo.packageName.equals(pkg))
                return ri.loadIcon(packageManager);
        }
        return null;
    }

    // 매핑된 패키지명과 일치하는 기존 항목을 찾아 연결함
    private ArrayList<appentry.AppEntry> findRelatedEntries(List<ResolveInfo> lst, appentry.AppEntry ent)
    {
        ArrayList<appentry.AppEntry> items = new ArrayList<>();
        String trgPackage = mapPackage(ent.getPackageName());

        Drawable ico;
        for (appentry.AppEntry item : apps)
        {
            if (item.getPackageName().equals(trgPackage))
            {
                if (item.getIcon() == null)
                {
                    ico = findIcon(lst, ent.getPackageName());
                    if (ico == null) ico = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon, null);
                    item.setIcon(toBitmap(ico));
                }
                items.add(item);
                item.addRelated(ent);
            }
        }
        return items;
    }

    /**
     * Any package without a mapping is returned unchanged. Example: the Photos package maps to the
     * Plus package, so a Photos entry attaches to an existing Plus entry.
     */
    private String mapPackage(String pkg)
    {
        if (pkg.equals(AppBlockConstants.PHOTOS_PACKAGE))
            return AppBlockConstants.PLUS_PACKAGE;

        // 다운로드 매니저 mapping
        if (pkg.equals(AppBlockConstants.DOWNLOADS_UI_PACKAGE)) {
            return AppBlockConstants.DOCUMENTS_UI_PACKAGE;
        }

        if (pkg.equals(AppBlockConstants.FELICA_PACKAGE))
            return AppBlockConstants.FELICA_MAIN_PACKAGE;
        if (pkg.equals(AppBlockConstants.CALL_LOG_PACKAGE))
            return AppBlockConstants.CONTACTS_PACKAGE;

        return pkg;
    }

    @Override
    protected ArrayList<appentry.AppEntry> doInBackground(Void... voids) {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<android.content.pm.ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        // The filtered set comes from AppFilter; its packages are left out entirely.
        HashSet<String> filteredPackages = AppLockListManager.getInstance(context).getFilteredPackages();
        apps.clear();
        android.content.pm.PackageInfo packageInfo;

        // Sorting before the loop makes apps come out in label order and decides which entries
        // count as earlier for related-entry matching.
        Collections.sort(list, comparator);
        for (android.content.pm.ResolveInfo info : list) {
            String pkgName = info.activityInfo.packageName;
            if(filteredPackages.contains(pkgName)
                    || pkgName.equals(context.getPackageName())) continue;
            // 다운로드 앱은 제외시킴
            if (pkgName.equals(AppBlockConstants.DOWNLOADS_UI_PACKAGE)) continue;

            appentry.AppEntry ent = new appentry.AppEntry();
            ent.setPackageName(pkgName);
            ent.setLabel(info.loadLabel(packageManager).toString());

            // 다국어 레이블 추가
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                if(applicationInfo != null){
                    Configuration conf = new Configuration();
                    Resources res = packageManager.getResourcesForApplication(pkgName);
                    conf.locale = new Locale("en");
                    res.updateConfiguration(conf, context.getResources().getDisplayMetrics());
                    ent.setLabelEn(res.getString(applicationInfo.labelRes));
                    conf.locale = new Locale("ko");
                    res.updateConfiguration(conf, context.getResources().getDisplayMetrics());
                    ent.setLabelKo(res.getString(applicationInfo.labelRes));
                    conf.locale = new Locale("ja");
                    res.updateConfiguration(conf, context.getResources().getDisplayMetrics());
                    ent.setLabelJa(res.getString(applicationInfo.labelRes));
                }
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                e.printStackTrace();
            }

            ent.setIcon( toBitmap(info.loadIcon(packageManager)));
            try {
                String clsName = info.activityInfo.name;
                // Keeps the part after the last dot: "com.example.MainActivity" becomes
                // "MainActivity". A name with no dot gives lastIndexOf = -1, so substring(0) keeps
                // the whole name.
                ent.setClassName(clsName == null ? null :
                        clsName.substring(clsName.lastIndexOf('.') + 1));
                // If the package cannot be found, the class name stays set but the version name is
                // left unset.
                packageInfo = packageManager.getPackageInfo(pkgName, 0);
                ent.setVersionName(packageInfo.versionName);

            } catch (android.content.pm.PackageManager.NameNotFoundException ignored) {
            }

            ArrayList<appentry.AppEntry> related = findRelatedEntries(list, ent);
            if (related.size() != 0)
            {
                for (appentry.AppEntry item : related)
                    ent.addRelated(item);
            }

            apps.add(ent);
        }
        return apps;
    }

    /**
     * The listener runs before the dialog is dismissed.
     */
    @Override
    protected void onPostExecute(ArrayList<appentry.AppEntry> list) {
        if( this.listener != null)
            this.listener.onListLoaded(list);
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void setListener(AppListCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if(showProgress) {
            progressDialog = new WaitingDialog(context);
            progressDialog.init();
            progressDialog.show();
        }
    }
}
