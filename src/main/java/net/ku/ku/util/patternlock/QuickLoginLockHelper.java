/*
 * Keeps quick-login data for each account and lock type (pattern or simple) as files under
 * filesDir/users, encrypting them through a key store helper built on the RSA adapter, and maps
 * phone numbers to account names. Every path and key alias is derived by hashing the account
 * joined with the type. The pattern file holds the encrypted password that isLockPatternCorrect
 * checks. The login-info file holds a 32-character MD5 prefix followed by the encrypted Info JSON.
 * Of the methods shown, only saveLockProfile creates a key; the other encrypt and decrypt calls
 * reuse its alias. The constructor first clears entries left by an older symmetric-key scheme.
 */
package net.ku.ku.util.patternlock;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.Charset;

import net.ku.ku.AppApplication;
import net.ku.ku.module.common.crypto.AESPKCS5SecretKeySpecAdapter;
import net.ku.ku.module.common.crypto.KeyNotFoundException;
import net.ku.ku.module.common.crypto.KeyStoreHelper;
import net.ku.ku.module.common.crypto.RSAKeySpecCompatAdapter;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.module.common.util.io.FileUtil;
import net.ku.ku.module.common.util.io.StreamUtil;
import net.ku.ku.util.KGsonUtil;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.Report;
import net.ku.ku.value.Key;

import static net.ku.ku.value.Constant.LOGGER;

public class QuickLoginLockHelper {


    private Context context;
    private KeyStoreHelper<AESPKCS5SecretKeySpecAdapter> symKeyStoreHelper;
    private KeyStoreHelper<RSAKeySpecCompatAdapter> asymKeyStoreHelper;
    /**
     * Suffix of the legacy symmetric key aliases, which are only checked and deleted.
     */
    private static final String KEYTYPE_SYM = "_s";
    /**
     * Suffix of the asymmetric key alias that is used for all current encryption.
     */
    private static final String KEYTYPE_ASYM = "_a";
    /**
     * Appended to the phone number before hashing, so phone mapping names cannot coincide with
     * account-based names.
     */
    private static final String KEYTYPE_PHONE = "_phone";
    private static final String LOCK_PATTERN = "_ky";
    private static final String LOCK_PATTERN_FILE = "_gesture";

    /**
     * Both helpers must be assigned before delOldKey runs, because delOldKey reaches
     * symKeyStoreHelper through cleanPrefs.
     */
    public QuickLoginLockHelper(Context context) {
        this.context = context;
        this.symKeyStoreHelper = new KeyStoreHelper<>(this.context, new AESPKCS5SecretKeySpecAdapter());
        this.asymKeyStoreHelper = new KeyStoreHelper<>(this.context, new RSAKeySpecCompatAdapter());
        delOldKey();
    }

    /**
     * Source retention means the annotation only guides tools; any string is accepted at runtime.
     * The values are suffixes joined to the account to form aliases.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        String PATTERNLOCK = "_pLock";
        String SIMPLELOCK = "_sLock";
    }

    /**
     * Serialized to JSON by updateLoinInfo. SerializedName fixes the stored keys, so renaming the
     * Java fields does not break files already written.
     */
    public static class Info {
        @SerializedName("cellPhone")
        public String cellPhone;
        @SerializedName("acc")
        public String acc;
        @SerializedName("pwd")
        public String pwd;

        public Info(String account, String password) {
            this.acc = account;
            this.pwd = password;
        }
    }

    /**
     * 刪除舊有keyStore資料
     */
    private void delOldKey() {
        try {
            // Runs only when the legacy key store file exists and "save last account" is enabled,
            // and then cleans just that one saved account. Exceptions are logged, so construction
            // never fails at this step.
            if (KeyStoreHelper.get(context).exists()
                    && MxSharedPreferences.getSpBoolean(context, Key.LoginSaveLastAccount.toString(), false)) {
                String account = MxSharedPreferences.getSpString(context, Key.LoginAccount.toString());
                cleanPrefs(account);
            }
        } catch (Exception e) {
            LOGGER.warn("delOldKey error.", e);
        }
    }

