package com.telsarix.enginesdk.atsc;

import androidx.annotation.Nullable;

/**
 * Receives the outcome of an ATSC policy request as a result code together with the policy, which
 * may be null.
 */
public interface PolicyListener {

    /**
     * A callback which delivers an ATSC policy result.
     *
     * @param result invocation result
     * @param policy ATSC policy (can be {@code null})
     */
    void onResult(int result,
                  @Nullable AtscPolicy policy);
}
