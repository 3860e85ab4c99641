// Stand-in for the phone's AndroidKeyStore, which Robolectric lacks: a java.security Provider named
// "AndroidKeyStore" whose KeyPairGenerator makes software EC keys and whose KeyStore keeps them in
// memory by alias. The tests register it with Security.addProvider(AndroidKeyStoreStub()).
package stubs.keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections

private fun unused(): Nothing = throw UnsupportedOperationException("not used by the app")

class AndroidKeyStoreStub : Provider("AndroidKeyStore", "1.0", "in-memory stand-in for AndroidKeyStore") {
    init {
        put("KeyPairGenerator.EC", Generator::class.java.name)
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
    }

    companion object {
        val keys = HashMap<String, KeyPair>()
    }

    class Generator : KeyPairGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec
        override fun initialize(keysize: Int, random: SecureRandom?) = unused()
        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }
        /**
         * Only the spec's alias and curve are used; its user-authentication setting is ignored, so
         * the key signs with no prompt, unlike AndroidKeyStore, which signs only after
         * authentication.
         */
        override fun generateKeyPair(): KeyPair = KeyPairGenerator.getInstance("EC")
            .apply { initialize(spec.algorithmParameterSpec) }
            .generateKeyPair().also { keys[spec.keystoreAlias] = it }
    }

    /** Carries only the public key, which is all the app reads of it. */
    class KeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getPublicKey() = key
        override fun getEncoded() = key.encoded
        override fun verify(key: PublicKey) = unused()
        override fun verify(key: PublicKey, sigProvider: String) = unused()
        override fun toString() = "KeyCertificate($key)"
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]?.private
        /**
         * Unlike AndroidKeyStore's self-signed X.509 certificate, this one only yields the public
         * key; getEncoded returns the bare key.
         */
        override fun engineGetCertificate(alias: String) = keys[alias]?.let { KeyCertificate(it.public) }
        override fun engineGetCertificateChain(alias: String) = unused()
        override fun engineGetCreationDate(alias: String) = unused()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) = unused()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = unused()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unused()
        override fun engineDeleteEntry(alias: String) = unused()
        override fun engineAliases() = Collections.enumeration(keys.keys)
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate) = unused()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = unused()
    }
}
