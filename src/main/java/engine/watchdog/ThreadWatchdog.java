/*
 * Runs a repeating background check that is started and stopped through two synchronized static
 * methods sharing one Timer field. start reads its settings from the SDKManager option element. On
 * each timer tick, the check tests whether /proc/self/task/<id> exists for the id that element
 * supplies, and it sends a message to the element's handler when that entry is missing.
 */
package engine.watchdog;

import android.os.Handler;
import android.os.Message;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.rc.EngineInfo;
import com.telsarix.enginesdk.SignatureRequest;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodically checks that the thread with id request.getPriority() still exists, and messages the handler
 * when it does not. A non-null timer means the watchdog is running.
 */
public class ThreadWatchdog {

    private static String TAG = "a";

    /**
     * Read and written only inside the synchronized static methods; start uses it to refuse to
     * create a second timer.
     */
    private static Timer timer;

    /**
     * Returns 0 after scheduling and 2 when a timer already exists. It throws instead when the
     * manager or option element is null or the element is not enabled, and all three throwing
     * checks run before any timer is created.
     */
    public synchronized static int start() {

        SDKManager manager = SDKManager.getInstance();

        SDKLogger.writeLogEntry(TAG, "start w......");
        if (manager == null) {

            throw new IllegalStateException("SDKManager is not initialized");
        }

        final SignatureRequest request = manager.getOptionElement();
        if (request == null) {

            SDKLogger.writeLogEntry(TAG, "OptionElement is null");
            throw new IllegalStateException("OptionElement is null");
        }

        if (!request.isEnabled()) {
            SDKLogger.writeLogEntry(TAG, "W...... not supported");
            throw new UnsupportedOperationException("W...... not supported");
        }

        if (timer != null) {
            SDKLogger.writeLogEntry(TAG, "W...... is already running");
            return 2;
        }

        timer = new Timer();
        // The long literal keeps the product in long arithmetic. A timeout of 30 gives 30000 ms,
        // which serves both as the first delay and as the period.
        final long interval = request.getTimeout() * 1000L;  // request.getTimeout()초

        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                SDKLogger.writeTaggedLog(TAG, "mc tid:" + request.getPriority());

                // Handler and id are read again on every tick from the request captured at start,
                // and this code runs on the Timer's own thread, not the handler's.
                checkTaskDir(request.getHandler(), request.getPriority());
            }
        }, interval, interval);

        return 0;
    }

    public synchronized static void stop() {

        SDKLogger.writeLogEntry(TAG, "stop w......");

        if (timer != null) {

            timer.cancel();
        }

        // Cleared after cancel so that a later start builds a new Timer, since a cancelled
        // java.util.Timer cannot schedule again.
        timer = null;
    }

    private static void checkTaskDir(Handler handler, int priority) {

        if (handler == null) {

            SDKLogger.writeLogEntry(TAG, "handler is null");
            return;
        }

        // Every Throwable is caught and dropped, so the Timer thread, which an escaping exception
        // would end, keeps running for later ticks.
        try {

            // With a priority of 1234 the path is /proc/self/task/1234, an entry Linux keeps for
            // each live thread of the current process.
            final File baseDir = new File("/proc/self/task/" + priority);
            boolean exists = baseDir.exists();

            if (exists) {

                SDKLogger.writeTaggedLog(TAG, "mc dir exists");
            }
            else {

                SDKLogger.writeLogEntry(TAG, "mc dir does not exists");

                // the watched thread is gone; report it to the handler
                Message message = handler.obtainMessage();
                message.what = 2001;
                message.obj = new EngineInfo(997);

                // Sent on every tick while the entry stays missing, since nothing here cancels the
                // timer.
                handler.sendMessage(message);
            }
        }
        catch (Throwable t) {
        }
    }
}
