package com.telsarix.mobileurldetection.vpn.data.model

/**
 * Which digest of the app's signing certificate to take, and how to write it.
 */
enum class SignatureType(private val digestAlgorithm: DigestAlgorithm, private val encoding: DigestEncoding) {
    NONE(DigestAlgorithm.SHA256, DigestEncoding.HEX),
    SHA1_HEX(DigestAlgorithm.SHA1, DigestEncoding.HEX),
    SHA256_HEX(DigestAlgorithm.SHA256, DigestEncoding.HEX),
    SHA256_HEX_COLON(DigestAlgorithm.SHA256, DigestEncoding.HEX_COLON),
    SHA256_BASE64(DigestAlgorithm.SHA256, DigestEncoding.BASE64);

    fun digestAlgorithm(): DigestAlgorithm = digestAlgorithm

    fun encoding(): DigestEncoding = encoding
}
