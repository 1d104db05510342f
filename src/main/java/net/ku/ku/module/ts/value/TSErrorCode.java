/*
 * Pairs each TS error with its numeric text code and maps a code back through getEnum.
 */
package net.ku.ku.module.ts.value;

public enum TSErrorCode {
    SEC101("101"),
    SEC102("102"),
    SEC103("103"),
    SEC104("104"),
    SEC105("105"),
    SEC106("106"),
    SEC108("108"),
    SEC109("109"),
    SEC111("111"),
    SEC112("112"),
    SEC113("113"),
    SEC114("114"),
    SEC115("115"),
    SEC116("116"),
    UnKNOW(""),
    ;

    private String code;

    TSErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Null and any code not listed give UnKNOW, so this method never returns null. For example,
     * "107" is not listed and gives UnKNOW.
     */
    public static TSErrorCode getEnum(String code) {
        if (code == null) return UnKNOW;

        for (TSErrorCode errorCode : TSErrorCode.values()) {
            if (errorCode.getCode().equals(code)) return errorCode;
        }
        return UnKNOW;
    }

}
