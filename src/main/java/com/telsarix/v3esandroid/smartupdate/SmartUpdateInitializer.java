package com.telsarix.v3esandroid.smartupdate;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;
import androidx.work.WorkManagerInitializer;

import com.telsarix.v3esandroid.settingmgr.SettingManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the smart update (the 4-hour job and the screen-off receiver) when the app starts with
 * the setting on, as the Settings toggle does; the setting is on by default. It runs from the
 * manifest's androidx.startup provider after WorkManager has started.
 */
public class SmartUpdateInitializer implements Initializer<Void> {

    @NonNull
    @Override
    public Void create(@NonNull Context context) {
        if (new SettingManager(context).getBoolean("preference_smart_update", true)) {
            SmartUpdateReceiver.registerSmartUpdate(context);
        }
        return null;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.singletonList(WorkManagerInitializer.class);
    }
}
