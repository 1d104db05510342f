/*
 * Stand-in for the bullet-comment (danmaku) library that the live module relocated into
 * net.ku.sm.util.danmaku.master.flame.danmaku; no registry serves it. A small working replacement
 * written from the module's callers (DanmakuHelper): only the members they use.
 */
package net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Measures and draws one danmaku. */
public abstract class BaseCacheStuffer {

    /** Hooks around drawing: resources of a danmaku are prepared before and released after. */
    public abstract static class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }

    protected Proxy mProxy;

    public void setProxy(Proxy proxy) {
        mProxy = proxy;
    }

    public Proxy getProxy() {
        return mProxy;
    }

    /** Sets danmaku.paintWidth. */
    public abstract void measure(BaseDanmaku danmaku, TextPaint paint);

    /** Draws the danmaku with its top-left corner at (left, top). */
    public abstract void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint,
                                     int style, float styleValue);

    /** Releases what was cached for the danmaku. */
    public abstract void releaseResource(BaseDanmaku danmaku);
}
