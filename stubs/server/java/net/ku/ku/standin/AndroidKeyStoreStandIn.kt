/*
 * Stand-in for the device's Android keystore (the "AndroidKeyStore" JCA provider, which a device
 * has and Robolectric does not): RSA key pairs kept in memory under their alias, for the app's
 * KeyStoreHelper (auto-login credentials). Installed by the start command and the tests.
 */
package net.ku.ku.standin

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

class AndroidKeyStoreStandIn : java.security.Provider("AndroidKeyStore", "1.0", "in-memory stand-in") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyPairGenerator.RSA", Generator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = pairs[alias]?.private
        override fun engineGetCertificate(alias: String): Certificate? = pairs[alias]?.let { Cert(it.public) }
        override fun engineGetCertificateChain(alias: String) = engineGetCertificate(alias)?.let { arrayOf(it) }
        /**
         * Always the current time in this stub, unlike the Android keystore, which gives the date
         * the entry was made.
         */
        override fun engineGetCreationDate(alias: String) = Date()
        /**
         * Importing a key throws in this stub, while the Android keystore accepts keys set under
         * an alias.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = unsupported()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = unsupported()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unsupported()
        override fun engineDeleteEntry(alias: String) {
            pairs.remove(alias)
        }
        override fun engineAliases() = Collections.enumeration(pairs.keys.toList())
        override fun engineContainsAlias(alias: String) = pairs.containsKey(alias)
        override fun engineSize() = pairs.size
        override fun engineIsKeyEntry(alias: String) = pairs.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate) = pairs.entries.firstOrNull { it.value.public == cert.publicKey }?.key
        override fun engineStore(stream: OutputStream?, password: CharArray?) = unsupported()
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        private fun unsupported(): Nothing = throw UnsupportedOperationException()
    }

    class Generator : KeyPairGeneratorSpi() {
        private var alias = ""
        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun initialize(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException()
        /**
         * Every pair is 2048-bit RSA, kept in memory whatever key size the spec asks; the Android
         * keystore uses the spec's key size.
         */
        override fun generateKeyPair(): KeyPair =
            KeyPairGenerator.getInstance("RSA", "SunRsaSign").apply { initialize(2048) }.generateKeyPair().also { pairs[alias] = it }
    }

    private class Cert(private val key: PublicKey) : Certificate("X.509") {
        override fun getEncoded() = key.encoded
        override fun verify(key: PublicKey) {}
        override fun verify(key: PublicKey, sigProvider: String) {}
        override fun toString() = "stand-in certificate"
        override fun getPublicKey() = key
    }

    companion object {
        private val pairs = ConcurrentHashMap<String, KeyPair>()

        fun install() {
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreStandIn())
        }
    }
}
