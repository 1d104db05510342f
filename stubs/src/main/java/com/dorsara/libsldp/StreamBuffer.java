/*
 * Part of the stand-in for the stream player library's missing core (not served; decoding needs a
 * device): the frames of one audio or video rendition, written by a connection and read by the
 * renderers. The first frame of a playing buffer tells the stream listener that it is ready.
 */
package com.dorsara.libsldp;

import java.util.ArrayList;
import java.util.List;

class StreamBuffer {

    enum STATE { INITIAL, PLAY, STOP }

    private final SldpPlayer.StreamType type;
    private final List<BufferItem> items = new ArrayList<>();
    private final Metrics metrics = new Metrics(this);
    private int connectionId;
    private int streamId;
    private String stream;
    private SldpPlayer.Size size = new SldpPlayer.Size(0, 0);
    private int bandwidth;
    private String mimeType;
    private int timescale = 1000;
    private CodecData codecData;
    private volatile STATE state = STATE.INITIAL;
    private long nextMessageIndex;
    private boolean readySignalled;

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
    void setBandwidth(int bandwidth) { this.bandwidth = bandwidth; }
    void setTimescale(int timescale) { this.timescale = timescale; }
    STATE getState() { return state; }
    void setState(STATE state) { this.state = state; }
    Metrics metrics() { return metrics; }
    CodecData getCodecData() { return codecData; }

    String getMimeType() {
        return codecData != null ? codecData.getMimeType() : mimeType;
    }

    void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    void setCodecData(CodecData codecData) {
        this.codecData = codecData;
        if (type == SldpPlayer.StreamType.VIDEO && codecData != null && codecData.getWidth() > 0) {
            size = new SldpPlayer.Size(codecData.getWidth(), codecData.getHeight());
        }
    }

    /** The codec configuration (avcC, hvcC or AudioSpecificConfig) of the stream. */
    void setExtradata(String mimeType, byte[] extradata) {
        this.mimeType = mimeType;
        setCodecData(CodecData.parseSeqHeader(mimeType, extradata));
    }

    void writeAvcFrame(long timestamp, int compositionTime, byte[] data, boolean keyFrame) {
        write(timestamp, compositionTime, data, keyFrame);
    }

    void writeAacFrame(long timestamp, int compositionTime, byte[] data) {
        write(timestamp, compositionTime, data, true);
    }

    void writeMp3Frame(long timestamp, int compositionTime, byte[] data) {
        write(timestamp, compositionTime, data, true);
    }

    void writeOpusFrame(long timestamp, int compositionTime, byte[] data) {
        write(timestamp, compositionTime, data, true);
    }

    private void write(long timestamp, int compositionTime, byte[] data, boolean keyFrame) {
        if (state == STATE.STOP) return;
        long dtsUs = timestamp * 1_000_000L / timescale;
        long ptsUs = (timestamp + compositionTime) * 1_000_000L / timescale;
        BufferItem item;
        boolean ready;
        synchronized (items) {
            item = new BufferItem(nextMessageIndex++, Timestamp.ofUs(ptsUs, dtsUs), data, keyFrame);
            items.add(item);
            ready = !readySignalled && state == STATE.PLAY;
            if (ready) readySignalled = true;
        }
        metrics.onProduced(item);
        if (ready) {
            StreamListener listener = ConnectionManager.INSTANCE.getStreamListener(connectionId);
            if (listener != null) listener.onBufferReady(this);
        }
    }

    /** The first buffered item whose index is messageIndex or later; null when none has come yet. */
    BufferItem getItem(long messageIndex) {
        synchronized (items) {
            for (BufferItem item : items) {
                if (item.getMessageIndex() >= messageIndex) return item;
            }
        }
        return null;
    }

    /** The item at a position among those still buffered. */
    BufferItem getItem(int position) {
        synchronized (items) {
            return position < items.size() ? items.get(position) : null;
        }
    }

    /** A consumed item and those before it are dropped. */
    void onConsumed(BufferItem item) {
        synchronized (items) {
            while (!items.isEmpty() && items.get(0).getMessageIndex() < item.getMessageIndex()) items.remove(0);
        }
        metrics.onConsumed(item);
    }

    Timestamp startTs() {
        synchronized (items) {
            return items.isEmpty() ? new Timestamp(0) : items.get(0).ts();
        }
    }

    Timestamp endTs() {
        synchronized (items) {
            return items.isEmpty() ? new Timestamp(0) : items.get(items.size() - 1).ts();
        }
    }

    /** Seconds from the given play time to the first buffered frame. */
    double getDeviationForPlayTime(long playTimeUs) {
        return (startTs().ptsUs() - playTimeUs) / 1_000_000.0;
    }

    /** The buffer ran dry: the stream listener is told. */
    void signalStarvation() {
        StreamListener listener = ConnectionManager.INSTANCE.getStreamListener(connectionId);
        if (listener != null) listener.onStarvation(this);
    }

    /** Stops the buffer; the stream listener learns it is released. */
    void cancel() {
        if (state == STATE.STOP) return;
        state = STATE.STOP;
        synchronized (items) {
            items.clear();
            readySignalled = false;
        }
        StreamListener listener = ConnectionManager.INSTANCE.getStreamListener(connectionId);
        if (listener != null) listener.onBufferRelease(this);
    }

    /** Playing again after a cancel. */
    void restart() {
        state = STATE.PLAY;
    }
}
