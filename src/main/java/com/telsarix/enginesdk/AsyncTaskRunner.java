/*
 * Runs a Job on a new thread while an optional BaseEngine is held busy through its patch-required
 * flag, so another execute on that engine is refused until this one ends. The worker runs the job,
 * waits on any open latch, clears the flag, then hands the state to onResult on the main thread
 * through a Handler.
 */
package com.telsarix.enginesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CountDownLatch;

class AsyncTaskRunner {
    interface Job {
        int runJob();

        void onResult(int state);
    }

    private void releaseSession(@Nullable BaseEngine engine) {
        if (engine != null) {
            engine.setPatchRequired(false);
        }
    }

    /**
     * Returns false when the flag is already set. A null engine is never blocked, so jobs without
     * an engine can run side by side.
     */
    private boolean tryAcquireSession(@Nullable BaseEngine engine) {
        if (engine != null) {
            if (engine.isPatchRequired()) {
                return false;
            }
            engine.setPatchRequired(true);
        }
        return true;
    }

    private void awaitLatch(Awaitable awaitable) {
        if (awaitable == null) {
            return;
        }
        CountDownLatch latch = awaitable.getLatch();
        if (latch != null && latch.getCount() != 0) {
            try {
                latch.await();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Returns 1 once the worker starts, -3 when the engine is busy, and -11 if setup throws; the
     * job's own state reaches the caller only through onResult.
     */
    protected int execute(@Nullable final BaseEngine engine, @NonNull final Job job, @Nullable final Awaitable awaitable) {
        if (job == null) {
            throw new IllegalArgumentException("Input Parameter error.");
        }
        if (tryAcquireSession(engine) == false) {
            return -3;
        }
        try {
            final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message inputMessage) {
                    job.onResult(inputMessage.what);
                }
            };
            new Thread() {
                @Override
                public void run() {
                    int state;
                    try {
                        state = job.runJob();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        // A throwing runJob still reaches the latch wait, the release and
                        // onResult, with state -11.
                        state = -11;
                    }
                    // The wait comes after runJob and before the release, so the engine stays marked
                    // busy until any external latch opens.
                    awaitLatch(awaitable);
                    releaseSession(engine);
                    handler.sendEmptyMessage(state);
                }
            }.start();
        } catch (Throwable t) {
            t.printStackTrace();
            // No worker will clear the flag now, so it is cleared here.
            releaseSession(engine);
            return -11;
        }
        return 1;
    }
}
