/*
 * Declares an annotation for type usages, kept in compiled output but hidden from reflection.
 */
package annotations

@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.BINARY)
annotation class BinaryMarker
