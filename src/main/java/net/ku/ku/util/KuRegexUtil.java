package net.ku.ku.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Format checks of user input and server values. The check* methods that guard an InputFilter
 * (checkNickname, checkAddress, checkAccountNameInput, checkComplainContent) are true when the
 * text holds a character that is not allowed; the others are true when the whole text is valid,
 * except checkSecret (too easy) and checkSecIllegal (illegal characters).
 */
public class KuRegexUtil {

    private static final Pattern IPV4 =
            Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6 = Pattern.compile("^[0-9a-fA-F]{0,4}(:[0-9a-fA-F]{0,4}){2,7}$");
    /** Update packages: a patch zip or a full apk. */
    private static final Pattern PATCH_OR_APK = Pattern.compile("^[\\w.\\-]+\\.(zip|apk)$");
    /** Mobile numbers: 0 8 and 8 to 11 more digits (10 to 13 digits in all). */
    private static final Pattern PHONE = Pattern.compile("^08\\d{8,11}$");
    /** A number to dial: digits with an optional leading + and separators. */
    private static final Pattern CELL_PHONE = Pattern.compile("^\\+?\\d[\\d\\- ]{4,19}$");
    private static final Pattern ATM_CARD_VI = Pattern.compile("^(\\d{16}|\\d{19})$");
    private static final Pattern TWO_DECIMAL_PLACES = Pattern.compile("^\\d+\\.\\d{2}$");
    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");
    /** Passwords take letters and digits only. */
    private static final Pattern SEC_ILLEGAL = Pattern.compile("[^A-Za-z0-9]");
    private static final Pattern SAME_CHARACTER = Pattern.compile("^(.)\\1+$");
    private static final String[] SEQUENCES = {"0123456789", "abcdefghijklmnopqrstuvwxyz"};
    private static final Pattern NICKNAME_ILLEGAL = Pattern.compile("[^\\p{L}\\p{N}_ ]");
    private static final Pattern ADDRESS_ILLEGAL = Pattern.compile("[^\\p{L}\\p{N}\\s,.#/()\\-]");
    /** Real names: words of letters, joined by one space, dot or apostrophe. */
    private static final Pattern ACCOUNT_NAME = Pattern.compile("^\\p{L}+([ .']\\p{L}+)*\\.?$");
    private static final Pattern ACCOUNT_NAME_ILLEGAL = Pattern.compile("[^\\p{L} .']");
    /** Emoji and other pictographs (supplementary planes, dingbats, misc symbols). */
    private static final Pattern COMPLAIN_ILLEGAL = Pattern.compile("[\\x{10000}-\\x{10FFFF}\\u2600-\\u27BF]");
    /** Alipay accounts: a mobile number or an email address. */
    private static final Pattern ALIPAY_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern URL = Pattern.compile("^(https?:)?//[^\\s/]+\\S*$");
    private static final Pattern IMAGE_URL = Pattern.compile("(?i)\\.(png|jpe?g|gif|webp|bmp)$");

    private KuRegexUtil() {
    }

    public static boolean checkIPAddress(String ip) {
        return ip != null && (IPV4.matcher(ip).matches() || (ip.contains(":") && IPV6.matcher(ip).matches()));
    }

    public static boolean checkPatchOrApkName(String fileName) {
        return fileName != null && PATCH_OR_APK.matcher(fileName).matches();
    }

    public static boolean checkPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean validCellPhone(String phone) {
        return phone != null && CELL_PHONE.matcher(phone).matches();
    }

    public static boolean checkDepositATMCardNoForVI(String cardNo) {
        return cardNo != null && ATM_CARD_VI.matcher(cardNo).matches();
    }

    public static boolean checkTwoDecimalPlaces(String money) {
        return money != null && TWO_DECIMAL_PLACES.matcher(money).matches();
    }

    /** How often regex occurs in str, e.g. appearNumber("1.2.3", "\\.") is 2. */
    public static int appearNumber(String str, String regex) {
        if (str == null) return 0;
        Matcher matcher = Pattern.compile(regex).matcher(str);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * The URL with its whitespace and escaped slashes removed, or "" when it is not an http(s) URL
     * (or, for an icon, not an image).
     */
    public static String checkUrlReplaceSpString(String url, boolean isIcon) {
        if (url == null) return "";
        String cleaned = url.replace("\\/", "/").replaceAll("\\s", "");
        if (!URL.matcher(cleaned).matches()) return "";
        if (isIcon && !IMAGE_URL.matcher(cleaned).find()) return "";
        return cleaned;
    }

    /** Too easy: one repeated character, or a run of consecutive digits or letters. */
    public static boolean checkSecret(String secret) {
        if (secret == null || secret.isEmpty()) return false;
        if (SAME_CHARACTER.matcher(secret).matches()) return true;
        String lower = secret.toLowerCase();
        for (String sequence : SEQUENCES) {
            if (sequence.contains(lower) || new StringBuilder(sequence).reverse().toString().contains(lower)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkSecIllegal(String secret) {
        return secret != null && SEC_ILLEGAL.matcher(secret).find();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean checkNickname(String input) {
        return input != null && NICKNAME_ILLEGAL.matcher(input).find();
    }

    public static boolean checkAddress(String input) {
        return input != null && ADDRESS_ILLEGAL.matcher(input).find();
    }

    public static boolean checkAccountName(String name) {
        return name != null && ACCOUNT_NAME.matcher(name).matches();
    }

    public static boolean checkAccountNameInput(String input) {
        return input != null && ACCOUNT_NAME_ILLEGAL.matcher(input).find();
    }

    /** The name with disallowed characters dropped and spaces trimmed and collapsed. */
    public static String toRegexRealNameInput(String input) {
        if (input == null) return "";
        return ACCOUNT_NAME_ILLEGAL.matcher(input).replaceAll("").trim().replaceAll(" {2,}", " ");
    }

    public static boolean checkComplainContent(String input) {
        return input != null && COMPLAIN_ILLEGAL.matcher(input).find();
    }

    public static boolean checkAlipayAccountName(String account) {
        return account != null && (ALIPAY_PHONE.matcher(account).matches() || checkEmail(account));
    }

    /**
     * Whether s matches a rule the server sends; no rule (null or empty) lets everything pass, and
     * a rule that does not compile lets nothing pass.
     */
    public static boolean getMatches(String regex, String s) {
        if (regex == null || regex.isEmpty()) return true;
        if (s == null) return false;
        try {
            return Pattern.compile(regex).matcher(s).matches();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }
}
