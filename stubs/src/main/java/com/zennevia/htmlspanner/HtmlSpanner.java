/*
 * Stand-in for the htmlspanner engine (no registry serves it): HTML to Spannable, parsed with
 * HtmlCleaner; tag handlers turn each element into spans. Written from the callers in
 * com.zennevia.htmlspanner.handlers, AppCompatTextViewExtensions and com.ob.cslive.
 */
package com.zennevia.htmlspanner;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

import com.zennevia.htmlspanner.handlers.StyledTextHandler;
import com.zennevia.htmlspanner.handlers.attributes.AlignmentAttributeHandler;
import com.zennevia.htmlspanner.handlers.attributes.StyleAttributeHandler;
import com.zennevia.htmlspanner.style.Style;
import com.zennevia.htmlspanner.style.StyleValue;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class HtmlSpanner {

    public static final Logger logger = LoggerFactory.getLogger(HtmlSpanner.class);
    private static final int LINK_COLOR = 0xFF0000EE;

    /** Lets a caller stop a long conversion. */
    public interface CancellationCallback {
        boolean isCancelled();
    }

    private final Map<String, TagNodeHandler> handlers = new HashMap<>();
    private final HtmlCleaner htmlCleaner;
    private final int textColor;
    private final float textSize;
    private boolean preserveFormatting = false;

    /** textColor and textSize (px) are the base style: unstyled text keeps the view's look. */
    public HtmlSpanner(int textColor, float textSize) {
        this.textColor = textColor;
        this.textSize = textSize;
        CleanerProperties props = new CleanerProperties();
        props.setOmitComments(true);
        props.setDeserializeEntities(true);
        props.setTranslateSpecialEntities(true);
        props.setRecognizeUnicodeChars(true);
        htmlCleaner = new HtmlCleaner(props);
        registerBuiltInHandlers();
    }

    private void registerBuiltInHandlers() {
        Style bold = new Style().setFontWeight(Style.FontWeight.BOLD);
        Style italic = new Style().setFontStyle(Style.FontStyle.ITALIC);
        registerHandler("b", new StyledTextHandler(bold));
        registerHandler("strong", new StyledTextHandler(bold));
        registerHandler("i", new StyledTextHandler(italic));
        registerHandler("em", new StyledTextHandler(italic));
        registerHandler("cite", new StyledTextHandler(italic));
        registerHandler("u", new TagNodeHandler() {
            @Override
            public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, SpanStack spanStack) {
                spanStack.pushSpan(new UnderlineSpan(), start, end);
            }
        });
        TagNodeHandler strike = new TagNodeHandler() {
            @Override
            public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, SpanStack spanStack) {
                spanStack.pushSpan(new StrikethroughSpan(), start, end);
            }
        };
        registerHandler("s", strike);
        registerHandler("strike", strike);
        registerHandler("del", strike);
        registerHandler("br", new TagNodeHandler() {
            @Override
            public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, SpanStack spanStack) {
                builder.append('\n');
            }
        });
        Style block = new Style().setDisplayStyle(Style.DisplayStyle.BLOCK);
        registerHandler("p", new StyleAttributeHandler(new AlignmentAttributeHandler(new StyledTextHandler(new Style().setDisplayStyle(Style.DisplayStyle.BLOCK)
                .setMarginBottom(new StyleValue(1f, StyleValue.Unit.EM))))));
        registerHandler("div", new StyleAttributeHandler(new AlignmentAttributeHandler(new StyledTextHandler(block))));
        registerHandler("tr", new StyledTextHandler(block));
        registerHandler("ul", new StyledTextHandler(block));
        registerHandler("ol", new StyledTextHandler(block));
        registerHandler("li", new StyledTextHandler(block) {
            @Override
            public void beforeChildren(TagNode node, SpannableStringBuilder builder, SpanStack spanStack) {
                super.beforeChildren(node, builder, spanStack);
                builder.append("\u2022 ");
            }
        });
        float[] headerSizes = {2f, 1.5f, 1.17f, 1.12f, .83f, .75f};
        for (int i = 0; i < headerSizes.length; i++) {
            registerHandler("h" + (i + 1), new StyledTextHandler(new Style().setDisplayStyle(Style.DisplayStyle.BLOCK)
                    .setFontWeight(Style.FontWeight.BOLD).setFontSize(new StyleValue(headerSizes[i], StyleValue.Unit.EM))
                    .setMarginBottom(new StyleValue(1f, StyleValue.Unit.EM))));
        }
        registerHandler("span", new StyleAttributeHandler(new StyledTextHandler()));
        registerHandler("font", new StyleAttributeHandler(new StyledTextHandler() {
            private final float[] sizes = {.63f, .82f, 1f, 1.13f, 1.5f, 2f, 3f};

            @Override
            public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, Style useStyle, SpanStack spanStack) {
                Style style = useStyle == null ? new Style() : useStyle.copy();
                String color = node.getAttributeByName("color");
                if (color != null) {
                    Integer c = Style.parseColor(color);
                    if (c != null) style.setColor(c);
                }
                String size = node.getAttributeByName("size");
                if (size != null) {
                    try {
                        int s = Math.max(1, Math.min(7, Integer.parseInt(size.trim())));
                        style.setFontSize(new StyleValue(sizes[s - 1], StyleValue.Unit.EM));
                    } catch (NumberFormatException ignored) {
                    }
                }
                String face = node.getAttributeByName("face");
                if (face != null) style.setFontFamily(face);
                super.handleTagNode(node, builder, start, end, style, spanStack);
            }
        }));
        // Links open their href when clicked, unless a link movement method's listener takes the click.
        registerHandler("a", new StyledTextHandler() {
            @Override
            public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, Style useStyle, SpanStack spanStack) {
                spanStack.pushSpan(new URLColorSpan(node.getAttributeByName("href"), LINK_COLOR, null), start, end);
                super.handleTagNode(node, builder, start, end, useStyle, spanStack);
            }
        });
    }

    public void registerHandler(String tagName, TagNodeHandler handler) {
        handlers.put(tagName, handler);
        handler.setSpanner(this);
    }

    /** With preserveFormatting, text whitespace is kept as written instead of collapsed. */
    public void setPreserveFormatting(boolean preserveFormatting) {
        this.preserveFormatting = preserveFormatting;
    }

    /**
     * In this stub this always returns true. The htmlspanner library keeps an allowStyling flag
     * that setAllowStyling can clear, so styling cannot be turned off here.
     */
    public boolean isAllowStyling() {
        return true;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    /** Returns the builder itself, so handlers that load content later can still edit it. */
    public Spannable fromHtml(String html) {
        if (html == null) return new SpannableStringBuilder();
        return fromTagNode(htmlCleaner.clean(html), null);
    }

    public Spannable fromTagNode(TagNode node, CancellationCallback cancellationCallback) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        SpanStack stack = new SpanStack();
        handleContent(result, node, stack, cancellationCallback);
        stack.applySpans(this, result);
        return result;
    }

    private void handleContent(SpannableStringBuilder builder, Object node, SpanStack stack,
                               CancellationCallback cancellationCallback) {
        if (cancellationCallback != null && cancellationCallback.isCancelled()) return;
        if (node instanceof ContentNode) {
            appendText(builder, ((ContentNode) node).getContent());
        } else if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            TagNodeHandler handler = handlers.get(tagNode.getName());
            // Tags with no handler registered here, such as img, table or style, only have their
            // children walked. The htmlspanner library registers handlers for those tags.
            if (handler == null) {
                for (Object child : tagNode.getAllChildren()) {
                    handleContent(builder, child, stack, cancellationCallback);
                }
                return;
            }
            if (!handler.rendersContent()) {
                handler.beforeChildren(tagNode, builder, stack);
            }
            int start = builder.length();
            if (!handler.rendersContent()) {
                for (Object child : tagNode.getAllChildren()) {
                    handleContent(builder, child, stack, cancellationCallback);
                }
            }
            handler.handleTagNode(tagNode, builder, start, builder.length(), stack);
        }
    }

    private void appendText(SpannableStringBuilder builder, String text) {
        if (preserveFormatting) {
            builder.append(text);
            return;
        }
        String collapsed = text.replaceAll("\\s+", " ");
        boolean atLineStart = builder.length() == 0 || builder.charAt(builder.length() - 1) == '\n'
                || builder.charAt(builder.length() - 1) == ' ';
        if (atLineStart && collapsed.startsWith(" ")) collapsed = collapsed.substring(1);
        builder.append(collapsed);
    }
}
