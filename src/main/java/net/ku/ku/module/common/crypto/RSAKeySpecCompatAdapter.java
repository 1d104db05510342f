/*
 * Encrypts and decrypts byte arrays with RSA and PKCS#1 padding, taking keys from a source chosen
 * by API level. From API 18 createNewKey makes the pair inside AndroidKeyStore under the alias,
 * and lock and unlock fetch it from the keystore by that alias. Below API 18 the pair exists only
 * in memory: the caller must persist it with saveKeyPair_belowAPI18 after createNewKey and
 * register loaders with setPublicKey_belowAPI18 and setPrivateKey__belowAPI18 before lock or
 * unlock. Key loading failures become KeyNotFoundException; other errors are logged and give null.
 */
package net.ku.ku.module.common.crypto;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

import net.ku.ku.module.common.util.common.Function1;
import net.ku.ku.module.common.util.common.Function2;
import net.ku.ku.module.common.util.io.StreamUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RSA adapter: keys live in the android keystore from API 18; below API 18 the key pair
 * is generated in memory and loaded through caller-supplied functions.
 */
public class RSAKeySpecCompatAdapter extends KeyStoreHelper.KeySpecAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(RSAKeySpecCompatAdapter.class);

    /**
     * Hides the base field; only the below-18 path uses it, as 256 * 16 = 4096-bit keys.
     */
    public final static int KEYSIZE = 256;
    private static final String ALGORITHM_RSA = "RSA";
    private static final String CIPHER_TYPE = "RSA/ECB/PKCS1Padding";
    private static final String CIPHER_PROVIDER = "AndroidOpenSSL";

    /**
     * Set only by the below-18 branch of createNewKey; null before that, which
     * saveKeyPair_belowAPI18 would pass on.
     */
    private KeyPair keyPair_belowAPI18;

    private Function1<String, File> publicKeyFun_belowAPI18;
    private Function1<String, byte[]> privateKeyFun_belowAPI18;
    /**
     * Last alias given to createNewKey, handed to the save callback.
     */
    private String keyAlias;

    @Override
    public void createNewKey(KeyStore keyStore, String alias) {
        try {
            // Stored before branching so saveKeyPair_belowAPI18 can pass it on.
            this.keyAlias = alias;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                generateRSAKey_AboveApi23(keyStore, keyAlias);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Generate a key spec for the new key and use it to create the keys.
                final Calendar start = Calendar.getInstance();
                final Calendar end = Calendar.getInstance();
                // The self-signed certificate is valid from now for 100 years.
                end.add(Calendar.YEAR, 100);
                // Needs the helper's context through the back-link, so this adapter must already
                // be attached to a KeyStoreHelper.
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(this.keyStoreHelper.context)
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=" + alias))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance(
                        ALGORITHM_RSA, "AndroidKeyStore");
                kpGenerator.initialize(spec);
                // The provider stores the pair under the alias as it generates it, so the returned
                // pair need not be kept.
                kpGenerator.generateKeyPair();
            } else {
                LOGGER.error("SDK is below 18");

                KeyPairGenerator keyGen = KeyPairGenerator.getInstance(ALGORITHM_RSA);

                SecureRandom rd = SecureRandom.getInstance("SHA1PRNG");
                keyGen.initialize(KEYSIZE * 16, rd);
                keyPair_belowAPI18 = keyGen.generateKeyPair(); //這裡沒有放到key store裡
            }
        } catch (Exception ex) {
            LOGGER.error("Create key error", ex);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void generateRSAKey_AboveApi23(KeyStore keyStore, String alias)
            throws Exception {
        // The padding must match CIPHER_TYPE's PKCS1Padding, since the keystore enforces a key's
        // allowed paddings when the cipher is initialised.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build();

        final KeyPairGenerator keyGenerator = KeyPairGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_RSA, KeyStoreHelper.KEY_PROVIDER);
        keyGenerator.initialize(spec);
        keyGenerator.generateKeyPair();
    }

    public RSAKeySpecCompatAdapter saveKeyPair_belowAPI18(Function2<String, KeyPair, Void> callback) {
        // From API 18 the keystore already holds the pair, so there is nothing to save.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) return this;
        try {
            if (callback != null) {
                // Receives the alias and in-memory pair, for example to store transPublickey and
                // transPrivatekey strings; callback errors are only logged.
                callback.call(keyAlias, keyPair_belowAPI18);
            }
        } catch (Exception ex) {
            LOGGER.warn("Save keypair error.");
        }
        return this;
    }

    public RSAKeySpecCompatAdapter setPublicKey_belowAPI18(Function1<String, File> callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) return this;
        // Below API 18 getPublicKey calls this with the alias to find a file holding the Base64
        // X.509 public key.
        publicKeyFun_belowAPI18 = callback;
        return this;
    }

    public RSAKeySpecCompatAdapter setPrivateKey__belowAPI18(Function1<String, byte[]> callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) return this;
        // Below API 18 getPrivateKey calls this with the alias for the Base64 PKCS#8 private key
        // bytes.
        privateKeyFun_belowAPI18 = callback;
        return this;
    }

    /**
     * Convert the instance of the publick to the rsa string format.
     *
     * @param keyPair the key pair
     * @return the string
     */
    public String transPublickey(KeyPair keyPair) {
        PublicKey publickey = keyPair.getPublic();
        // The X.509 encoding, which transPublickey(String) reads back.
        byte[] data = publickey.getEncoded();
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    private PublicKey transPublickey(String base64Key) throws InvalidKeySpecException, NoSuchAlgorithmException {
        // Reverses the KeyPair overload: Base64, then X.509 spec, then RSA key; other data throws
        // InvalidKeySpecException.
        byte[] data = Base64.decode(base64Key, Base64.DEFAULT);
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(data);
        KeyFactory keyFact = KeyFactory.getInstance(ALGORITHM_RSA);
        return keyFact.generatePublic(x509);
    }

    /**
     * Convert the instance of the private to the rsa string format.
     *
     * @param keyPair the key pair
     * @return the string
     */
    public String transPrivatekey(KeyPair keyPair) {
        PrivateKey privatekey = keyPair.getPrivate();
        // The PKCS#8 encoding, which transPrivatekey(byte[]) reads back.
        byte[] data = privatekey.getEncoded();
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    private PrivateKey transPrivatekey(byte[] base64Key) throws InvalidKeySpecException, NoSuchAlgorithmException {
        // Takes the Base64 text as bytes, in the form privateKeyFun_belowAPI18 returns.
        byte[] data = Base64.decode(base64Key, Base64.DEFAULT);
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(data);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        return keyFactory.generatePrivate(pkcs8EncodedKeySpec);
    }

    public PublicKey getPublicKey(KeyStore keyStore, String keyAlias) {
        PublicKey key = null;
        FileInputStream fis = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // An unknown alias has no certificate, so the call throws, is caught and yields
                // null, which lock turns into KeyNotFoundException.
                key = keyStore.getCertificate(keyAlias).getPublicKey();
            } else {
                // Throws if no loader was registered; the catch then returns null.
                File encKeyFile = publicKeyFun_belowAPI18.call(keyAlias);
                fis = new FileInputStream(encKeyFile);
                // The whole file is read as the Base64 text.
                String base64 = StreamUtil.getStringFromStream(fis);
                key = transPublickey(base64);
            }
        } catch (Exception ex) {
            LOGGER.error("Get key error.");
        } finally {
            StreamUtil.closeStream(fis);
        }
        return key;
    }

    public PrivateKey getPrivateKey(KeyStore keyStore, String keyAlias) {
        PrivateKey key = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // AndroidKeyStore keys take no password, hence null; an unknown alias returns
                // null.
                key = (PrivateKey) keyStore.getKey(keyAlias, null);
            } else {
                byte[] base64 = privateKeyFun_belowAPI18.call(keyAlias);
                key = transPrivatekey(base64);
            }
        } catch (Exception ex) {
            LOGGER.error("Get key error.", ex);
        }
        return key;
    }

    @Override
    public byte[] lock(KeyStore keyStore, String alias, byte[] input) throws KeyNotFoundException {
        try {
            PublicKey key = getPublicKey(keyStore, alias);

            if (key == null) {
                throw new KeyNotFoundException();
            }

            Cipher c = Cipher.getInstance(CIPHER_TYPE);
            // One RSA block is produced, so input is limited to the modulus length minus 11
            // padding bytes, e.g. 501 bytes for a 4096-bit key.
            c.init(Cipher.ENCRYPT_MODE, key);

            //Log the provider name, ex. AndroidOpenSSL
            LOGGER.debug("Cipher provider name:" + c.getProvider().getName());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            CipherOutputStream cos = new CipherOutputStream(baos, c);

            cos.write(input);
            // Closing runs doFinal, so the ciphertext is in baos only after this.
            cos.close();

            return baos.toByteArray();
        } catch (KeyNotFoundException ex) {
            throw ex;
        } catch (Exception ex) {
            LOGGER.error("Encrypt error", ex);
        }
        return null;
    }

    @Override
    public byte[] unlock(KeyStore keyStore, String alias, byte[] base64) throws KeyNotFoundException {
        try {
            // The parameter named base64 holds raw ciphertext; decryptString has already decoded
            // the Base64.
            PrivateKey key = getPrivateKey(keyStore, alias);

            if (key == null) {
                throw new KeyNotFoundException();
            }

            Cipher c = Cipher.getInstance(CIPHER_TYPE);
            c.init(Cipher.DECRYPT_MODE, key);

            //Log the provider name, ex. AndroidOpenSSL
            LOGGER.debug("Cipher provider name:" + c.getProvider().getName());

            CipherInputStream cis =
                    new CipherInputStream(new ByteArrayInputStream(base64), c);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int nextByte;
            // Bytes are read one at a time until the stream reports end of input, by which point
            // it has run the final decryption.
            while ((nextByte = cis.read()) != -1) {
                baos.write(nextByte);
            }
            baos.close();
            return baos.toByteArray();
        } catch (KeyNotFoundException ex) {
            throw ex;
        } catch (Exception ex) {
            LOGGER.error("Decrypt error", ex);
        }
        return null;
    }
}
