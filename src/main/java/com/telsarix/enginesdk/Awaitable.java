/*
 * Supplies a latch that AsyncTaskRunner's worker waits on before releasing the engine.
 */
package com.telsarix.enginesdk;

import java.util.concurrent.CountDownLatch;

public interface Awaitable {
    public CountDownLatch getLatch();
}
