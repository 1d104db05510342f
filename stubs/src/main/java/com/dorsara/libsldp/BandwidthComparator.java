/*
 * Part of the stand-in for the stream player library's missing core (not served): orders stream
 * buffers by bandwidth, lowest first.
 */
package com.dorsara.libsldp;

import java.util.Comparator;

class BandwidthComparator implements Comparator<StreamBuffer> {
    @Override
    public int compare(StreamBuffer b1, StreamBuffer b2) {
        return Integer.compare(b1.getBandwidth(), b2.getBandwidth());
    }
}
