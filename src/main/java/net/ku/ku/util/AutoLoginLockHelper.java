/*
 * Keeps one account's login name and password encrypted on disk for automatic login, using an RSA
 * key held through KeyStoreHelper. saveLockProfile creates the key, updateLoinInfo encrypts the
 * JSON of Info under it and writes the file, and getDecryptInfo reads and decrypts it back. The
 * two delete methods remove the file and the key separately. Every key alias and file path is
 * derived from the account plus the _llLock suffix, so callers pass the bare account to every
 * method except getDecryptLoginInfo.
 */
package net.ku.ku.util;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.ku.ku.module.common.crypto.DecryptException;
import net.ku.ku.module.common.crypto.KeyNotFoundException;
import net.ku.ku.module.common.crypto.KeyStoreHelper;
import net.ku.ku.module.common.crypto.RSAKeySpecCompatAdapter;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.module.common.util.io.FileUtil;
import net.ku.ku.value.Constant;

public class AutoLoginLockHelper {

    private static final String KEYTYPE_SYM = "_s";
    private static final String KEYTYPE_ASYM = "_a";
    private KeyStoreHelper<RSAKeySpecCompatAdapter> asymKeyStoreHelper;
    private static final String LOCK_PATTERN_FILE = "_gesture";
    private Context context;
    public static final String TYPE_LOGINLOCK = "_llLock";

    public AutoLoginLockHelper(Context context) {
        this.context = context;
        asymKeyStoreHelper = new KeyStoreHelper<>(context, new RSAKeySpecCompatAdapter());
    }

    public synchronized void updateLoinInfo(Context context, String acc, String pw) {
        String lockAcc = acc + TYPE_LOGINLOCK;
        // The alias is sha1(acc + _llLock) + _gesture + _a, the same string that saveLockProfile
        // creates and that the readers and deleters rebuild; a change here must be made in all
        // five places.
        final String keyName = KeyStoreHelper.toSha1(lockAcc) + LOCK_PATTERN_FILE + KEYTYPE_ASYM;
        Info info = new Info(acc, pw);
        String keyinfo = KGsonUtil.defaultGson.toJson(info);
        // The MD5 of the alias is written ahead of the ciphertext, and getDecryptLoginInfo skips
        // the first 32 bytes to drop it.
        String pass = KeyStoreHelper.toMD5(keyName);
        String encryptString;
        try {
            encryptString = asymKeyStoreHelper.encryptString(keyName, keyinfo);
            // A null result from encryption writes nothing and leaves any existing file as it was.
            if (encryptString != null) {
                File loginInfoFilenameByAcc = getLoginInfoFilenameByAcc(context, lockAcc);
                FileUtil.writeToFile(pass + encryptString, loginInfoFilenameByAcc);
            }
        } catch (IOException e) {
            Constant.LOGGER.error("Save profile error!");
        }
    }

    public void saveLockProfile(String acc, String pw) {
        try {
            String keyname = KeyStoreHelper.toSha1(acc + TYPE_LOGINLOCK) + LOCK_PATTERN_FILE + KEYTYPE_ASYM;
            asymKeyStoreHelper.createNewKey(keyname);
        } catch (Exception e) {
            Constant.LOGGER.error("Save LockProfile error! :", e);
        }
    }

    /*
     *  取得解密後的登入資訊 Info
     *
     */
    public synchronized Info getDecryptInfo(Context context, String acc) throws DecryptException {
        // Any failure surfaces as DecryptException. This includes a missing key, bad JSON, or a
        // missing or empty file, which yields "" and so a null Gson result.
        try {
            acc = acc + TYPE_LOGINLOCK;
            String decrpytLoginInfo = getDecryptLoginInfo(context, acc);
            Info info = KGsonUtil.defaultGson.fromJson(decrpytLoginInfo, Info.class);
            if (info == null) {
                throw new NullPointerException();
            }
            return info;
        } catch (Throwable throwable) {
            throw new DecryptException("DecryptException : " + "GetDecryptInfo Fail");
        }
    }

