/*
 * Pairs each betting play with its text code and maps a code back to its constant through getEnum.
 * Every code in the second group is the matching code in the first group with "zd" inserted after
 * "l_", for example RF "l_rf" and ZDRF "l_zdrf".
 */
package net.ku.ku.module.ts.value;

/**
 * 投注玩法
 */
public enum BellingPlayType {
    RF("l_rf"),
    DX("l_dx"),
    DS("l_ds"),
    DY("l_dy"),
    YE("l_ye"),
    QSF("l_qsf"),
    QWF("l_qwf"),
    BD("l_bd"),
    RQS("l_rqs"),
    BQC("l_bqc"),
    DJZGDF("l_djzgdf"),

    ZDRF("l_zdrf"),
    ZDDX("l_zddx"),
    ZDDS("l_zdds"),
    ZDDY("l_zddy"),
    ZDYE("l_zdye"),
    ZDQSF("l_zdqsf"),
    ZDQWF("l_zdqwf"),
    ZDBD("l_zdbd"),
    ZDRQS("l_zdrqs"),
    ZDBQC("l_zdbqc"),
    ZDDJZGDF("l_zddjzgdf"),

    // 紀錄用(沒有此字串入參)
    UnKnow("unKnow"),



    ;

    String Text;
    BellingPlayType(String text) {
        this.Text = text;
    }

    public String toString() {
        return Text;
    }

    /**
     * Null and any code not listed both give UnKnow, so this method never returns null.
     */
    public static BellingPlayType getEnum(String code) {
        if (code == null) return UnKnow;

        for (BellingPlayType o : BellingPlayType.values()) {
            if (o.Text.equals(code)) return o;
        }
        return UnKnow;
    }

}
