/*
 * Stand-in for the bullet-comment (danmaku) library that the live module relocated into
 * net.ku.sm.util.danmaku.master.flame.danmaku; no registry serves it. A small working replacement
 * written from the module's callers (DanmakuHelper): only the members they use.
 */
package net.ku.sm.util.danmaku.master.flame.danmaku.controller;

import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.BaseDanmaku;
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.DanmakuTimer;

/** Drawing events of a danmaku view. */
public final class DrawHandler {

    private DrawHandler() {
    }

    public interface Callback {
        /** The view is ready: start() may be called. */
        void prepared();

        /** Called every frame with the view's clock. */
        void updateTimer(DanmakuTimer timer);

        /** A danmaku entered the screen. */
        void danmakuShown(BaseDanmaku danmaku);

        /** Nothing is left to draw. */
        void drawingFinished();
    }
}
