/*
 * Stand-in for the htmlspanner engine (no registry serves it): a link span in a given colour.
 * It stays a URLSpan, so link movement methods see its URL; a click runs onClick when given.
 */
package com.zennevia.htmlspanner;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class URLColorSpan extends URLSpan {

    private final int color;
    private final Runnable onClick;

    public URLColorSpan(String url, int color, Runnable onClick) {
        super(url);
        this.color = color;
        this.onClick = onClick;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
    }

    @Override
    public void onClick(View widget) {
        if (onClick != null) onClick.run();
        else if (getURL() != null) super.onClick(widget);
    }
}
