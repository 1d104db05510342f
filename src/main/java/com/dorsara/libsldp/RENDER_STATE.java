/*
 * States a renderer reports to its listener, ending in started or failed.
 */
package com.dorsara.libsldp;

enum RENDER_STATE {
    READY,
    INITIALIZED,
    STARTED,
    FAILED,
}
