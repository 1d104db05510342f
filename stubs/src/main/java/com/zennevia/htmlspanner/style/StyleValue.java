/*
 * Stand-in for the htmlspanner engine (no registry serves it): a CSS length.
 */
package com.zennevia.htmlspanner.style;

public class StyleValue {

    public enum Unit { PX, EM, PERCENTAGE }

    private final float value;
    private final Unit unit;

    public StyleValue(float value, Unit unit) {
        this.value = value;
        this.unit = unit;
    }

    public float getValue() {
        return value;
    }

    public Unit getUnit() {
        return unit;
    }

    /** In pixels, with EM and PERCENTAGE taken from the base text size. */
    public float toPx(float baseTextSize) {
        switch (unit) {
            case EM: return value * baseTextSize;
            case PERCENTAGE: return value / 100f * baseTextSize;
            default: return value;
        }
    }

    /** Parses "12px", "1.5em", "80%" or a bare number (px); null when it is none of these. */
    public static StyleValue parse(String text) {
        try {
            String v = text.trim().toLowerCase();
            if (v.endsWith("px")) return new StyleValue(Float.parseFloat(v.substring(0, v.length() - 2)), Unit.PX);
            if (v.endsWith("em")) return new StyleValue(Float.parseFloat(v.substring(0, v.length() - 2)), Unit.EM);
            if (v.endsWith("%")) return new StyleValue(Float.parseFloat(v.substring(0, v.length() - 1)), Unit.PERCENTAGE);
            return new StyleValue(Float.parseFloat(v), Unit.PX);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
