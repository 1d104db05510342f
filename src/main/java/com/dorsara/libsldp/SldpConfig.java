/*
 * Plain public player settings; preferred bitrate defaults to 65000 and ABR mode to MANUAL.
 */
package com.dorsara.libsldp;

public class SldpConfig {
    public String uri;

    public SldpPlayer.Size initialResolution;
    public int preferredBitrate = 65000;

    public SldpPlayer.AbrMode abrMode = SldpPlayer.AbrMode.MANUAL;
    public SldpPlayer.Size resolutionLimit;

    public int offsetMs;
    public boolean steady;
}
