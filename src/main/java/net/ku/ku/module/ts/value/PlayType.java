/*
 * Names each play type with a code that matches the constant name, and maps a code back through
 * getEnum.
 */
package net.ku.ku.module.ts.value;

public enum PlayType {
    DY("DY"),
    RF("RF"),
    DX("DX"),
    DS("DS"),
    RFDX("RFDX"),
    DYDS("DYDS"),
    SY("SY"),
    BD("BD"),
    BD_0("BD_0"),
    BD_1("BD_1"),
    SC0("SC0"),
    SC1("SC1"),
    SC2("SC2"),
    SC11("SC11"),
    SC12("SC12"),
    SC13("SC13"),
    SC14("SC14"),
    BQC("BQC"),
    RQS("RQS"),
    Q1("Q1"),
    Q2("Q2"),
    Q3("Q3"),
    QQQ("QQQ"),

    ;

    String Text;
    PlayType(String text) {
        this.Text = text;
    }

    public String toString() {
        return Text;
    }

    /**
     * Compares codes with equals, so the match is exact and case-sensitive. "BD_0" gives BD_0,
     * while "bd" gives null. Null input also gives null.
     */
    public static PlayType getEnum(String code) {
        if (code == null) return null;

        for (PlayType o : PlayType.values()) {
            if (o.Text.equals(code)) return o;
        }
        return null;
    }

}
