/*
 * Callbacks that report buffer readiness, low, critical or starved buffers, buffer release and
 * received stream info.
 */
package com.dorsara.libsldp;

interface StreamListener {
    void onBufferReady(StreamBuffer buffer);

    void onLowBuffer(StreamBuffer motherbuffer, long jitterBufferingSaturation);

    void onCriticalBuffer(StreamBuffer motherbuffer, long time);

    void onBufferRelease(StreamBuffer buffer);

    void onStreamInfoReceived(int id);

    void onStarvation(StreamBuffer buffer);
}
