/*
 * Gives each single-bet play type a text code and an int value. getEnum maps a code back to its
 * constant.
 */
package net.ku.ku.module.ts.value;

/**
 * (足球)單日投注單之獨立投注會用到的投注單
 */
public enum PlayTypeSingle {
    RF("RF", 1),
    DX("DX", 2),
    DY("DY", 3),
    DS("DS", 4),
    SY("SY", 5),
    Q1("Q1", 6),
    Q2("Q2", 7),
    Q3("Q3", 8),
    ;

    String Text;
    /**
     * Each value currently equals ordinal() + 1. Because it is stored explicitly, reordering the
     * constants does not change it.
     */
    int value;

    PlayTypeSingle(String text, int value) {
        this.Text = text;
        this.value = value;
    }

    public String toString() {
        return Text;
    }

    public int getValue() {
        return value;
    }

    /**
     * Exact match on the code, so "Q2" gives Q2. Null and any code not listed both give null.
     */
    public static PlayTypeSingle getEnum(String code) {
        if (code == null) return null;

        for (PlayTypeSingle o : PlayTypeSingle.values()) {
            if (o.Text.equals(code)) return o;
        }
        return null;
    }
}