    /**
     * 刪除舊有Pref資料
     */
    private void cleanPrefs(String account) {
        // Preferences are scoped to the account, so only that account's flags are touched.
        MxSharedPreferences.Wrapper mxSharedPrefs = MxSharedPreferences.wrapper(AppApplication.applicationContext, account);

        boolean hasOldPatternLock = haveLockProfileByAccOld(account, Type.PATTERNLOCK);
        LOGGER.debug("haveLockProfileByAccOld resP:" + hasOldPatternLock);
        if (hasOldPatternLock) {
            // The flag is removed only when it is set, but the legacy key entry is deleted
            // whenever its alias exists.
            if (mxSharedPrefs.sharedPreferences.getBoolean(Key.QuickLogin_PatternLock.toString(), false)) {
                mxSharedPrefs.editor.remove(Key.QuickLogin_PatternLock.toString()).apply();
            }
            deleteLockProfileByAccOld(account, Type.PATTERNLOCK);
        }
        boolean hasOldSimpleLock = haveLockProfileByAccOld(account, Type.SIMPLELOCK);
        boolean simpleLockPrefOn = mxSharedPrefs.sharedPreferences.getBoolean(Key.QuickLogin_SimpleLock.toString(), false);
        LOGGER.debug("haveLockProfileByAccOld resS:" + hasOldSimpleLock);
        if (hasOldSimpleLock) {
            if (simpleLockPrefOn) {
                mxSharedPrefs.editor.remove(Key.QuickLogin_SimpleLock.toString()).apply();
            }
            deleteLockProfileByAccOld(account, Type.SIMPLELOCK);
        }
    }

    /**
     * Plain concatenation with no separator, e.g. "abc" and "_pLock" give "abc_pLock".
     */
    private static String alias(String acc, String func) {
        return acc + func;
    }

    public boolean haveLockProfileByAcc(String acc, @Type String func) {
        // Checks only the pattern-lock file; the login-info file is checked separately by
        // haveLoginInfo.
        return getPatternLockByAcc(context, acc, func).exists();
    }

    /**
     * 刪除quick Login資料密碼。
     */
    public void deleteLockProfileByAcc(String acc, @Type String func) {
        try {
            // A false return from delete is ignored; only a thrown exception logs and queues a
            // background I/O diagnostic report.
            getPatternLockByAcc(context, acc, func).delete();
        } catch (Exception e) {
            LOGGER.warn("Delete error.", e);
            JobManager.INSTANCE.getService().submit(() ->
                    LOGGER.error("ioTest:{}", Report.INSTANCE.ioTest("saveKeyStore")));
        }
    }

    /**
     * 判斷此帳號是否之前有存過資料
     */
    public boolean haveLockProfileByAccOld(String acc, @Type String func) {
        // Legacy alias format: SHA1(acc + func) + "_gesture" + "_s", checked in the symmetric
        // store.
        String sha1 = KeyStoreHelper.toSha1(alias(acc, func)) + LOCK_PATTERN_FILE + KEYTYPE_SYM;
        return symKeyStoreHelper.containsAlias(sha1);
    }

    /**
     * 刪除infoMd5 lockProfile舊加密key存放資料
     */
    public void deleteLockProfileByAccOld(String acc, @Type String func) {
        String sha1 = KeyStoreHelper.toSha1(alias(acc, func)) + LOCK_PATTERN_FILE + KEYTYPE_SYM;

        try {
            // saveKeyStore persists the removal; deleteKeyEntry alone would not write the store
            // out.
            symKeyStoreHelper.deleteKeyEntry(sha1).saveKeyStore();
        } catch (Exception e) {
            LOGGER.warn("Delete error.", e);
            JobManager.INSTANCE.getService().submit(() ->
                    LOGGER.error("ioTest:{}", Report.INSTANCE.ioTest("saveKeyStore")));
        }
    }

    /**
     * 確認登入資料是否存在
     */
    public boolean haveLoginInfo(Context context, String acc, @Type String func) {
        // File.length() is 0 for a missing file, so a missing file and an empty file both give
        // false.
        return getLoginInfoFilenameByAcc(context, acc, func).length() > 0;
    }

