/*
 * Stand-in for the htmlspanner engine (no registry serves it): the border="n" attribute is kept
 * as the style's border width.
 */
package com.zennevia.htmlspanner.handlers.attributes;

import com.zennevia.htmlspanner.handlers.StyledTextHandler;
import com.zennevia.htmlspanner.style.Style;

import org.htmlcleaner.TagNode;

public class BorderAttributeHandler extends WrappingStyleHandler {

    public BorderAttributeHandler(StyledTextHandler wrappedHandler) {
        super(wrappedHandler);
    }

    @Override
    protected Style applyAttribute(TagNode node, Style style) {
        String border = node.getAttributeByName("border");
        if (border == null) return style;
        try {
            return style.copy().setBorderWidth(Integer.parseInt(border.trim()));
        } catch (NumberFormatException e) {
            return style;
        }
    }
}
