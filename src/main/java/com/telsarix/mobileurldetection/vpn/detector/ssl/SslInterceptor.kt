package com.telsarix.mobileurldetection.vpn.detector.ssl

import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.security.Security

/**
 * Makes the BouncyCastle provider available for the TLS interception of HTTPS mode.
 */
object SslInterceptor {
    fun install() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(BouncyCastleProvider())
        }
    }
}