    /**
     * 刪除舊有登入資料檔案
     */
    public void deleteLoginInfo(Context context, String acc, @Type String func) {
        File file = getLoginInfoFilenameByAcc(context, acc, func);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 存放登入資訊
     * 檔案開頭 32 byte 為加密後內容的MD5，其後接加密後的內容
     */
    public synchronized void updateLoinInfo(Context context, @Type String func, String acc, String pwd, String myCellPhone) {
        // Same alias as in saveLockProfile, getDecryptLoginInfo and isLockPatternCorrect, so all
        // four use one key.
        String sha1 = KeyStoreHelper.toSha1(alias(acc, func)) + LOCK_PATTERN_FILE + KEYTYPE_ASYM;
        Info pwdInfo = new Info(acc, pwd);
        LOGGER.debug("acc:{} cellPhone:{} type:{}", acc, myCellPhone, func);

        try {
            // A null or empty phone deletes the mapping path built from that same value, e.g. the
            // hash of "null_phone" + func when the phone is null.
            if (myCellPhone != null && !myCellPhone.isEmpty()) {
                pwdInfo.cellPhone = myCellPhone;
                savePhoneMappingFile(myCellPhone, acc, func);
            } else {
                deletePhoneMappingFile(context, myCellPhone, func);
            }

            String json = KGsonUtil.toJsonByGson(pwdInfo, KGsonUtil.defaultGson);
            //Encrypt data
            String encryptedAndMDJson = asymKeyStoreHelper.encryptString(sha1, json);
            // A null result leaves any existing login-info file unchanged.
            if (encryptedAndMDJson != null) {
                File file = getLoginInfoFilenameByAcc(context, acc, func);
                // Stored layout: the 32-character hex MD5 of the ciphertext, followed directly by
                // the ciphertext. Readers skip exactly 32 bytes, so the digest must stay 32
                // single-byte characters.
                //Encode as MD5, then add it to the beginning of the byte array
                String mdToJson = KeyStoreHelper.toMD5(encryptedAndMDJson);
                mdToJson = mdToJson + encryptedAndMDJson;
                FileUtil.writeToFile(mdToJson, file);
            }
        } catch (IOException e) {
            // Only IOException is caught here; any other exception reaches the caller.
            LOGGER.error("Save profile error!");
        }
    }

    /**
     * 取得登入資料
     */
    public synchronized String getDecryptLoginInfo(Context context, String acc, @Type String func) throws KeyNotFoundException {
        RandomAccessFile dis = null;
        String decryptStr = "";

        try {
            File file = getLoginInfoFilenameByAcc(context, acc, func);
            // Returns "" rather than throwing when there is nothing stored.
            if (!file.exists() || 0 == file.length()) {
                return decryptStr;
            }

            dis = new RandomAccessFile(getLoginInfoFilenameByAcc(context, acc, func), "r");

            int length = (int) dis.length();
            // skip the leading MD5
            final int encryptedPasswordStartPosition = 32;
            // Example: a 300-byte file gives a 268-byte ciphertext buffer. A file shorter than 32
            // bytes gives a negative size, and the generic catch below turns that into "".
            byte[] content = new byte[length - encryptedPasswordStartPosition];
            dis.seek(encryptedPasswordStartPosition);
            dis.readFully(content, 0, length - encryptedPasswordStartPosition);
            String sha1 = KeyStoreHelper.toSha1(alias(acc, func)) + LOCK_PATTERN_FILE + KEYTYPE_ASYM;
            // The MD5 prefix is skipped and not verified. The text is decoded as UTF-8 and trimmed
            // after decryption.
            decryptStr = asymKeyStoreHelper.decryptString(sha1, new String(content, Charset.forName("UTF-8"))).trim();
        } catch (KeyNotFoundException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.debug("Read profile error.");
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ignore) {
                }
            }
        }

