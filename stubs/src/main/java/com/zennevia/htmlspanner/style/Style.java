/*
 * Stand-in for the htmlspanner engine (no registry serves it): the CSS properties a handler
 * applies. Setters return the style for chaining; handlers copy before changing a shared one.
 */
package com.zennevia.htmlspanner.style;

import android.graphics.Color;
import android.text.Layout;

public class Style {

    public enum DisplayStyle { BLOCK, INLINE }
    public enum FontWeight { NORMAL, BOLD }
    public enum FontStyle { NORMAL, ITALIC }
    public enum TextDecoration { NONE, UNDERLINE, LINE_THROUGH }

    private DisplayStyle displayStyle = DisplayStyle.INLINE;
    private FontWeight fontWeight;
    private FontStyle fontStyle;
    private TextDecoration textDecoration;
    private Integer color;
    private Integer backgroundColor;
    private StyleValue fontSize;
    private String fontFamily;
    private Layout.Alignment textAlignment;
    private StyleValue marginBottom;
    private Integer borderWidth;

    public Style copy() {
        Style s = new Style();
        s.displayStyle = displayStyle;
        s.fontWeight = fontWeight;
        s.fontStyle = fontStyle;
        s.textDecoration = textDecoration;
        s.color = color;
        s.backgroundColor = backgroundColor;
        s.fontSize = fontSize;
        s.fontFamily = fontFamily;
        s.textAlignment = textAlignment;
        s.marginBottom = marginBottom;
        s.borderWidth = borderWidth;
        return s;
    }

    public DisplayStyle getDisplayStyle() { return displayStyle; }
    /**
     * In this stub, setters change the style in place and return it. The library's Style is
     * immutable: each setter returns a new Style. So a style that several handlers share must be
     * copied with copy() before it is changed.
     */
    public Style setDisplayStyle(DisplayStyle v) { displayStyle = v; return this; }
    public FontWeight getFontWeight() { return fontWeight; }
    public Style setFontWeight(FontWeight v) { fontWeight = v; return this; }
    public FontStyle getFontStyle() { return fontStyle; }
    public Style setFontStyle(FontStyle v) { fontStyle = v; return this; }
    public TextDecoration getTextDecoration() { return textDecoration; }
    public Style setTextDecoration(TextDecoration v) { textDecoration = v; return this; }
    public Integer getColor() { return color; }
    public Style setColor(Integer v) { color = v; return this; }
    public Integer getBackgroundColor() { return backgroundColor; }
    public Style setBackgroundColor(Integer v) { backgroundColor = v; return this; }
    public StyleValue getFontSize() { return fontSize; }
    public Style setFontSize(StyleValue v) { fontSize = v; return this; }
    public String getFontFamily() { return fontFamily; }
    public Style setFontFamily(String v) { fontFamily = v; return this; }
    public Layout.Alignment getTextAlignment() { return textAlignment; }
    public Style setTextAlignment(Layout.Alignment v) { textAlignment = v; return this; }
    public StyleValue getMarginBottom() { return marginBottom; }
    public Style setMarginBottom(StyleValue v) { marginBottom = v; return this; }
    public Integer getBorderWidth() { return borderWidth; }
    public Style setBorderWidth(Integer v) { borderWidth = v; return this; }

    /** "#rgb", "#rrggbb", "rgb(r, g, b)" or a colour name; null when it cannot be read. */
    public static Integer parseColor(String value) {
        String v = value.trim().toLowerCase();
        try {
            if (v.matches("#[0-9a-f]{3}")) {
                v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
            } else if (v.startsWith("rgb(") && v.endsWith(")")) {
                String[] parts = v.substring(4, v.length() - 1).split(",");
                return Color.rgb(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()));
            }
            return Color.parseColor(v);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "left", "center"/"middle" or "right"; null for anything else. */
    public static Layout.Alignment parseAlignment(String value) {
        switch (value.trim().toLowerCase()) {
            case "left": return Layout.Alignment.ALIGN_NORMAL;
            case "center":
            case "middle": return Layout.Alignment.ALIGN_CENTER;
            case "right": return Layout.Alignment.ALIGN_OPPOSITE;
            default: return null;
        }
    }
}
