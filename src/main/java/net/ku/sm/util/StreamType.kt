/*
 * Lists the kinds of stream the player can handle.
 */
package net.ku.sm.util

enum class StreamType {
    HLS,
    SLDP,
    WS,
    RADAR,
    SMARTRADAR;
}
