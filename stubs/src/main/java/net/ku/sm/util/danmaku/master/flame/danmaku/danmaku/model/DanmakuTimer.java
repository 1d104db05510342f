/*
 * Stand-in for the bullet-comment (danmaku) library that the live module relocated into
 * net.ku.sm.util.danmaku.master.flame.danmaku; no registry serves it. A small working replacement
 * written from the module's callers (DanmakuHelper): only the members they use.
 */
package net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model;

/** The clock of a danmaku view, in ms since it started. */
public class DanmakuTimer {

    public long currMillisecond;

    public long update(long curr) {
        long last = currMillisecond;
        currMillisecond = curr;
        return curr - last;
    }
}