        return decryptStr;
    }

    /**
     * 取得解碼後登入資料
     */
    public synchronized Info getDecryptInfo(Context context, String acc, @Type String func) throws KeyNotFoundException {
        String decryptStr = getDecryptLoginInfo(context, acc, func);
        // When no data was read, Gson returns null for the empty string, so callers must handle a
        // null Info.
        return KGsonUtil.defaultGson.fromJson(decryptStr, Info.class);
    }

    /**
     * 取得登入資料檔案開頭的MD5
     */
    private synchronized String getLoginInfoMd5(Context context, String acc, @Type String func) {
        RandomAccessFile dis = null;
        String keyForSign = "";

        try {
            // A missing file throws here, and the method then returns "".
            dis = new RandomAccessFile(getLoginInfoFilenameByAcc(context, acc, func), "r");
            final int signatureKeyLength = 32;
            byte[] b = new byte[signatureKeyLength];
            int bytesRead = dis.read(b, 0, signatureKeyLength);
            // Only a read of zero or fewer bytes gives "". A short read still converts the whole
            // 32-byte buffer.
            if (bytesRead <= 0) {
                return keyForSign;
            }
            keyForSign = new String(b, Charset.forName("UTF-8"));
        } catch (Exception e) {
            LOGGER.warn("Read profile error.", e);
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ignore) {
                }
            }
        }
        return keyForSign;
    }

    /**
     * 取得登入資料加密檔內容
     */
    private synchronized String getRawLoginInfo(Context context, String cipherKey, String acc, @Type String func) {
        String fileContent = "";
        FileInputStream fis = null;

        try {
            // Returns the whole file, MD5 prefix included, or "" on an I/O error.
            fis = new FileInputStream(getLoginInfoFilenameByAcc(context, acc, func));
            fileContent = StreamUtil.getStringFromStream(fis);
        } catch (IOException ex) {
            LOGGER.warn("Read profile error.");
        } finally {
            StreamUtil.closeStream(fis);
        }

        return fileContent;
    }

    /**
     * Save Android keystore
     * 儲存圖形密碼
     */
    public synchronized void saveLockProfile(@Type String func, String acc, String pwd, String myCellPhone) throws Exception {
        try {
            LOGGER.debug("acc:{} cellPhone:{} type:{}", acc, myCellPhone, func);
            // The phone mapping is written before the key is created, so a later failure can leave
            // a mapping without a pattern file.
            savePhoneMappingFile(myCellPhone, acc, func);

            String sha1 = KeyStoreHelper.toSha1(alias(acc, func)) + LOCK_PATTERN_FILE + KEYTYPE_ASYM;
            asymKeyStoreHelper.createNewKey(sha1);
            String encryptedText = asymKeyStoreHelper.encryptString(sha1, pwd);
            if (encryptedText != null) {
                // The pattern file stores ciphertext only, with no MD5 prefix, unlike the
                // login-info file.
                FileUtil.writeToFile(encryptedText, getPatternLockByAcc(context, acc, func));
            }
        } catch (Exception e) {
            LOGGER.error("Save LockProfile error!");
            JobManager.INSTANCE.getService().submit(() ->
                    LOGGER.error("ioTest:{}", Report.INSTANCE.ioTest("saveKeyStore")));
            // Rethrown after logging and queueing the diagnostic report, so callers see the
            // failure.
            throw e;
        }
    }

    /**
     * 儲存電話號碼的帳號檔案
     */
    private void savePhoneMappingFile(String cellPhone, String acc, @Type String func) throws IOException {
        try {
            LOGGER.debug("acc:{} cellPhone:{} type:{}", acc, cellPhone, func);
            // The mapping file's content is the account name, stored at a path derived from the
            // phone.
            FileUtil.writeToFile(acc, getPhoneMappingFilePath(context, cellPhone, func));
        } catch (IOException e) {
            LOGGER.error("Save mapping file error!");
            throw e;
        }
    }

    /**
     * 刪除快速登入資料對應電話的檔案
     */
    public void deletePhoneMappingFile(Context context, String cellPhone, @Type String func) {
        File file = getPhoneMappingFilePath(context, cellPhone, func);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 更新電話號碼的帳號檔案內容
     */
    public void updatePhoneMappingContent(String acc, String cellPhone, @Type String func) {
        LOGGER.debug("updatePhoneMappingContent acc: {}, phone: {}, type: {}", acc, cellPhone, func);
        try {
            savePhoneMappingFile(cellPhone, acc, func);
        } catch (IOException e) {
            // The failure is only logged; callers get no signal.
            LOGGER.error("Update phone mapping file error!");
        }
    }

    /**
     * 取得電話號碼的帳號
     */
    public String getPhoneMappingContent(String acc, @Type String func) {
        String fileContent = "";
        FileInputStream fis = null;

        try {
            // The argument named acc is used as the phone number when building the path. A missing
            // file raises FileNotFoundException, and "" is returned.
            fis = new FileInputStream(getPhoneMappingFilePath(context, acc, func));
            fileContent = StreamUtil.getStringFromStream(fis);
        } catch (IOException e) {
            LOGGER.warn("Read mapping file error.");
        } finally {
            StreamUtil.closeStream(fis);
        }

        return fileContent;
    }

    /**
     * 確認此電話是否有對應登入資料的帳號
     */
    public boolean havePhoneMappingFile(String acc, @Type String func) {
        File file = getPhoneMappingFilePath(context, acc, func);
        // True only when the file exists and reads back non-empty. A read error also yields false.
        if (!file.exists()) {
            return false;
        }

        String content = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            content = StreamUtil.getStringFromStream(fis);
        } catch (IOException e) {
            LOGGER.warn("Read mapping file error.");
        } finally {
            StreamUtil.closeStream(fis);
        }

        return !content.isEmpty();
    }

    /**
     * 取得電話號碼對應快速登入的檔案
     * path: filesDir/users/SHA1(cellPhone + "_phone" + type)
     */
    private static File getPhoneMappingFilePath(Context context, String cellPhone, @Type String func) {
        // Example: phone "123" with "_pLock" hashes "123_phone_pLock". The file sits directly
        // under users, not in an account subdirectory.
        String fileName = KeyStoreHelper.toSha1(alias(cellPhone + KEYTYPE_PHONE, func));
        return new File(getLockPatternFileParentPath(context), fileName);
    }

    public boolean isLockPatternCorrect(String acc, @Type String func, String pwd) {
        FileInputStream fis = null;
        try {
            File file = getPatternLockByAcc(context, acc, func);
            if (!file.exists()) {
                return false;
            }
            fis = new FileInputStream(file);
            String encyptRawData = StreamUtil.getStringFromStream(fis);
            if (encyptRawData.isEmpty()) {
                return false;
            }
            String sha1 = KeyStoreHelper.toSha1(alias(acc, func)) + LOCK_PATTERN_FILE + KEYTYPE_ASYM;
            // Compares the decrypted stored password with the input. A null pwd or any decrypt
            // failure is caught and gives false.
            return pwd.equals(asymKeyStoreHelper.decryptString(sha1, encyptRawData));
        } catch (Throwable e) {
            LOGGER.warn("error", e);
            return false;
        } finally {
            StreamUtil.closeStream(fis);
        }
    }

    /**
     * path: filesDir/users/SHA1(acc + type)/MD5(SHA1(acc + type) + "_gesture_ky")
     */
    private static File getPatternLockByAcc(Context context, String acc, @Type String func) {
        String dirName = KeyStoreHelper.toSha1(alias(acc, func));
        // Pattern file name: MD5(dirName + "_gesture_ky"). It shares its directory with the
        // login-info file but has a different name, so each can be deleted alone.
        String fileName = KeyStoreHelper.toMD5(dirName + LOCK_PATTERN_FILE + LOCK_PATTERN);
        return new File(getLockPatternFileParentPath(context), dirName + "/" + fileName);
    }

    /**
     * 取得帳號資料對應登入資訊的檔案
     * path: filesDir/users/SHA1(acc + type)/MD5(SHA1(acc + type) + "_gesture")
     */
    private static File getLoginInfoFilenameByAcc(Context context, String acc, @Type String func) {
        String dirName = KeyStoreHelper.toSha1(alias(acc, func));
        // Login-info file name: MD5(dirName + "_gesture"), in the same per-account directory as
        // the pattern file.
        String fileName = KeyStoreHelper.toMD5(dirName + LOCK_PATTERN_FILE);
        return new File(getLockPatternFileParentPath(context), dirName + "/" + fileName);
    }

    private static File getLockPatternFileParentPath(Context context) {
        // Shared root for phone mappings and per-account directories.
        return new File(context.getFilesDir(), "users");
    }

    /**
     * Deletes only the login-info file and leaves key entries alone. Returns false when the file
     * is missing or cannot be deleted.
     */
    public static boolean deleteLoginInfoFileByAcc(Context context, String acc, @Type String func) {
        try {
            return getLoginInfoFilenameByAcc(context, acc, func).delete();
        } catch (Exception e) {
            LOGGER.debug("Delete profile error.");
        }

        return false;
    }

    public static boolean isDigits(String target) {
        try {
            // True only for one or more ASCII digits across the whole string. An empty string
            // gives false, and a null input throws, which is caught and gives false.
            return target.matches("\\d+");
        } catch (Throwable e) {
            return false;
        }
    }
}
