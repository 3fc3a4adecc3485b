package com.telsarix.mobileurldetection.vpn.data.model

enum class DigestAlgorithm(private val algorithmName: String) {
    SHA1("SHA-1"),
    SHA256("SHA-256");

    fun algorithmName(): String = algorithmName
}
