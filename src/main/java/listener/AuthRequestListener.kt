package listener

import com.telsarix.v3esandroid.apiserver.auth.AuthResData

/**
 * Result of AuthAsyncTask2: the request type, an extra (unused, null) and the reply, which is null
 * when the request failed or the type is unknown.
 */
interface AuthRequestListener {
    fun onAuthRequestCompleted(reqType: Int, extra: Any?, resData: AuthResData?)
}
