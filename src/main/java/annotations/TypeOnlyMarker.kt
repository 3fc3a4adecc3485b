/*
 * Declares a source-only annotation for type usages, dropped during compilation.
 */
package annotations

@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class TypeOnlyMarker
