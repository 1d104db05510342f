/*
 * Public playback settings with defaults: AUDIO_VIDEO mode, 1000 ms buffering and threshold, plus
 * disableMediaSyncApi.
 */
package com.dorsara.libsldp;

public class PlayerConfig {
    public SldpPlayer.Mode mode = SldpPlayer.Mode.AUDIO_VIDEO;
    public int bufferingMs = 1000;
    public int thresholdMs = 1000;
    public boolean disableMediaSyncApi;
}
