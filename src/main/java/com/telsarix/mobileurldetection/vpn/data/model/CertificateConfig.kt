package com.telsarix.mobileurldetection.vpn.data.model

class CertificateConfig(val alias: String, val password: CharArray)
