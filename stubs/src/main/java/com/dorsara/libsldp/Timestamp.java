/*
 * Part of the stand-in for the stream player library's missing core (not served; decoding needs a
 * device): a frame's presentation and decoding time, kept in microseconds.
 */
package com.dorsara.libsldp;

final class Timestamp {
    private final long ptsUs;
    private final long dtsUs;

    Timestamp() {
        this(0, 0);
    }

    Timestamp(long ptsMs) {
        this(ptsMs * 1000, ptsMs * 1000);
    }

    private Timestamp(long ptsUs, long dtsUs) {
        this.ptsUs = ptsUs;
        this.dtsUs = dtsUs;
    }

    static Timestamp ofUs(long ptsUs, long dtsUs) {
        return new Timestamp(ptsUs, dtsUs);
    }

    long pts() { return ptsUs; }
    long ptsUs() { return ptsUs; }
    long dtsUs() { return dtsUs; }
    long ptsMs() { return ptsUs / 1000; }
    long dtsMs() { return dtsUs / 1000; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Timestamp)) return false;
        Timestamp t = (Timestamp) o;
        return t.ptsUs == ptsUs && t.dtsUs == dtsUs;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(ptsUs) * 31 + Long.hashCode(dtsUs);
    }
}
