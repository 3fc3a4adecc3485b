/*
 * Receives the loaded app entry list; AppListLoader calls it from onPostExecute.
 */
package com.telsarix.v3esandroid.appblock.runnable;

import java.util.ArrayList;

public interface AppListCallback {
    void onListLoaded(ArrayList<appentry.AppEntry> list);
}
