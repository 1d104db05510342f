/*
 * Orders stream buffers by frame height only, smallest first; width is ignored and equal heights
 * compare equal.
 */
package com.dorsara.libsldp;

import java.util.Comparator;

class ResolutionComparator implements Comparator<StreamBuffer> {
    @Override
    public int compare(StreamBuffer b1, StreamBuffer b2) {
        return Integer.valueOf(b1.getSize().height)
                .compareTo(Integer.valueOf(b2.getSize().height));
    }
}
