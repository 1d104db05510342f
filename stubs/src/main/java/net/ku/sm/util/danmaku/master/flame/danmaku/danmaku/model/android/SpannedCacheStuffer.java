/*
 * Stand-in for the bullet-comment (danmaku) library that the live module relocated into
 * net.ku.sm.util.danmaku.master.flame.danmaku; no registry serves it. A small working replacement
 * written from the module's callers (DanmakuHelper): only the members they use.
 */
package net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.BaseDanmaku;
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.IDisplayer;

/** Lays the (spanned) text out in one line with StaticLayout, so image spans are drawn too. */
public class SpannedCacheStuffer extends BaseCacheStuffer {

    private StaticLayout layoutOf(BaseDanmaku danmaku, TextPaint paint) {
        if (danmaku.obj instanceof StaticLayout) {
            return (StaticLayout) danmaku.obj;
        }
        CharSequence text = danmaku.text == null ? "" : danmaku.text;
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(width, 1))
                .setIncludePad(false)
                .build();
        danmaku.obj = layout;
        return layout;
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint) {
        danmaku.paintWidth = layoutOf(danmaku, paint).getWidth();
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint,
                            int style, float styleValue) {
        StaticLayout layout = layoutOf(danmaku, paint);
        canvas.save();
        canvas.translate(left, top);
        if (style == IDisplayer.DANMAKU_STYLE_STROKEN) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(styleValue);
            paint.setColor(danmaku.textShadowColor);
            layout.draw(canvas);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(danmaku.textColor);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void releaseResource(BaseDanmaku danmaku) {
        danmaku.obj = null;
    }
}
