package com.telsarix.v3esandroid.appblock.service;

/**
 * Life cycle of a foreground-app monitor.
 */
public interface AppBlockListener {
    void onStart();

    void onScreenStateChanged(boolean screenOn);

    void onStop();

    void onResume();

    void onPause();

    boolean isBlocking();

    void onDestroy();
}
