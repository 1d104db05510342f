/*
 * Lists the half-time/full-time options; each code equals its constant name and is returned by
 * toString.
 */
package net.ku.ku.module.ts.value;

/**
 * 半全場
 */
public enum ZqBqc {
    Bdzz("Bdzz"),
    Bdzh("Bdzh"),
    Bdzk("Bdzk"),
    Bdhz("Bdhz"),
    Bdhh("Bdhh"),
    Bdhk("Bdhk"),
    Bdkz("Bdkz"),
    Bdkh("Bdkh"),
    Bdkk("Bdkk"),

    ;


    String Text;
    ZqBqc(String text) {
        this.Text = text;
    }

    public String toString() {
        return Text;
    }
}
