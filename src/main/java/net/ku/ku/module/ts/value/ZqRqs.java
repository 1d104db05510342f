/*
 * Pairs each goal-count range with its text code, which toString returns.
 */
package net.ku.ku.module.ts.value;

/**
 * 進球數
 */

public enum ZqRqs {
    rqs_0to1("rqs_01"),
    rqs_2to3("rqs_23"),
    rqs_4to6("rqs_46"),
    rqs_7("rqs_7"),


    /**
     * The code "Rqslocked" does not follow the "rqs_" pattern used by the other codes.
     */
    rqs_locked("Rqslocked"),
    ;

    String Text;

    ZqRqs(String text) {
        this.Text = text;
    }

    public String toString() {
        return Text;
    }
}
