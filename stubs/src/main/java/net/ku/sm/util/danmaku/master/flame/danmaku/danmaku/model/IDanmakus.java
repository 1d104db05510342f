/*
 * Stand-in for the bullet-comment (danmaku) library that the live module relocated into
 * net.ku.sm.util.danmaku.master.flame.danmaku; no registry serves it. A small working replacement
 * written from the module's callers (DanmakuHelper): only the members they use.
 */
package net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model;

import java.util.Collection;

/** A set of danmakus. */
public interface IDanmakus {

    boolean addItem(BaseDanmaku item);

    Collection<BaseDanmaku> getCollection();

    int size();
}
