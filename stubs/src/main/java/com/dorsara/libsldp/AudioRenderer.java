/*
 * Part of the stand-in for the stream player library's missing core (see AudioRendererBase): the
 * AudioTrack renderer of the V16 player.
 */
package com.dorsara.libsldp;

class AudioRenderer extends AudioRendererBase {
    /** Play position of the audio output in ms: nothing is played here. */
    long getAudioTimeMs() {
        return consumedMs;
    }
}
