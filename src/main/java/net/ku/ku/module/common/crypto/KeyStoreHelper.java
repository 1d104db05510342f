/*
 * Picks and loads one keystore, by adapter type and API level, and gives callers string-level
 * encryption by wrapping the adapter's byte results in UTF-8 and Base64. Construction links the
 * adapter back to this helper and then prepares the store; file-backed stores live in memory until
 * saveKeyStore writes them to the single file from get. Alias queries and deletion go straight to
 * the store. Static helpers produce lowercase hex SHA-1, MD5 and HMAC-MD5 digests.
 */
package net.ku.ku.module.common.crypto;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.ku.ku.module.common.util.io.StreamUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Wraps a KeyStore and delegates key creation, encryption and decryption to a KeySpecAdapter.
 *
 */
public class KeyStoreHelper<T extends KeyStoreHelper.KeySpecAdapter> {
    private static final Logger LOGGER = LoggerFactory.getLogger(KeyStoreHelper.class);
    protected static final String KEY_PROVIDER = "AndroidKeyStore";
    protected Context context;
    
    /**
     * Set in prepareKeyStore; if preparation fails it may stay null or unloaded, because those
     * errors are only logged.
     */
    private KeyStore keyStore;
    private T keySpecAdapter;

    public KeyStoreHelper(Context context, T adapter){
        this.context = context;
        this.keySpecAdapter = adapter;
        // Back-link that lets adapters reach context and return this helper from their setters.
        keySpecAdapter.keyStoreHelper = this;

        // Runs after the adapter is stored because the store type is chosen from the adapter's
        // class.
        prepareKeyStore();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void prepareKeyStore(){
        /*
        AES keys are kept in a BKS keystore file. Otherwise the android keystore is used from api 18,
        and a keystore file of the default type below it.
         */
        try {
            if(keySpecAdapter instanceof AESPKCS5SecretKeySpecAdapter){
                prepareSpecify("BKS");
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                keyStore = KeyStore.getInstance(KEY_PROVIDER);
                // The platform store needs load(null) to initialise; no file is read.
                keyStore.load(null);
            }else {
                prepareSpecify(KeyStore.getDefaultType());
            }
        } catch (Exception ex) {
            LOGGER.error("Prepare keystore error", ex);
        }
    }

    private void prepareSpecify(String type) throws KeyStoreException{
        keyStore = KeyStore.getInstance(type);

        FileInputStream fis = null;
        try {
            File keyStoreFile = get(context);
            // First run: start an empty store and write it out so the file exists for later loads.
            if (keyStoreFile == null || !keyStoreFile.exists()) {
                keyStore.load(null);
                saveKeyStore();
            } else {
                fis = new FileInputStream(keyStoreFile);
                // Loaded with a null password, matching the null password given to store in
                // saveKeyStore.
                keyStore.load(fis, null);
            }
        } catch (Throwable ex) {
            LOGGER.error("Prepare keystore error", ex);
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Writes the whole in-memory store over the file; file-backed stores need this after
     * createNewKey or deleteKeyEntry, or the change is lost when the process ends.
     */
    public void saveKeyStore() throws Exception{


         FileOutputStream fos = null;
        try {
            File file = get(context);
            // get leaves the file read-only, so it is made writable just for this write and set
            // read-only again afterwards.
            file.setWritable(true);
            fos = new FileOutputStream(file);
            keyStore.store(fos, null);
            file.setReadOnly();
        }catch (Exception ex){
            LOGGER.error("Save keystore error", ex);
            // Unlike most methods here, the error is rethrown as well as logged.
            throw ex;
        }finally {
            StreamUtil.closeStream(fos);
        }
    }

    /**
     * Synchronized on the class, so concurrent callers do not race on creating the folder. It
     * always returns filesDir/.ks/.ks whether or not the file exists yet, and marks an existing
     * file read-only.
     */
    public synchronized static File get(Context context)
            throws SecurityException {

        File keyStoreDir = new File(context.getFilesDir(), ".ks");
        keyStoreDir.mkdirs();

        File file = new File(keyStoreDir, ".ks");
        if(file.exists()) {
            file.setReadOnly();
        }
        return file;
    }


    /**
     * Adapter errors are logged inside the adapter, so this returns this either way; use
     * containsAlias to check that the key was made.
     */
    public KeyStoreHelper<T> createNewKey(String alias){
        keySpecAdapter.createNewKey(keyStore, alias);
        return this;
    }


    public KeyStoreHelper<T> deleteKeyEntry(String alias) throws KeyStoreException {
        keyStore.deleteEntry(alias);
        return this;
    }

    public boolean containsAlias(String alias){
        try {
            // A KeyStoreException from an unloaded store reads as an absent alias.
            return keyStore.containsAlias(alias);
        }catch (KeyStoreException ex){
            return false;
        }
    }

    /**
     * True only when the alias holds a key that pwd opens; a missing alias, a wrong password, a
     * null pwd or an unloaded store all give false.
     */
    public boolean isAliasPwdCorrect(String alias, String pwd){
        try {
            Key key = keyStore.getKey(alias, pwd.toCharArray());
            if (key != null) return true;
        }catch (Exception ex){
            return false;
        }
        return false;
    }

    public Enumeration<String> aliases(){
        try {
            return keyStore.aliases();
        }catch (KeyStoreException ex){
            LOGGER.error("Keystore has not been initialized.");
            // An empty enumeration instead of null, so callers can loop without a check.
            return new Enumeration<String>() {
                @Override
                public boolean hasMoreElements() {
                    return false;
                }

                @Override
                public String nextElement() {
                    return null;
                }
            };
        }
    }

    /**
     * Returns null on failures other than a missing key. Base64.DEFAULT output includes line
     * breaks, which decode accepts.
     */
    public String encryptString(String alias, String raw) throws KeyNotFoundException {
        String base64 = null;
        // KeyNotFoundException is itself an Exception, so the catch below also takes it and a
        // missing key returns null here too.
        try {
            byte[] stream = keySpecAdapter.lock(keyStore, alias, raw.getBytes(StandardCharsets.UTF_8));
            // A null result from lock makes encodeToString throw, which the catch turns into a
            // null return.
            base64 = Base64.encodeToString(stream, Base64.DEFAULT);
        } catch (Exception ex) {
            LOGGER.error("Encrypt error", ex);
        }
        return base64;
    }

    /**
     * Returns null if Base64 decoding or the adapter fails.
     */
    public String decryptString(String alias, String base64) throws KeyNotFoundException {
        try {
            // The catch covers a missing key as well, so that also gives null; bad Base64 makes
            // decode throw IllegalArgumentException, and a null result from unlock fails in the
            // String constructor.
            byte[] stream = keySpecAdapter.unlock(keyStore, alias, Base64.decode(base64, Base64.DEFAULT));
            return new String(stream, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            LOGGER.error("Decrypt error", ex);
        }
        return null;
    }

    public T keySpecAdapter(){
        return keySpecAdapter;
    }

    /**
     * Its abstract methods are package-private, so adapters must sit in this package; the helper
     * fills keyStoreHelper when it is constructed.
     */
    public static abstract class KeySpecAdapter {
        /**
         * Key length in bits for the AES adapter; the RSA adapter hides it with its own static
         * KEYSIZE.
         */
        int KEYSIZE = 256;
        KeyStoreHelper keyStoreHelper;

        abstract void createNewKey(KeyStore keyStore, String alias);
        abstract byte[] lock(KeyStore keyStore, String alias, byte[] input) throws KeyNotFoundException;
        abstract byte[] unlock(KeyStore keyStore, String alias, byte[] input) throws KeyNotFoundException;

        public <P extends KeyStoreHelper<?>> P keyStoreHelper(Class<P> clazzP) {
            // Only the raw class is checked, since generics are erased; a helper not of clazzP
            // throws ClassCastException.
            return clazzP.cast(keyStoreHelper);
        }
    }

    public static String toSha1(String content){
        // Stays empty if hashing fails, for example on null content.
        String sha1 = "";
        try {
            int len = 1;
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.update(content.getBytes(StandardCharsets.UTF_8));
            byte[] digest = crypt.digest();
            len = digest.length;
            BigInteger bigInt = new BigInteger(1, digest);
            // A 20-byte SHA-1 digest gives len << 1 = 40, so the format is %040x and leading zero
            // bytes keep the full width; BigInteger(1, …) keeps the value positive.
            String hexText = String.format((Locale) null, "%0" + (len << 1) + "x", bigInt);
            sha1 = hexText.toLowerCase();
        }catch (Exception ex){
        }
        return sha1;
    }

    /**
     * To md5.
     *
     * @param content the content
     * @return the string
     */
    public static String toMD5(String content){
        String md5 = "";
        try {
            int len = 1;
            MessageDigest crypt = MessageDigest.getInstance("MD5");
            crypt.update(content.getBytes(StandardCharsets.UTF_8));
            byte[] digest = crypt.digest();
            len = digest.length;
            BigInteger bigInt = new BigInteger(1, digest);
            // A 16-byte MD5 digest gives %032x, 32 hex digits.
            String hexText = String.format((Locale) null, "%0" + (len << 1) + "x", bigInt);
            md5 = hexText.toLowerCase();
        }catch (Exception ex){
        }
        return md5;
    }

    public static String toHmacMD5(String message, String key){
        String md5 = "";
        try {
            // The key uses the platform default charset while the message uses UTF-8; an empty key
            // makes SecretKeySpec throw, so the result is an empty string.
            SecretKey secretKey = new SecretKeySpec(key.getBytes(), "HmacMD5");
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            byte[] digest = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            int len = digest.length;
            BigInteger bigInt = new BigInteger(1, digest);
            String hexText = String.format((Locale) null, "%0" + (len << 1) + "x", bigInt);
            md5 = hexText.toLowerCase();
        }catch (Exception ex){
        }
        return md5;
    }
}
