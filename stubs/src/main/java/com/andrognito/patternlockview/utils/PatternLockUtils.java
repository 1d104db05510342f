// Stand-in for the pattern-lock widget library's helpers (see PatternLockView).
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.security.MessageDigest;
import java.util.List;

public class PatternLockUtils {
    private PatternLockUtils() {
    }

    /** SHA-1 (lower-case hex) of the dot ids in drawing order, one byte each. */
    public static String patternToSha1(PatternLockView view, List<PatternLockView.Dot> pattern) {
        try {
            byte[] ids = new byte[pattern.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = (byte) pattern.get(i).getId();
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(ids)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
