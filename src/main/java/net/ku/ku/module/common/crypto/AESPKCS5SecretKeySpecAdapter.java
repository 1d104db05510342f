/*
 * Encrypts and decrypts byte arrays with an AES key kept as a password-protected entry in the
 * helper's keystore. setKeypass must run before createNewKey, lock or unlock, because each of them
 * passes keypass to the keystore. lock puts the random IV chosen at cipher init in front of the
 * ciphertext, and unlock reads it back from the first block before decrypting the rest. A missing
 * key comes out as KeyNotFoundException, while other errors are logged.
 */
package net.ku.ku.module.common.crypto;

import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AESPKCS5SecretKeySpecAdapter extends KeyStoreHelper.KeySpecAdapter {
    static Logger logger = LoggerFactory.getLogger(AESPKCS5SecretKeySpecAdapter.class);
    private static final String ALGORITHM_AES = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Password for every entry this adapter writes or reads; it is a char array because
     * KeyStore.PasswordProtection and getKey take one.
     */
    private char[] keypass;

    /**
     * Returns the owning helper, set by the KeyStoreHelper constructor, so a caller can chain
     * straight into createNewKey or encryptString.
     */
    public KeyStoreHelper<AESPKCS5SecretKeySpecAdapter> setKeypass(String keypass){
        this.keypass = keypass.toCharArray();
        return this.keyStoreHelper;
    }

    @Override
    public void createNewKey(KeyStore keyStore, String alias) {
        try{
            final KeyGenerator keyGenerator = KeyGenerator
                    .getInstance(ALGORITHM_AES);
            SecureRandom rd = new SecureRandom();
            // KEYSIZE is the inherited 256, so this makes a 256-bit AES key.
            keyGenerator.init(KEYSIZE, rd);
            Key key = keyGenerator.generateKey();

            KeyStore.ProtectionParameter protParam = new KeyStore.PasswordProtection(keypass);
            // The entry is only added to the in-memory store; it reaches the file only when the
            // helper's saveKeyStore runs.
            keyStore.setEntry(alias, new KeyStore.SecretKeyEntry((SecretKey) key), protParam);
        }catch (Throwable ex){
            logger.error("Create key error", ex);
        }
    }

    @Override
    public byte[] lock(KeyStore keyStore, String alias, byte[] input) throws KeyNotFoundException {
        try {
            SecretKey key = (SecretKey) keyStore.getKey(alias, keypass);


            if(key == null){
                throw new KeyNotFoundException();
            }

            Cipher c = Cipher.getInstance(TRANSFORMATION);
            // No IV is given, so the provider draws a random one for CBC, and each call yields a
            // different ciphertext.
            c.init(Cipher.ENCRYPT_MODE, key);

            // The generated IV is stored in front of the ciphertext
            byte[] ivBytes = c.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
            // Output is the IV plus the padded length: a 20-byte input pads to 32 bytes, so with a
            // 16-byte IV the array is 48 bytes.
            byte[] encryptedBytes = new byte[ivBytes.length + c.getOutputSize(input.length)];
            System.arraycopy(ivBytes, 0, encryptedBytes, 0, ivBytes.length);

            c.doFinal(input,  0, input.length, encryptedBytes, ivBytes.length);

            return encryptedBytes;
        }catch (KeyNotFoundException ex){
            // Rethrown so the Throwable catch below does not turn a missing key into null.
            throw ex;
        }catch (Throwable ex){
            logger.error("Encrypt error", ex);
            // Failures other than a missing key come back as null, not an exception.
            return null;
        }
    }

    @Override
    public byte[] unlock(KeyStore keyStore, String alias, byte[] input) throws KeyNotFoundException {
        try {
            SecretKey key = (SecretKey) keyStore.getKey(alias, keypass);

            if(key == null){
                throw new KeyNotFoundException();
            }
            Cipher c = Cipher.getInstance(TRANSFORMATION);

            // The IV is one AES block (16 bytes), so shorter input cannot even hold it.
            if (input.length < c.getBlockSize()) {
                throw new IllegalArgumentException("Ciphertext too small to contain IV");
            }
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(input, 0, c.getBlockSize()));

            // getOutputSize cannot know the padding yet: a 48-byte input gives a 32-byte buffer,
            // of which doFinal may fill only 20, hence the copy to the returned length.
            byte[] decryptedBytes = new byte[c.getOutputSize(input.length - c.getBlockSize())];

            int length = c.doFinal(input, c.getBlockSize(), input.length - c.getBlockSize(), decryptedBytes, 0);

            return Arrays.copyOf(decryptedBytes, length);
        }catch (KeyNotFoundException ex){
            throw ex;
        }catch (Throwable ex){
            logger.error("Decrypt error", ex);
            return null;
        }
    }
}
