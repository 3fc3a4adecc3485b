/*
 * Callback contract that reports two nullable lists of item names, one for installed items and one
 * for uninstalled items, or else a nullable error message.
 */
package com.telsarix.enginesdk.store_info;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public interface StoreInfoListener {
    void onItemsChanged(@Nullable ArrayList<String> installedItems, @Nullable ArrayList<String> uninstalledItems);
    void onError(@Nullable String msg);

}
