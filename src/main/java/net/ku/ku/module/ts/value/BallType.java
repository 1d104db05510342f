/*
 * Pairs each sport with a short text code; toString returns the code, and there is no reverse
 * lookup from code to constant.
 */
package net.ku.ku.module.ts.value;

/**
 * 球種
 */
public enum BallType {
    Soccer("zq"),
    Basketball("lq"),
    Tennis("wq"),
    IceHockey("bq"),
    Football("mq"),
    UsBaseball("by"),
    JpBaseball("bj"),
    TwBaseball("bb"),
    KpBaseball("hb"),
    Other("ot");

    String Text;

    BallType(String text) {
        this.Text = text;
    }

    public String toString() {
        return Text;
    }
}
