/*
 * Stand-in for the bullet-comment (danmaku) library that the live module relocated into
 * net.ku.sm.util.danmaku.master.flame.danmaku; no registry serves it. A small working replacement
 * written from the module's callers (DanmakuHelper): only the members they use.
 */
package net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model;

/** Display styles of the danmaku text. */
public interface IDisplayer {

    int DANMAKU_STYLE_DEFAULT = -1;
    int DANMAKU_STYLE_NONE = 0;
    int DANMAKU_STYLE_SHADOW = 1;
    /** An outline in the shadow colour around the text; the value is the outline width. */
    int DANMAKU_STYLE_STROKEN = 2;
}
