/*
 * Declares two file-private functions that take any object and throw UnsupportedOperationException
 * whenever called.
 */
package concurrent

private fun monitorEnter(monitor: Any) {
    throw UnsupportedOperationException("This function can only be used privately")
}

private fun monitorExit(monitor: Any) {
    throw UnsupportedOperationException("This function can only be used privately")
}
