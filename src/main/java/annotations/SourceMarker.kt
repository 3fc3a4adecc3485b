/*
 * Declares a property annotation that exists only in source, not compiled output.
 */
package annotations

@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
annotation class SourceMarker
