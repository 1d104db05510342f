/*
 * Part of the plain stand-in for the stream player library's missing core (not served): the HTTP
 * response reader of the Icecast connection. No response arrives here, so none is read.
 */
package com.dorsara.libsldp;

class HttpParser {

    /** -1: not a response. */
    int parse(byte[] data, int length) {
        return -1;
    }

    boolean getComplete() { return false; }
    int getStatusCode() { return 0; }
    String getStatusText() { return ""; }
    String getContentType() { return ""; }
    int getMetadataInterval() { return 0; }
}
