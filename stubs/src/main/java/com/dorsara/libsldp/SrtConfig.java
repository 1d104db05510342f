/*
 * Part of the stand-in for the stream player library's missing core (not served): the settings of
 * an SRT stream.
 */
package com.dorsara.libsldp;

public class SrtConfig {
    public enum ConnectMode { CALLER, LISTENER, RENDEZVOUS }

    public String host;
    public int port;
    public String passphrase;
    public int pbkeylen = 16;
    public int latency = 120;
    public long maxbw;
    public String streamid;
    public ConnectMode connectMode = ConnectMode.CALLER;
}
