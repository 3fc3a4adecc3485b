/*
 * Declares a repeatable annotation for classes and properties, discarded after compilation.
 */
package annotations

@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
@Repeatable
annotation class RepeatableMarker
