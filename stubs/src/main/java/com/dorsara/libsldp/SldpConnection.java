/*
 * Part of the plain stand-in for the stream player library's missing core (not served): an SLDP
 * stream's connection; as every TcpConnection here, it reports the connection failing.
 */
package com.dorsara.libsldp;

import java.io.IOException;
import java.nio.ByteBuffer;

class SldpConnection extends TcpConnection {

    SldpConnection(TcpConnection.Config config) throws IOException {
        super(config);
    }

    @Override
    void onConnect() {
    }

    @Override
    void onRecv(ByteBuffer buffer) {
    }
}
