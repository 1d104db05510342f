/*
 * Part of the plain stand-in for the stream player library's missing core (not served; decoding
 * needs a device): a frame's presentation and decoding time.
 */
package com.dorsara.libsldp;

final class Timestamp {
    private final long ptsMs;

    Timestamp() {
        this(0);
    }

    Timestamp(long ptsMs) {
        this.ptsMs = ptsMs;
    }

    long pts() { return ptsMs * 1000; }
    long ptsUs() { return ptsMs * 1000; }
    long dtsUs() { return ptsMs * 1000; }
    long ptsMs() { return ptsMs; }
    long dtsMs() { return ptsMs; }
}
