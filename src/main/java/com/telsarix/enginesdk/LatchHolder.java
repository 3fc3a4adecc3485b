package com.telsarix.enginesdk;

import java.util.concurrent.CountDownLatch;

/**
 * This class is used internally to hold a CountDownLatch object.
 */
class LatchHolder implements Awaitable {
    /**
     * Holds a CountDownLatch object.
     */
    CountDownLatch latch = null;
    /**
     * A count of one means the first countDown releases every waiter.
     */
    LatchHolder() {
        latch = new CountDownLatch(1);
    }

    /**
     * Returns a waiting latch.
     *
     * @return CountDownLatch
     * @see CountDownLatch
     */
    @Override
    public CountDownLatch getLatch() {
        return latch;
    }
}
