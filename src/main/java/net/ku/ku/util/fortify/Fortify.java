package net.ku.ku.util.fortify;

import java.text.Normalizer;

public class Fortify {

    public static String validMsg(String msg) {
        // 標準化 Unicode 字符以防止編碼注入並修復 需要移除的 carriage return
        msg = Normalizer.normalize(msg, Normalizer.Form.NFKC);
        // NFKC runs first so that compatibility forms of these characters are folded before
        // removal; the literal "%0d" and "%0a" are matched in lower case only.
        msg = msg.replaceAll("(\r|\n|%0d|%0a)", "");

        return msg;
    }

    public static String validJson(String json) {
        // 標準化 Unicode 字符以防止編碼注入並修復 需要移除的 carriage return
        json = Normalizer.normalize(json, Normalizer.Form.NFKC);
        // Unlike validMsg, tabs are removed here, while percent-encoded line breaks are kept.
        json = json.replaceAll("(\r|\n|\t)", "");

        return json;
    }
}
