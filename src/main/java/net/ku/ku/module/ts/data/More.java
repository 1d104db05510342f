/*
 * Immutable entry pairing a number and an icon with a text; all three are set once by the
 * constructor and only read afterwards.
 */
package net.ku.ku.module.ts.data;

public class More {
    private Integer no;
    private Integer icon;
    private String text;

    public More(Integer no, Integer icon, String text) {
        this.no = no;
        this.icon = icon;
        this.text = text;
    }

    public Integer getNo() {
        return this.no;
    }

    public Integer getIcon() {
        return this.icon;
    }

    public String getText() {
        return this.text;
    }

}
