/*
 * Maps each sport to the text code it is exchanged as, and turns a code back into its constant
 * through getEnum. toString returns that code, so writing a constant into a string yields its code
 * rather than its name.
 */
package net.ku.ku.module.ts.value;

/**
 * 球種
 */

public enum BallTyp {
    Soccer("b_zq"),
    FiveBigLeague("b_wdls"),
    ChampionsLeague("b_gjls"),
    WorldCup("b_sjb"),
    Basketball("b_lq"),
    WorldCupBasketBall("b_lqsjb"),
    Football("b_mz"),
    Baseball("b_bangq"),
    IceHockey("b_bq"),
    Tennis("b_wq"),
    Olympic("b_ayh"),
    Volleyball("b_pq"),
    Handball("b_sq"),
    Billiardball("b_zhuangq"),
    WaterPolo("b_shuiq"),
    BasketTennis("b_lwq"),
    Boxing("b_qj"),
    Badminton("b_ymq"),
    Esports("b_dzjj"),
    PingPong("b_ppq"),
    Golf("b_gef"),

    MultiPass("b_gg"),
    ZHGG("ZHGG"),

    BaseBallBJ("b_bj"), // "日本棒壘"
    BaseBallBY("b_by"), // "美國棒壘"
    BaseBallBB("b_bb"), // "台灣棒壘"
    BaseBallHB("b_hb"), // "南韓棒壘"
    Other("b_ot"),

    // 紀錄用(沒有此字串入參)
    UnKnow("unKnow"),

    ;

    String Text;

    BallTyp(String text) {
        this.Text = text;
    }

    public String toString() {
        return Text;
    }

    /**
     * Matches the code exactly and case-sensitively against each constant's toString, so "b_zq"
     * gives Soccer. Null gives null, but any code not listed gives UnKnow, so callers must handle
     * both results.
     */
    public static BallTyp getEnum(String value) {
        if (value == null) return null;

        for (BallTyp key : BallTyp.values()) {
            if (key.toString().equals(value)) return key;
        }

        // 找不到對應值時 預設為未知
        return UnKnow;
    }
}
