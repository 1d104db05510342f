/*
 * Lists six match codes. All of them share the same numeric prefix and differ only in a final
 * letter from A to F; toString returns the code.
 */
package net.ku.ku.module.ts.value;

/**
 * 小型世界盃
 */

public enum MatchId {
    MATCH_ID_A("10144707A"),
    MATCH_ID_B("10144707B"),
    MATCH_ID_C("10144707C"),
    MATCH_ID_D("10144707D"),
    MATCH_ID_E("10144707E"),
    MATCH_ID_F("10144707F"),
    ;

    String Text;
    MatchId(String text) {
        this.Text = text;
    }

    public String toString() {
        return Text;
    }
}
