/*
 * Pairs each supported language with its lowercase locale tag and maps a tag back to its constant.
 */
package net.ku.ku.module.ts.value;

public enum TSLanguageCode {
    TW("zh-hant"),
    EN("en-us"),
    VI("vi-vn"),
    CN("zh-cn");

    /**
     * No getter exposes this field, so only getEnum reads it.
     */
    private String text;

    TSLanguageCode(String text) {
        this.text = text;
    }

    /**
     * The match is case-sensitive, so "zh-hant" gives TW but "ZH-HANT" gives null. Null input also
     * gives null.
     */
    public static TSLanguageCode getEnum(String value) {
        if (value == null) return null;

        for (TSLanguageCode key : TSLanguageCode.values()) {
            if (key.text.equals(value)) return key;
        }
        return null;
    }

}
