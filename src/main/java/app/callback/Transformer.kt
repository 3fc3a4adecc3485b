/*
 * Declares a one-argument callable that maps a P1 value to an R.
 */
package app.callback

interface Transformer<P1, R> : Function<R> {
    operator fun invoke(p1: P1): R
}
