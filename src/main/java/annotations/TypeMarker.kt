/*
 * Declares a class annotation stored in compiled output but invisible to reflection.
 */
package annotations

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class TypeMarker
