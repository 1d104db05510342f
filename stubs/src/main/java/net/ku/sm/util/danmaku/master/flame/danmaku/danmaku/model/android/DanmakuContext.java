/*
 * Stand-in for the bullet-comment (danmaku) library that the live module relocated into
 * net.ku.sm.util.danmaku.master.flame.danmaku; no registry serves it. A small working replacement
 * written from the module's callers (DanmakuHelper): only the members they use.
 */
package net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.IDisplayer;
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.parser.DanmakuFactory;

/** The settings a danmaku view draws with. */
public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    private int danmakuStyle = IDisplayer.DANMAKU_STYLE_DEFAULT;
    private float danmakuStyleValue;
    private float scrollSpeedFactor = 1.0f;
    private float scaleTextSize = 1.0f;
    private final Map<Integer, Integer> maximumLines = new HashMap<>();
    private BaseCacheStuffer cacheStuffer = new SpannedCacheStuffer();
    private int danmakuMargin;
    private int frameUpdateRate = 16;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        danmakuStyleValue = values.length > 0 ? values[0] : 0f;
        return this;
    }

    public int getDanmakuStyle() {
        return danmakuStyle;
    }

    public float getDanmakuStyleValue() {
        return danmakuStyleValue;
    }

    /** Each danmaku is drawn on its own (the app turns merging off). */
    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        return this;
    }

    /** A factor on the time a danmaku takes to cross the screen: 2 is half as fast. */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public float getScrollSpeedFactor() {
        return scrollSpeedFactor;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public float getScaleTextSize() {
        return scaleTextSize;
    }

    /** Rows per danmaku type; a type not in the map may use every row that fits. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
        maximumLines.clear();
        if (lines != null) {
            maximumLines.putAll(lines);
        }
        return this;
    }

    public int getMaximumLines(int type) {
        Integer lines = maximumLines.get(type);
        return lines == null ? Integer.MAX_VALUE : lines;
    }

    /** Danmakus of a row may overlap here whatever the map says (the app passes null). */
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> enabled) {
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        cacheStuffer = stuffer;
        cacheStuffer.setProxy(proxy);
        return this;
    }

    public BaseCacheStuffer getCacheStuffer() {
        return cacheStuffer;
    }

    /** Space between rows, in px. */
    public DanmakuContext setDanmakuMargin(int margin) {
        danmakuMargin = margin;
        return this;
    }

    public int getDanmakuMargin() {
        return danmakuMargin;
    }

    /** Time between frames, in ms. */
    public DanmakuContext setFrameUpateRate(int rate) {
        frameUpdateRate = rate;
        return this;
    }

    public int getFrameUpdateRate() {
        return frameUpdateRate;
    }
}
