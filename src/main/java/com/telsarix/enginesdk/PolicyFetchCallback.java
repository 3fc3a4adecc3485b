/*
 * Runs one policy request as an AsyncTaskRunner job. It records a command in the history and
 * queues behind any earlier request for the same raw target, using a latch held in the manager's
 * pendingRequests. It then fetches through PolicyLoadCallable within 2 seconds and hands a result
 * code and policy to the listener. Finally it releases its latch and deletes the command file.
 */
package com.telsarix.enginesdk;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.telsarix.enginesdk.atsc.AtscPolicy;
import com.telsarix.enginesdk.atsc.PolicyListener;

class PolicyFetchCallback implements AsyncTaskRunner.Job {

    final boolean useCache;
    final CommandHistory commandHistory;
    final String target;
    final PolicyListener listener;
    final String safeTarget;
    final PolicyManager manager;

    PolicyFetchCallback(PolicyManager manager, boolean useCache, CommandHistory history, String target, PolicyListener listener, String safeTarget) {
        this.manager = manager;
        this.useCache = useCache;
        this.commandHistory = history;
        this.target = target;
        this.listener = listener;
        this.safeTarget = safeTarget;
    }

    @Override
    public int runJob() {
        CommandHistory.CommandFile commandFile;
        // Stays -1 if an unchecked exception escapes before a code is set; any code other than 0
        // and -18 is passed to reportError in the finally block.
        int ret = -1;
        if (useCache) {
            commandFile = commandHistory.createCommand(52);
        } else {
            commandFile = commandHistory.createCommand(47);
        }

        LatchHolder holder = new LatchHolder();
        try {
            // The new holder replaces the previous one before this job waits, so a third request
            // queues on this job rather than on the first.
            Awaitable previousHolder = manager.pendingRequests.get(target);
            manager.pendingRequests.put(target, holder);

            if (previousHolder != null) {
                CountDownLatch latch = previousHolder.getLatch();
                // Waits up to 2 s for the previous request; the fetch below runs either way, so the
                // listener is notified once.
                latch.await(2000L, TimeUnit.MILLISECONDS);
            }

            FutureTask<AtscPolicy> policyTask = (FutureTask<AtscPolicy>) Executors.newSingleThreadExecutor().submit(
                    new PolicyLoadCallable(this));
            // The wait is bounded but the task is not cancelled on timeout, so the fetch may still
            // finish later and store its policy in the manager.
            AtscPolicy policy = policyTask.get(2000L, TimeUnit.MILLISECONDS);

            if (policy != null) {
                ret = 0;
                listener.onResult(0, policy);
                return ret;
            }

            // -18 means fetchPolicy returned null; it is the only non-zero code that hands the
            // listener null and skips error reporting.
            ret = -18;
            listener.onResult(ret, null);

        } catch (ExecutionException | InterruptedException e) {
            ret = -11;
            // Both failure paths give the listener the cached or default policy for safeTarget
            // rather than null.
            listener.onResult(ret, manager.getPolicyOrDefault(safeTarget));
        } catch (TimeoutException e) {
            ret = -4;
            listener.onResult(ret, manager.getPolicyOrDefault(safeTarget));
        } finally {
            if (ret != 0 && ret != -18) {
                if (useCache) {
                    AHLOHAClient.reportError(2, 52, ret);
                } else {
                    AHLOHAClient.reportError(1, 47, ret);
                }
            }

            // Counting down in finally releases a later request for the same target even when this
            // one failed or timed out.
            holder.getLatch().countDown();
            CommandHistory.deleteCommand(commandFile);
        }

        return ret;
    }

    @Override
    public void onResult(int code) {
        SDKLogger.writeLogEntry(PolicyManager.TAG, "getPolicy: done: ret: " + code);
    }
}
