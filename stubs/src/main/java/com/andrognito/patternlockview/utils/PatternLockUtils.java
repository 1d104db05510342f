/*
 * Stand-in for com.andrognito.patternlockview (not served by any registry): pattern helpers.
 */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

public class PatternLockUtils {

    /** Lower-case hex SHA-1 of the dot ids joined by "-", e.g. "0-4-8". */
    public static String patternToSha1(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            if (sb.length() > 0) sb.append('-');
            sb.append(dot.getId());
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha1.digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (Exception e) {
            return null;
        }
    }
}
