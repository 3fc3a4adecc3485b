/*
 * Wraps a PolicyFetchCallback as a Callable, so its manager's fetchPolicy can run on an executor
 * with the job's safeTarget.
 */
package com.telsarix.enginesdk;

import java.util.concurrent.Callable;

import com.telsarix.enginesdk.atsc.AtscPolicy;

class PolicyLoadCallable implements Callable<AtscPolicy> {

    final PolicyFetchCallback fetchCallback;

    PolicyLoadCallable(PolicyFetchCallback fetchCallback) {
        this.fetchCallback = fetchCallback;
    }

    @Override
    public AtscPolicy call() {
        return fetchCallback.manager.fetchPolicy(fetchCallback.safeTarget);
    }
}
