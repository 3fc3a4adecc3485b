package com.telsarix.enginesdk.up;

/**
 * Progress counters of a running update, filled by the updater engine on each poll.
 */
public class CallbackInfo {
    int copyCount;
    int downCount;
    int totalCopyCount;
    int totalDownCount;

    public CallbackInfo() {
    }

    public int getCopyCount() {
        return copyCount;
    }

    public int getDownCount() {
        return downCount;
    }

    public int getTotalCopyCount() {
        return totalCopyCount;
    }

    public int getTotalDownCount() {
        return totalDownCount;
    }
}
