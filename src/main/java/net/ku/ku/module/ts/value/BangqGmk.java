/*
 * Pairs each base count with its numeric text code, which toString returns.
 */
package net.ku.ku.module.ts.value;

/**
 * 棒球壘數
 */

public enum BangqGmk {
    NoGmk("0"),
    Gmk3("3"),
    Gmk4("4"),
    Gmk5("5");

    String Text;

    BangqGmk(String text) {
        this.Text = text;
    }

    public String toString() {
        return Text;
    }
}
