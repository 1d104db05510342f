/*
 * Stand-in for the htmlspanner engine (no registry serves it): turns one CSS declaration
 * ("key: value") into a change of a Style.
 */
package com.zennevia.htmlspanner.css;

import android.text.Layout;

import com.zennevia.htmlspanner.HtmlSpanner;
import com.zennevia.htmlspanner.style.Style;
import com.zennevia.htmlspanner.style.StyleValue;

public final class CSSCompiler {

    public interface StyleUpdater {
        /** Returns a changed copy; style may be null. */
        Style updateStyle(Style style, HtmlSpanner spanner);
    }

    private CSSCompiler() {
    }

    /** Null for a property or value that is not understood. */
    public static StyleUpdater getStyleUpdater(String key, String value) {
        switch (key.trim().toLowerCase()) {
            case "color": {
                Integer c = Style.parseColor(value);
                return c == null ? null : (s, sp) -> base(s).setColor(c);
            }
            case "background":
            case "background-color": {
                Integer c = Style.parseColor(value);
                return c == null ? null : (s, sp) -> base(s).setBackgroundColor(c);
            }
            case "font-weight": {
                String v = value.trim().toLowerCase();
                boolean bold = v.equals("bold") || v.equals("bolder") || v.matches("[6-9]00");
                return (s, sp) -> base(s).setFontWeight(bold ? Style.FontWeight.BOLD : Style.FontWeight.NORMAL);
            }
            case "font-style": {
                boolean italic = value.trim().equalsIgnoreCase("italic") || value.trim().equalsIgnoreCase("oblique");
                return (s, sp) -> base(s).setFontStyle(italic ? Style.FontStyle.ITALIC : Style.FontStyle.NORMAL);
            }
            case "font-size": {
                StyleValue size = StyleValue.parse(value);
                return size == null ? null : (s, sp) -> base(s).setFontSize(size);
            }
            case "font-family":
                return (s, sp) -> base(s).setFontFamily(value.trim());
            case "text-align": {
                Layout.Alignment a = Style.parseAlignment(value);
                return a == null ? null : (s, sp) -> base(s).setTextAlignment(a);
            }
            case "text-decoration": {
                String v = value.trim().toLowerCase();
                Style.TextDecoration d = v.contains("underline") ? Style.TextDecoration.UNDERLINE
                        : v.contains("line-through") ? Style.TextDecoration.LINE_THROUGH : Style.TextDecoration.NONE;
                return (s, sp) -> base(s).setTextDecoration(d);
            }
            case "display": {
                String v = value.trim().toLowerCase();
                if (v.equals("block")) return (s, sp) -> base(s).setDisplayStyle(Style.DisplayStyle.BLOCK);
                if (v.equals("inline")) return (s, sp) -> base(s).setDisplayStyle(Style.DisplayStyle.INLINE);
                return null;
            }
            case "margin-bottom": {
                StyleValue m = StyleValue.parse(value);
                return m == null ? null : (s, sp) -> base(s).setMarginBottom(m);
            }
            // Every other property gives null, so its declaration is skipped. In this stub that
            // covers margin-top, margin-left, text-indent and the border properties, which the
            // library's CSS compiler turns into style changes.
            default:
                return null;
        }
    }

    private static Style base(Style style) {
        return style == null ? new Style() : style.copy();
    }
}
