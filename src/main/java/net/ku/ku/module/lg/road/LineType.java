/*
 * Pairs a line segment kind, one of the constants such as full or half horizontal or vertical,
 * with an int colour; the no-argument constructor leaves type UNDEFINED and colour 0.
 */
package net.ku.ku.module.lg.road;

/**
 * 线段类型
 */
public class LineType {

    public static final int UNDEFINED = -1;
    public static final int HORIZONTAL_FULL = 1;
    public static final int HORIZONTAL_HALF_LEFT = 2;
    public static final int HORIZONTAL_HALF_RIGHT = 3;
    public static final int VERTICAL_FULL = 4;
    public static final int VERTICAL_HALF_UP = 5;
    public static final int VERTICAL_HALF_DOWN = 6;

    protected int type = UNDEFINED;
    protected int color = 0;

    public LineType() {
    }

    public LineType(int type, int color) {
        this.type = type;
        this.color = color;
    }
}
