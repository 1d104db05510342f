/*
 * Plain stand-in for the ijkplayer library (tv.danmaku.ijk.media.player; no registry serves it, and
 * its decoder is native code). Written from the callers in this tree (net.ku.sm, net.ku.ku.util.
 * VideoPlayer, com.ob.cslive): it decodes nothing; it opens the data source, reports prepared or
 * an error, and keeps the playing state, so the code around it runs.
 */
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

/** A source the player reads its bytes from. */
public interface IMediaDataSource {

    /** Reads up to size bytes at position into buffer; returns the count, or -1 at the end. */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    /** The size in bytes, or -1 when unknown. */
    long getSize() throws IOException;

    void close() throws IOException;
}
