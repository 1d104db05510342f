/*
 * Pairs each scene with its numeric text code and maps a code back through getEnum. The codes of
 * Scene are a subset of these.
 */
package net.ku.ku.module.ts.value;

/**
 * 盤局
 */
public enum BellingScene {
    SCENE_0("0"),
    SCENE_1("1"),
    SCENE_2("2"),
    SCENE_8("8"),
    SCENE_11("11"),
    SCENE_12("12"),
    SCENE_13("13"),
    SCENE_14("14"),
    SCENE_15("15"),
    SCENE_21("21"),
    SCENE_22("22"),
    SCENE_23("23"),
    SCENE_24("24"),
    SCENE_25("25"),

    ;

    String Text;
    BellingScene(String text) {
        this.Text = text;
    }

    public String toString() {
        return Text;
    }

    /**
     * Matches the code exactly, so "11" gives SCENE_11. Null and any code not listed both give
     * null.
     */
    public static BellingScene getEnum(String code) {
        if (code == null) return null;

        for (BellingScene o : BellingScene.values()) {
            if (o.Text.equals(code)) return o;
        }
        return null;
    }
}
