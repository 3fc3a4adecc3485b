package app.annotation

/**
 * Marks an API that requires opt-in; use without opt-in is reported as a warning.
 */
@RequiresOptIn(
    level = RequiresOptIn.Level.WARNING
)
/**
 * BINARY retention keeps the marker in compiled classes so callers in other modules still see the
 * opt-in warning.
 */
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
@SinceKotlin("1.4")
annotation class ExperimentalApi
