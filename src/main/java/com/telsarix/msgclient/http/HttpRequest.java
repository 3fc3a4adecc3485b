package com.telsarix.msgclient.http;

import java.util.concurrent.Future;

/**
 * Handle of a request running in the background; cancel() stops it if it has not finished.
 */
public class HttpRequest {
    private final Future<?> future;

    public HttpRequest(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        future.cancel(true);
    }
}
