/*
 * Receives video and audio render state changes and supplies a Handler.
 */
package com.dorsara.libsldp;

import android.os.Handler;

interface RendererListener {
    Handler getHandler();

    void onVideoRenderStateChanged(RENDER_STATE state);

    void onAudioRenderStateChanged(RENDER_STATE state);
}
