/*
 * Pairs each way of placing a bet with its numeric text code, which toString returns.
 */
package net.ku.ku.module.ts.value;

/**
 * 下註方式(投注單)
 */

public enum GameType {
    Single("1"),
    RollBall("2"),
    Pass("3"),
    Mix("4"),
    ;

    String Text;

    GameType(String text) {
        this.Text = text;
    }

    public String toString() {
        return Text;
    }
}