    /*
     * 取得解密後的登入資訊string
     *
     */
    public synchronized String getDecryptLoginInfo(Context context, String acc) throws KeyNotFoundException {
        RandomAccessFile randomAccessFile = null;
        File loginInfoFilenameByAcc;
        String rtnStr;
        try {
            loginInfoFilenameByAcc = getLoginInfoFilenameByAcc(context, acc);
            // A missing or empty file means no saved login, so this returns "" without touching
            // the key store.
            if (!loginInfoFilenameByAcc.exists() || loginInfoFilenameByAcc.length() == 0) return "";
            int keyLength = 32;
            randomAccessFile = new RandomAccessFile(getLoginInfoFilenameByAcc(context, acc), "r");
            // Everything after the 32-byte prefix is ciphertext. A file shorter than the prefix
            // gives a negative size, which lands in the generic catch and returns "".
            int length = (int) randomAccessFile.length() - keyLength;
            byte[] bytes = new byte[length];
            randomAccessFile.seek(keyLength);
            randomAccessFile.readFully(bytes, 0, length);
            // Here acc already carries the _llLock suffix, so the alias matches the one
            // updateLoinInfo used.
            String keyName = KeyStoreHelper.toSha1(acc) + LOCK_PATTERN_FILE + KEYTYPE_ASYM;
            String encryptedText = new String(bytes, "UTF-8");
            rtnStr = asymKeyStoreHelper.decryptString(keyName, encryptedText).trim();
        } catch (KeyNotFoundException e) {
            throw e;
        } catch (Exception e) {
            rtnStr = "";
            Constant.LOGGER.debug("Read profile error.");
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {

                }
            }
        }
        return rtnStr;
    }

    /*
     * 取得儲存登入資訊的file
     *
     */
    private static File getLoginInfoFilenameByAcc(Context context, String acc) {
        String keySet = KeyStoreHelper.toSha1(acc);
        String fileMd5 = KeyStoreHelper.toMD5(keySet + LOCK_PATTERN_FILE);
        /* users/{sha1 of acc}/{md5 of sha1 + gesture suffix} */
        return new File(getLockPatternFileParentPath(context), keySet + "/" + fileMd5);
    }

    private static File getLockPatternFileParentPath(Context context) { /* users/ */
        return new File(context.getFilesDir(), "users");
    }

    // check have lock by acc
    public boolean haveLockProfileByAcc(String acc) {
        String keyName = KeyStoreHelper.toSha1(acc + TYPE_LOGINLOCK) + LOCK_PATTERN_FILE + KEYTYPE_ASYM;
        // Reports only whether the key alias exists, not whether a login file has been written.
        return asymKeyStoreHelper.containsAlias(keyName);
    }

    // delete profile by acc
    public static boolean deleteLoginInfoFileByAcc(Context context, String acc) {
        try {
            // Removes only the file; the key stays until deleteLockProfileByAcc is called.
            return getLoginInfoFilenameByAcc(context, acc + TYPE_LOGINLOCK).delete();
        } catch (Exception e) {
            Constant.LOGGER.debug("Delete profile error.");
            return false;
        }
    }

    // delete profile by acc
    public void deleteLockProfileByAcc(String acc) {
        String keyName = KeyStoreHelper.toSha1(acc + TYPE_LOGINLOCK) + LOCK_PATTERN_FILE + KEYTYPE_ASYM;
        try {
            asymKeyStoreHelper.deleteKeyEntry(keyName).saveKeyStore();
        } catch (Exception e) {
            // After the warning, the result of Report.INSTANCE.ioTest for saveKeyStore is logged
            // from JobManager's service, off the calling thread.
            Constant.LOGGER.warn("Delete error.", e);
            // 錯誤異常回報
            JobManager.INSTANCE.getService().submit(() -> {
                Constant.LOGGER.error("ioTest:{}", Report.INSTANCE.ioTest("saveKeyStore"));
            });
        }

    }


    /**
     * Serialized to JSON with the keys acc and pwd; this JSON is the plaintext that gets
     * encrypted.
     */
    public static class Info {
        @SerializedName("acc")
        public String acc;

        @SerializedName("pwd")
        public String pwd;

        public Info(String acc, String pwd) {
            this.acc = acc;
            this.pwd = pwd;
        }
    }
}
