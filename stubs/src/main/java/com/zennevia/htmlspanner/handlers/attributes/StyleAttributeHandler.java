/*
 * Stand-in for the htmlspanner engine (no registry serves it): the style="key: value; ..."
 * attribute, applied declaration by declaration through CSSCompiler.
 */
package com.zennevia.htmlspanner.handlers.attributes;

import com.zennevia.htmlspanner.HtmlSpanner;
import com.zennevia.htmlspanner.css.CSSCompiler;
import com.zennevia.htmlspanner.handlers.StyledTextHandler;
import com.zennevia.htmlspanner.style.Style;

import org.htmlcleaner.TagNode;

public class StyleAttributeHandler extends WrappingStyleHandler {

    public StyleAttributeHandler(StyledTextHandler wrappedHandler) {
        super(wrappedHandler);
    }

    @Override
    protected Style applyAttribute(TagNode node, Style style) {
        String attribute = node.getAttributeByName("style");
        if (attribute == null || !getSpanner().isAllowStyling()) return style;
        for (String declaration : attribute.split(";")) {
            String[] keyValue = declaration.split(":", 2);
            if (keyValue.length != 2) {
                if (!declaration.trim().isEmpty()) HtmlSpanner.logger.error("Could not parse attribute: {}", attribute);
                continue;
            }
            CSSCompiler.StyleUpdater updater = CSSCompiler.getStyleUpdater(keyValue[0], keyValue[1]);
            if (updater != null) style = updater.updateStyle(style, getSpanner());
        }
        return style;
    }
}
