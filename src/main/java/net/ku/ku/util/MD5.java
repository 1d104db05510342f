package net.ku.ku.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import net.ku.ku.module.common.crypto.KeyStoreHelper;
import net.ku.ku.value.Constant;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5 {

    private MD5() {
    }

    /**
     * Whether the file's digest equals the expected hex digest (case ignored). A missing file or
     * an empty expectation never matches.
     */
    public static boolean checkMD5(String md5, File file) {
        if (md5 == null || md5.isEmpty() || file == null) {
            return false;
        }
        String calculated = calculateMD5(file);
        return calculated != null && calculated.equalsIgnoreCase(md5);
    }

    public static String calculateMD5(File file) {
        try (InputStream is = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            Constant.LOGGER.error("calculateMD5 error.", e);
            return null;
        }
    }

    public static String calculateMD5OrNull(String content) {
        return KeyStoreHelper.toMD5(content);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
