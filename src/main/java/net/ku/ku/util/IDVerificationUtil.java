package net.ku.ku.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Format check of a resident identity card number: 18 characters, a 6-digit region code, a birth
 * date (yyyyMMdd) that exists and is not in the future, a 3-digit sequence and a check character
 * (0-9 or X) computed from the first 17 digits.
 */
public class IDVerificationUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private IDVerificationUtil() {
    }

    public static boolean checkIdentity(String id) {
        if (id == null || !id.matches("^[1-9]\\d{16}[0-9Xx]$")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Date birthday = format.parse(id.substring(6, 14));
            if (birthday == null || birthday.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == CHECK_CODES[sum % 11];
    }
}
