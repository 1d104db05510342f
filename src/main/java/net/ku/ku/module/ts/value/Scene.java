/*
 * Pairs each match scene with its numeric text code, which toString returns; these codes also
 * appear in BellingScene.
 */
package net.ku.ku.module.ts.value;

/**
 * 場景
 */

public enum Scene {
    Full("0"),
    FirstHalf("1"),
    SecondHalf("2"),
    Multi("8"),
    Scene_1("11"),
    Scene_2("12"),
    Scene_3("13"),
    Scene_4("14"),
    ;

    String Text;
    Scene(String text) {
        this.Text = text;
    }

    public String toString() {
        return Text;
    }
}
