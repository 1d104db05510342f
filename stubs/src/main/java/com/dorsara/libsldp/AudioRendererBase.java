/*
 * Part of the stand-in for the stream player library's missing core (not served; audio decoding
 * needs MediaCodec and an audio device): the audio renderer thread. prepare() fails, so the
 * player reports a codec error instead of playing.
 */
package com.dorsara.libsldp;

import android.media.AudioTrack;
import android.os.Handler;

import java.io.IOException;

abstract class AudioRendererBase extends Thread {

    private static final String NO_DEVICE = "audio decoding needs a device";

    private RendererListener listener;
    StreamBuffer streamBuffer;
    CodecData codecData;
    long startPtsMs = -1;
    int bufferingMs;
    long consumedMs;
    private String errorMessage = "";

    void setListener(RendererListener listener) { this.listener = listener; }
    void setStreamBuffer(StreamBuffer streamBuffer) { this.streamBuffer = streamBuffer; }
    void setCodecData(CodecData codecData) { this.codecData = codecData; }
    void setStartPts(long startPtsMs) { this.startPtsMs = startPtsMs; }
    void setBuffering(int bufferingMs) { this.bufferingMs = bufferingMs; }
    AudioTrack getAudioTrack() { return null; }
    long getConsumedMs() { return consumedMs; }
    String getErrorMessage() { return errorMessage; }

    void prepare() throws IOException {
        errorMessage = NO_DEVICE;
        notifyOnStateChange(RENDER_STATE.FAILED);
        throw new IOException(NO_DEVICE);
    }

    void notifyOnStateChange(RENDER_STATE state) {
        if (listener == null) return;
        Handler handler = listener.getHandler();
        if (handler != null) handler.post(() -> listener.onAudioRenderStateChanged(state));
    }
}
