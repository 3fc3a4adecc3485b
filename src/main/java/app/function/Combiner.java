/*
 * Callback merging an input with a context value; the result may be null.
 */
package app.function;

import androidx.annotation.Nullable;

public interface Combiner<TInput, TResult> {
    @Nullable
    TInput combine(TInput input, TResult context);
}
