/*
 * Holds an index and a presentation time in milliseconds for one item.
 */
package com.dorsara.libsldp;

class RenderItem {
    int index;
    long presentationTimeMs;
}
