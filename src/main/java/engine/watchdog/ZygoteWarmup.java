/*
 * Preloads nothing itself: when Android calls doPreload in the app zygote, it only logs a fixed
 * prefix followed by the ApplicationInfo text.
 */
package engine.watchdog;

import android.app.ZygotePreload;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.telsarix.enginesdk.SDKLogger;

/**
 * ZygotePreload exists only from API 29.
 */
@RequiresApi(api = 29)
public class ZygoteWarmup implements ZygotePreload {

    private static final String TAG = ZygoteWarmup.class.getSimpleName();

    private static native int zl(Object obj);

    @Override
    public void doPreload(@NonNull ApplicationInfo applicationInfo) {
        SDKLogger.writeLogEntry(TAG, "dJ-C`^i_O~XmCFB_a\u007fxC`" + applicationInfo.toString());
    }
}
