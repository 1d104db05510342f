/*
 * Pairs each odds level with the same numeric codes as BellingPjbj, but it has no fallback
 * constant and no lookup from code to constant.
 */
package net.ku.ku.module.ts.value;

/**
 * 賠率級別 (半/全場,波膽,全場大小)
 */
public enum Pjbj {
    Pjbj10("10"),
    Pjbj20("20"),
    Pjbj30("30"),
    Pjbj40("40"),
    Pjbj50("50"),
    Pjbj60("60"),
    Pjbj70("70"),
    Pjbj101("101"),
    Pjbj102("102"),
    Pjbj103("103"),
    Pjbj104("104"),
    Pjbj105("105"),
    Pjbj106("106"),
    Pjbj107("107"),
    Pjbj108("108"),

    ;

    String Text;
    Pjbj(String text) {
        this.Text = text;
    }

    public String toString() {
        return Text;
    }
}
