/*
 * Pairs each odds level with its numeric text code and maps a code back to its constant through
 * getEnum.
 */
package net.ku.ku.module.ts.value;

/**
 * 賠率級別 (半/全場,波膽,全場大小)
 */
public enum BellingPjbj {
    PJBJ_10("10"),
    PJBJ_20("20"),
    PJBJ_30("30"),
    PJBJ_40("40"),
    PJBJ_50("50"),
    PJBJ_60("60"),
    PJBJ_70("70"),
    PJBJ_101("101"),
    PJBJ_102("102"),
    PJBJ_103("103"),
    PJBJ_104("104"),
    PJBJ_105("105"),
    PJBJ_106("106"),
    PJBJ_107("107"),
    PJBJ_108("108"),

    /**
     * Non is the constant getEnum falls back to.
     */
    Non("");


    String Text;
    BellingPjbj(String text) {
        this.Text = text;
    }

    /**
     * Matches the code exactly, so "20" gives PJBJ_20. Null gives null, and any code not listed
     * gives Non.
     */
    public static BellingPjbj getEnum(String value) {
        if (value == null) return null;

        for (BellingPjbj key : BellingPjbj.values()) {
            if (key.Text.equals(value)) return key;
        }
        return Non;
    }
}
