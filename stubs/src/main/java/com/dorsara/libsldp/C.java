/*
 * Part of the stand-in for the stream player library's missing core (not served; decoding needs a
 * device): shared constants.
 */
package com.dorsara.libsldp;

final class C {
    /** Play time deviations (seconds) below this count as in sync in steady mode. */
    static final double STEADY_MIN_DEVIATION = 0.05;

    private C() {
    }
}
