/*
 * Declares a marker annotation that can be placed only on annotation classes.
 */
package annotation

@Target(AnnotationTarget.ANNOTATION_CLASS)
public annotation class d_2
