/*
 * Tracks byte counters, the playback buffer level and a bandwidth probe over a span of DTS for one
 * StreamBuffer. onProduced counts produced samples and drives the probe; onConsumed counts
 * consumed ones and raises low or critical buffer callbacks. The probe goes NONE → SHOULD_START
 * via startProbe, IN_PROGRESS at the next produced sample, DONE once the span is covered, and back
 * to NONE through onGetProbeResults.
 */
package com.dorsara.libsldp;

class Metrics {
    private static final String TAG = "Metrics";

    private static final long NSEC_IN_SEC = 1_000_000_000;

    private static final int LOW_BUFFER_MS = 500;
    private static final int CRITICAL_BUFFER_MS = 200;

    private static final long TEST_DURATION = 10;

    // Tolerance when deciding that the probe has covered its duration
    private static final long PROBE_BIAS_MS = 100;

    private StreamBuffer buffer;

    private long mDecoderBufferLvlMs;
    long bufferLvlMs;

    enum PROBE_STATE {
        NONE,
        SHOULD_START,
        IN_PROGRESS,
        DONE
    }

    PROBE_STATE probe = PROBE_STATE.NONE;

    long bytesBandwidth, bytesRate, bytesProbe, probeDurationMs, probeStartDtsMs;
    long testStartTimeNs = -1;
    long probeStartRealTimeNs, probeEndRealTimeNs;

    Metrics(StreamBuffer sb) {
        buffer = sb;
    }

    void setDecoderBufferLvl(final long value) {
        mDecoderBufferLvlMs = value;
    }

    void onProduced(final BufferItem sample) {
        bytesBandwidth += sample.getData().length;

        // The sample that starts the probe also counts toward it, because the next block runs for
        // it too.
        if (probe == PROBE_STATE.SHOULD_START) {
            probeStartDtsMs = sample.ts().dtsMs();
            probeStartRealTimeNs = System.nanoTime();
            probe = PROBE_STATE.IN_PROGRESS;
        }
        if (probe == PROBE_STATE.IN_PROGRESS) {
            bytesProbe += sample.getData().length;
            // Example: start 5000, duration 2000; a sample at DTS 6900 ends it since 7000 >= 7000,
            // and probeDurationMs becomes the real span 1900.
            if (sample.ts().dtsMs()+PROBE_BIAS_MS >= probeStartDtsMs + probeDurationMs) {
                probeDurationMs = sample.ts().dtsMs() - probeStartDtsMs;
                probeEndRealTimeNs = System.nanoTime();
                probe = PROBE_STATE.DONE;
            }
        }
    }

    void onConsumed(final BufferItem sample) {
        bytesRate += sample.getData().length;
        // Decoder-held ms plus the DTS gap to the newest buffered sample; e.g. 100 + (10400 -
        // 10200) = 300 raises onLowBuffer, and below 200 onCriticalBuffer is raised instead.
        bufferLvlMs = mDecoderBufferLvlMs + (buffer.endTs().dtsMs() - sample.ts().dtsMs());
        if (bufferLvlMs < CRITICAL_BUFFER_MS) {
            StreamListener listener = ConnectionManager.INSTANCE.getStreamListener(buffer.getConnectionId());
            if (listener != null)
                listener.onCriticalBuffer(buffer, bufferLvlMs);
        } else
        if (bufferLvlMs < LOW_BUFFER_MS) {
            StreamListener listener = ConnectionManager.INSTANCE.getStreamListener(buffer.getConnectionId());
            if (listener != null)
                listener.onLowBuffer(buffer, bufferLvlMs);
        }
    }

    void resetRate() {
        bytesRate = 0;
    }

    void resetBandwidth() {
        bytesBandwidth = 0;
    }

    void startProbe(long d) {
        bytesProbe = 0;
        probeDurationMs = d;
        probeStartDtsMs = 0;
        probeEndRealTimeNs = probeStartRealTimeNs = 0;
        probe = PROBE_STATE.SHOULD_START;
    }

    boolean canStartProbe() {
        // A DONE probe may be restarted even if its results were never read.
        return probe == PROBE_STATE.NONE || probe == PROBE_STATE.DONE;
    }

    boolean isProbeDone() {
        return probe == PROBE_STATE.DONE;
    }

    void onGetProbeResults() {
        probe = PROBE_STATE.NONE;
    }

    long getProbeRealTimeMs() {
        return (probeEndRealTimeNs-probeStartRealTimeNs)/1_000_000;
    }
}
