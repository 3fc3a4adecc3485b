/*
 * Declares a zero-argument callable that returns an R when invoked.
 */
package app.callback

interface Supplier<R> : Function<R> {
    operator fun invoke(): R
}
