/*
 * Part of the plain stand-in for the stream player library's missing core (not served; decoding
 * needs a device): one audio or video rendition of a connection, as the player and renderers name
 * it. No frames arrive here (no connection gets through), so none are kept.
 */
package com.dorsara.libsldp;

class StreamBuffer {

    enum STATE { INITIAL, PLAY, STOP }

    private final SldpPlayer.StreamType type;
    private final Metrics metrics = new Metrics(this);
    private int connectionId;
    private int streamId;
    private String stream;
    private SldpPlayer.Size size = new SldpPlayer.Size(0, 0);
    private int bandwidth;
    private CodecData codecData;
    private volatile STATE state = STATE.INITIAL;

    private StreamBuffer(SldpPlayer.StreamType type) {
        this.type = type;
    }

    static StreamBuffer createVideoBuffer() {
        return new StreamBuffer(SldpPlayer.StreamType.VIDEO);
    }

    static StreamBuffer createAudioBuffer() {
        return new StreamBuffer(SldpPlayer.StreamType.AUDIO);
    }

    /** A key for the sorted sets: only size and bandwidth are set. */
    static StreamBuffer createFakeBuffer(int width, int height, int bandwidth) {
        StreamBuffer b = new StreamBuffer(SldpPlayer.StreamType.UNKNOWN);
        b.size = new SldpPlayer.Size(width, height);
        b.bandwidth = bandwidth;
        return b;
    }

    SldpPlayer.StreamType getType() { return type; }
    int getConnectionId() { return connectionId; }
    void setConnectionId(int connectionId) { this.connectionId = connectionId; }
    int getStreamId() { return streamId; }
    void setStreamId(int streamId) { this.streamId = streamId; }
    String getStream() { return stream; }
    void setStream(String stream) { this.stream = stream; }
    SldpPlayer.Size getSize() { return size; }
    void setSize(SldpPlayer.Size size) { this.size = size; }
    int getBandwidth() { return bandwidth; }
    void setTimescale(int timescale) { }
    STATE getState() { return state; }
    void setState(STATE state) { this.state = state; }
    Metrics metrics() { return metrics; }
    CodecData getCodecData() { return codecData; }
    void setCodecData(CodecData codecData) { this.codecData = codecData; }
    String getMimeType() { return codecData != null ? codecData.getMimeType() : null; }
    void setExtradata(String mimeType, byte[] extradata) { }
    void writeAvcFrame(long timestamp, int compositionTime, byte[] data, boolean keyFrame) { }
    void writeAacFrame(long timestamp, int compositionTime, byte[] data) { }
    void writeMp3Frame(long timestamp, int compositionTime, byte[] data) { }
    void writeOpusFrame(long timestamp, int compositionTime, byte[] data) { }
    BufferItem getItem(long messageIndex) { return null; }
    void onConsumed(BufferItem item) { }
    Timestamp startTs() { return new Timestamp(); }
    Timestamp endTs() { return new Timestamp(); }
    double getDeviationForPlayTime(long playTimeUs) { return 0; }
    void signalStarvation() { }
    void cancel() { state = STATE.STOP; }
}
