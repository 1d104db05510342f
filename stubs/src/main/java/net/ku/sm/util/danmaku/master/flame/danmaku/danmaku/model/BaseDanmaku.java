/*
 * Stand-in for the bullet-comment (danmaku) library that the live module relocated into
 * net.ku.sm.util.danmaku.master.flame.danmaku; no registry serves it. A small working replacement
 * written from the module's callers (DanmakuHelper): only the members they use.
 */
package net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model;

/** One bullet comment: its text, style, and the time (ms of the view's clock) it enters. */
public class BaseDanmaku {

    /** Scrolls from right to left. */
    public static final int TYPE_SCROLL_RL = 1;

    private final int type;
    private long time;

    public CharSequence text;
    /** Extra space above and below the text, in px. */
    public int padding;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    /** Height of the line the danmaku takes, in px (0: the text's own height). */
    public int paintHeight;
    public boolean isLive;

    /** Measured by the cache stuffer before the first draw. */
    public float paintWidth = -1;
    /** Row on screen, -1 until placed. */
    public int line = -1;
    /** Set once the danmaku has been drawn. */
    public boolean shown;
    public Object obj;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
