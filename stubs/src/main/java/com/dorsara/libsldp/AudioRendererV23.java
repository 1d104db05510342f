/*
 * Part of the stand-in for the stream player library's missing core (see AudioRendererBase): the
 * MediaSync renderer of the V23 player.
 */
package com.dorsara.libsldp;

import android.media.MediaSync;

class AudioRendererV23 extends AudioRendererBase {
    private MediaSync mediaSync;

    void setMediaSync(MediaSync mediaSync) {
        this.mediaSync = mediaSync;
    }
}
