package com.telsarix.enginesdk.store_info;

import android.content.Context;

import java.util.ArrayList;

/**
 * Holds the store-info collection task: the apps installed and removed since the last list scan
 * that collected store info (StoreInfoScanner fills it).
 */
public class StoreInfoManager {
    private static StoreInfoManager instance;

    private ArrayList<String> installedItems = new ArrayList<>();
    private ArrayList<String> uninstalledItems = new ArrayList<>();

    public static synchronized StoreInfoManager getInstance() {
        if (instance == null) {
            instance = new StoreInfoManager();
        }
        return instance;
    }

    synchronized void setItems(ArrayList<String> installed, ArrayList<String> uninstalled) {
        installedItems = installed;
        uninstalledItems = uninstalled;
    }

    /**
     * The pending collection task, e.g. "installed: 2, uninstalled: 0".
     */
    public synchronized String getCollectionTask(Context context) {
        return "installed: " + installedItems.size() + ", uninstalled: " + uninstalledItems.size();
    }

    public synchronized void release() {
        installedItems = new ArrayList<>();
        uninstalledItems = new ArrayList<>();
    }
}
