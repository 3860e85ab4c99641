/*
 * Creates and reads the app's biometric-bound signing key in AndroidKeyStore: generateKeyPair
 * creates it under a fixed alias, publicKey exports its public half, and getSignature prepares a
 * signer.
 */
package com.example.chatapp.utils

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec

/**
 * The biometric signing key: an EC key pair in the AndroidKeyStore that signs only after the user
 * authenticates.
 */
object CryptoHelper {

    private const val KEY_ALIAS = "chatapp_biometric_key"
    private const val KEYSTORE = "AndroidKeyStore"

    /**
     * Must run before publicKey and getSignature, which throw when the alias holds no key.
     */
    fun generateKeyPair() {
        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEYSTORE)
        // With authentication required and no validity period, each signing needs its own
        // biometric check, so the Signature must be unlocked through a prompt.
        generator.initialize(
            KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setUserAuthenticationRequired(true)
                .build()
        )
        generator.generateKeyPair()
    }

    /**
     * A KeyStore must be loaded before use; AndroidKeyStore takes null.
     */
    private fun keyStore(): KeyStore = KeyStore.getInstance(KEYSTORE).apply { load(null) }

    /** The Base64 X.509 encoding of the public key. */
    val publicKey: String
        get() = Base64.encodeToString(keyStore().getCertificate(KEY_ALIAS).publicKey.encoded, Base64.NO_WRAP)

    fun getSignature(): Signature {
        val privateKey = keyStore().getKey(KEY_ALIAS, null) as PrivateKey
        return Signature.getInstance("SHA256withECDSA").apply { initSign(privateKey) }
    }
}
