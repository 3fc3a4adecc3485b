/*
 * Turns a side-menu selection into an action: closeDrawerAndHandle closes the drawer if it is open
 * and then hands the chosen MenuType to handleMenuClick. That method either opens the matching
 * screen through ActivityNavigator or MainActivity, or, for the two scan entries, asks for storage
 * permission first. The scan screen opens only once storage is granted; otherwise the permission
 * request dialog is shown instead. The order of the MenuType constants is shared with
 * SideMenuAdapter, which maps list positions to them.
 */
package com.telsarix.v3esandroid.main.menu;

import android.app.Activity;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.telsarix.v3esandroid.main.ActivityNavigator;
import com.telsarix.v3esandroid.main.MainActivity;
import com.telsarix.v3esandroid.permission.PermissionChecker;
import com.telsarix.v3esandroid.permission.PermissionDialogs;
import com.telsarix.v3esandroid.permission.PermissionType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 사이드 메뉴 클릭 동작을 처리하는 유틸 클래스.
 */
public class SideMenuActions {
    /**
     * Constant order must match the order of the side_menu title array and menu_img_id icon array,
     * because SideMenuAdapter picks the type by list position with values()[position]; reordering
     * either side makes clicks run the wrong action.
     */
    public enum MenuType {
        MENU_ALL_SCAN,
        MENU_SCAN,
        MENU_UPDATE,
        MENU_LOG,
        MENU_APP_CHECKER,
        MENU_ANTI_THEFT,
        MENU_SETTING,
        MENU_HELP
    }

    /**
     * 드로어가 열려 있으면 닫고, 선택된 메뉴 동작을 처리한다.
     */
    public static void closeDrawerAndHandle(Activity activity, DrawerLayout drawerLayout, ListView drawerListView, MenuType menuType) {
        // Closing only when open keeps the call harmless when the menu action is triggered with
        // the drawer already shut; the action runs in both cases.
        if (drawerLayout.isDrawerOpen(drawerListView)) {
            drawerLayout.closeDrawer(drawerListView);
        }
        handleMenuClick(activity, menuType);
    }

    /**
     * 메뉴 타입에 따라 액티비티 이동/권한 팝업 등을 처리한다.
     */
    public static void handleMenuClick(Activity activity, MenuType menuType) {
        // The weak reference is read back at once while the activity parameter still holds a
        // strong reference, so context is null only when a null activity was passed, and the
        // method then does nothing.
        final Activity context = new WeakReference<>(activity).get();
        if (context == null) {
            return;
        }

        // Filled only by the two scan cases, each adding just STORAGE, so the dialog is asked for
        // exactly one permission.
        ArrayList<PermissionType> arrays = new ArrayList<>();
        switch (menuType) {
            case MENU_ALL_SCAN:
                // Without storage permission no scan starts; the user sees the request dialog and
                // must pick the menu entry again after granting.
                if (PermissionChecker.isGranted(context, PermissionType.STORAGE)) {
                    ActivityNavigator.startScan(activity, 13);
                } else {
                    arrays.add(PermissionType.STORAGE);
                    PermissionDialogs.INSTANCE.showRequestDialog(context, null,arrays);
                }
                break;
            case MENU_SCAN:
                if (PermissionChecker.isGranted(context, PermissionType.STORAGE)) {
                    ActivityNavigator.startScan(context, 15);
                } else {
                    arrays.add(PermissionType.STORAGE);
                    PermissionDialogs.INSTANCE.showRequestDialog(context, null, arrays);
                }
                break;
            case MENU_UPDATE:
                // Update is started through MainActivity rather than ActivityNavigator, with the
                // argument 1.
                MainActivity.startUpdate(context, 1);
                break;
            case MENU_LOG:
                ActivityNavigator.openLogScan(context);
                break;
            case MENU_APP_CHECKER:
                ActivityNavigator.openCategoryList(context);
                break;
            case MENU_ANTI_THEFT:
                ActivityNavigator.openAntiTheft(context);
                break;
            case MENU_SETTING:
                ActivityNavigator.openSetting(context);
                break;
            case MENU_HELP:
                ActivityNavigator.openHelp(context);
                break;
            default:
                break;
        }
    }
}
