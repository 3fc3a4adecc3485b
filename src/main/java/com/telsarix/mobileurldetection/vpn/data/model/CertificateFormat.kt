package com.telsarix.mobileurldetection.vpn.data.model

enum class CertificateFormat(private val suffix: String) {
    P12(".p12"),
    PEM(".pem"),
    JKS(".jks");

    fun suffix(): String = suffix
}
