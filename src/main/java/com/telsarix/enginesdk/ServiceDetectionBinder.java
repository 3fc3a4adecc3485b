/*
 * Binds to DetectionService, runs one detect call with the given rules once connected, and stores
 * the result as the debug flag of engine 2 from SDKManager. Binding is asynchronous: bindAndDetect
 * returns at once and the work happens in onServiceConnected. That callback unbinds only after the
 * whole run succeeds. Any exception before the unbind is logged and leaves the binding in place.
 */
package com.telsarix.enginesdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceDetectionBinder {
    private static final String TAG;

    ServiceDetectionBinder() {
    }

    void bindAndDetect(final Context context, final String[] patterns) {
        Intent intent = new Intent(context, DetectionService.class);
        ServiceConnection connection = new ServiceConnection() {
            // Set on connection and cleared on disconnect.
            HunterInterface hinterface = null;

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    this.hinterface = HunterInterface.HunterStub.asInterface(service);
                    boolean detected = this.hinterface.detect(patterns);
                    if(detected) {
                        SDKLogger.writeLogEntry(ServiceDetectionBinder.TAG, "M... Detected");
                    } else {
                        SDKLogger.writeLogEntry(ServiceDetectionBinder.TAG, "M... No Detected");
                    }

                    SDKManager manager = SDKManager.getInstance();
                    if(manager != null) {
                        // Engine 2 is cast to RootCheckEngine. If it is some other type, the cast
                        // throws and the exception is logged by the catch below.
                        RootCheckEngine engine = (RootCheckEngine)manager.getEngine(2);
                        if(engine != null) {
                            engine.setDebugFlag(detected);
                        }
                    }

                    // Unbinds only after the result has been logged and stored.
                    context.unbindService(this);
                } catch (Throwable e) {
                    SDKLogger.writeLogEntry(ServiceDetectionBinder.TAG, "fail to execute service " + e.getMessage());
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                SDKLogger.writeTaggedLog(ServiceDetectionBinder.TAG, "HunterService is disconnected");
                this.hinterface = null;
            }
        };
        SDKLogger.writeTaggedLog(TAG, "start to bind service");
        // BIND_AUTO_CREATE creates the service if it is not already running.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    static {
        TAG = "com.telsarix.enginesdk.m";
    }
}
