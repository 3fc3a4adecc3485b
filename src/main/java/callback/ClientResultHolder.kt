package callback

/**
 * Receives the outcome of a message-client request: a result code (or HTTP status) and the reply
 * data, if any.
 */
interface ClientResultHolder {
    fun onResult(code: Int, data: String?)
}
