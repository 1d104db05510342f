/*
 * Stand-in for the bullet-comment (danmaku) library that the live module relocated into
 * net.ku.sm.util.danmaku.master.flame.danmaku; no registry serves it. A small working replacement
 * written from the module's callers (DanmakuHelper, the rooms): only the members they use. It draws
 * in onDraw (no hardware texture needed): each danmaku added scrolls from right to left over its
 * row once its time has come.
 */
package net.ku.sm.util.danmaku.master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.ku.sm.util.danmaku.master.flame.danmaku.controller.DrawHandler;
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.BaseDanmaku;
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.DanmakuTimer;
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.IDanmakus;
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.android.DanmakuContext;
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuTextureView extends View {

    /** Time a danmaku takes to cross the view at scroll speed factor 1, in ms. */
    private static final long BASE_DURATION = 3800;

    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean shown = true;
    /** Uptime at which the clock read 0. */
    private long startUptime;
    private long pausedAt;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (started && !paused) {
                invalidate();
                postDelayed(this, config == null ? 16 : Math.max(config.getFrameUpdateRate(), 1));
            }
        }
    };

    public DanmakuTextureView(Context context) {
        super(context);
    }

    public DanmakuTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing in this stub, while the library's view keeps this flag and uses it to decide
     * whether drawn danmakus are cached.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Takes the parser's danmakus and the settings, then reports prepared(). */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        IDanmakus initial = parser == null ? null : parser.parse();
        synchronized (danmakus) {
            danmakus.clear();
            if (initial != null) {
                danmakus.addAll(initial.getCollection());
            }
        }
        prepared = true;
        post(() -> {
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        if (!prepared) {
            return;
        }
        startUptime = SystemClock.uptimeMillis();
        started = true;
        paused = false;
        removeCallbacks(frame);
        post(frame);
    }

    public void pause() {
        if (started && !paused) {
            pausedAt = getCurrentTime();
            paused = true;
            removeCallbacks(frame);
        }
    }

    public void resume() {
        if (started && paused) {
            startUptime = SystemClock.uptimeMillis() - pausedAt;
            paused = false;
            post(frame);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void show() {
        shown = true;
        invalidate();
    }

    public void hide() {
        shown = false;
        invalidate();
    }

    /** The view's clock, in ms since start(). */
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return paused ? pausedAt : SystemClock.uptimeMillis() - startUptime;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        if (danmaku == null) {
            return;
        }
        synchronized (danmakus) {
            danmakus.add(danmaku);
        }
        invalidate();
    }

    /** Removes the danmakus whose time has come (those on screen or due). */
    public void clearDanmakusOnScreen() {
        long now = getCurrentTime();
        synchronized (danmakus) {
            Iterator<BaseDanmaku> it = danmakus.iterator();
            while (it.hasNext()) {
                BaseDanmaku d = it.next();
                if (d.getTime() <= now) {
                    release(d);
                    it.remove();
                }
            }
        }
        invalidate();
    }

    /** Stops drawing and drops every danmaku. */
    public void release() {
        removeCallbacks(frame);
        started = false;
        synchronized (danmakus) {
            for (BaseDanmaku d : danmakus) {
                release(d);
            }
            danmakus.clear();
        }
    }

    private void release(BaseDanmaku d) {
        if (config == null) {
            return;
        }
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        if (stuffer.getProxy() != null) {
            stuffer.getProxy().releaseResource(d);
        }
        stuffer.releaseResource(d);
    }

    private long duration() {
        return (long) (BASE_DURATION * (config == null ? 1f : config.getScrollSpeedFactor()));
    }

    private int lineHeight(BaseDanmaku d) {
        int text = (int) Math.ceil(d.textSize * (config == null ? 1f : config.getScaleTextSize()));
        return Math.max(d.paintHeight, text) + (config == null ? 0 : config.getDanmakuMargin());
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || config == null) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        int width = getWidth();
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        long duration = duration();
        boolean left;
        synchronized (danmakus) {
            // Right edge of the last danmaku in each row, to place a new one behind it.
            float[] rowEnds = new float[64];
            Iterator<BaseDanmaku> it = danmakus.iterator();
            while (it.hasNext()) {
                BaseDanmaku d = it.next();
                if (d.getTime() > now) {
                    continue;
                }
                paint.setTextSize(d.textSize * config.getScaleTextSize());
                if (d.paintWidth < 0) {
                    if (stuffer.getProxy() != null) {
                        stuffer.getProxy().prepareDrawing(d, false);
                    }
                    stuffer.measure(d, paint);
                }
                float x = width - (width + d.paintWidth) * (now - d.getTime()) / (float) duration;
                if (x + d.paintWidth < 0) {
                    release(d);
                    it.remove();
                    continue;
                }
                if (d.line < 0) {
                    int rowHeight = lineHeight(d);
                    int rows = Math.min(config.getMaximumLines(d.getType()),
                            Math.min(rowEnds.length, Math.max(getHeight() / Math.max(rowHeight, 1), 1)));
                    int row = 0;
                    for (int i = 0; i < rows; i++) {
                        if (rowEnds[i] < rowEnds[row]) {
                            row = i;
                        }
                    }
                    d.line = row;
                }
                if (d.line < rowEnds.length) {
                    rowEnds[d.line] = Math.max(rowEnds[d.line], x + d.paintWidth);
                }
                if (shown) {
                    float top = d.line * lineHeight(d) + d.padding;
                    stuffer.drawDanmaku(d, canvas, x, top, paint, config.getDanmakuStyle(), config.getDanmakuStyleValue());
                    if (!d.shown) {
                        d.shown = true;
                        if (callback != null) {
                            callback.danmakuShown(d);
                        }
                    }
                }
            }
            left = !danmakus.isEmpty();
        }
        if (!left && callback != null) {
            callback.drawingFinished();
        }
    }
}
