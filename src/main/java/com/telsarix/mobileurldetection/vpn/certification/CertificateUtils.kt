package com.telsarix.mobileurldetection.vpn.certification

import com.telsarix.mobileurldetection.vpn.data.model.CertificateConfig
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.BasicConstraints
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.KeyUsage
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Makes the local CA that HTTPS mode signs its interception certificates with.
 */
object CertificateUtils {
    private const val ALIAS_PREFIX = "TalvoBex CA"

    class CertificateBundle(val record: CertificateRecord, val keyStore: KeyStore)

    fun defaultAlias(): String = "$ALIAS_PREFIX ${System.currentTimeMillis()}"

    /** A random password for the P12, kept in the record. */
    fun defaultPassword(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * True when the certificate with this serial is installed among the device's trusted user
     * certificates.
     */
    fun isSerialValid(serial: BigInteger): Boolean {
        return try {
            val store = KeyStore.getInstance("AndroidCAStore")
            store.load(null)
            store.aliases().toList().any { alias ->
                alias.startsWith("user:") && (store.getCertificate(alias) as? X509Certificate)?.serialNumber == serial
            }
        } catch (e: Exception) {
            false
        }
    }

    /** A new self-signed CA valid for validityDays, in a PKCS12 key store under config.alias. */
    fun createBundle(config: CertificateConfig, validityDays: Int): CertificateBundle {
        val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val now = System.currentTimeMillis()
        val name = X500Name("CN=${config.alias}")
        val builder = JcaX509v3CertificateBuilder(
            name,
            BigInteger.valueOf(now),
            Date(now - TimeUnit.DAYS.toMillis(1)),
            Date(now + TimeUnit.DAYS.toMillis(validityDays.toLong())),
            name,
            keyPair.public
        )
            .addExtension(Extension.basicConstraints, true, BasicConstraints(true))
            .addExtension(Extension.keyUsage, true, KeyUsage(KeyUsage.keyCertSign or KeyUsage.cRLSign))
        val signer = JcaContentSignerBuilder("SHA256withRSA").build(keyPair.private)
        val certificate = JcaX509CertificateConverter().getCertificate(builder.build(signer))

        val keyStore = KeyStore.getInstance("PKCS12")
        keyStore.load(null, null)
        keyStore.setKeyEntry(config.alias, keyPair.private, config.password, arrayOf(certificate))
        return CertificateBundle(CertificateRecord(config.alias, String(config.password), now), keyStore)
    }
}
