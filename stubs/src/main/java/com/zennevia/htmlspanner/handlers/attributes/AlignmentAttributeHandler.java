/*
 * Stand-in for the htmlspanner engine (no registry serves it): the align="left|center|right"
 * attribute sets the text alignment.
 */
package com.zennevia.htmlspanner.handlers.attributes;

import android.text.Layout;

import com.zennevia.htmlspanner.handlers.StyledTextHandler;
import com.zennevia.htmlspanner.style.Style;

import org.htmlcleaner.TagNode;

public class AlignmentAttributeHandler extends WrappingStyleHandler {

    public AlignmentAttributeHandler(StyledTextHandler wrappedHandler) {
        super(wrappedHandler);
    }

    @Override
    protected Style applyAttribute(TagNode node, Style style) {
        String align = node.getAttributeByName("align");
        Layout.Alignment alignment = align == null ? null : Style.parseAlignment(align);
        return alignment == null ? style : style.copy().setTextAlignment(alignment);
    }
}
