package net.ku.sm.util.ijkplayer.option;

/**
 * Option values for the "av_sync_type" player key; each picks which clock the other streams
 * follow.
 */
public @interface AV_SYNC_TYPE {
    String KEY = "av_sync_type";
    long AV_SYNC_AUDIO_MASTER = 0;
    long AV_SYNC_VIDEO_MASTER = 1;
    long AV_SYNC_EXTERNAL_CLOCK = 2; // synchronize to an external clock
}
