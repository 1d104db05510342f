/*
 * Holds the settings for one stream. Each constructor first copies mode, buffering, threshold and
 * the media-sync flag from a PlayerConfig, then fills in the URI and either the SLDP playback
 * options or an SRT connection description. Fields that the chosen constructor does not set keep
 * their defaults, such as manual ABR and a preferred bitrate of 65000.
 */
package com.dorsara.libsldp;

import java.net.URI;
import java.net.URISyntaxException;

class StreamConfig {
    String uri;
    SldpPlayer.Mode mode;
    int bufferingMs;
    int thresholdMs;
    int offsetMs;
    boolean steady;
    SldpPlayer.AbrMode abrMode = SldpPlayer.AbrMode.MANUAL;
    SldpPlayer.Size initialResolution;
    SldpPlayer.Size resolutionLimit;
    int preferredBitrate = 65000;
    SrtConfig srtConfig;
    boolean disableMediaSyncApi;

    /**
     * Every other constructor reaches this one through this(...), so the player-wide defaults are
     * copied before any stream-specific field is assigned.
     */
    StreamConfig(PlayerConfig default_config) {
        mode = default_config.mode;
        bufferingMs = default_config.bufferingMs;
        thresholdMs = default_config.thresholdMs;
        disableMediaSyncApi = default_config.disableMediaSyncApi;
    }

    /**
     * Builds a multi-line summary; the SRT line is appended only when an SRT configuration is
     * present.
     */
    public String toString() {
        String res = "uri=" + uri +
                "\nmode=" + mode + ";buffering=" + bufferingMs + ";threshold=" + thresholdMs + ";disableMediaSyncApi=" + disableMediaSyncApi +
                "\noffset=" + offsetMs + ";abrMode=" + abrMode + ";steady=" + steady +
                ";initialResolution=" + initialResolution + ";resolutionLimit=" + resolutionLimit +
                ";preferredBitrate=" + preferredBitrate;
        if (srtConfig != null) {
            res += "\nhost=" + srtConfig.host + ";port=" + srtConfig.port + ";passphrase=" +
                    srtConfig.passphrase + ";pbkeylen=" + srtConfig.pbkeylen + ";latency=" +
                    srtConfig.latency + ";maxbw=" + srtConfig.maxbw + ";streaimd=" +
                    srtConfig.streamid;
        }
        return res;
    }

    StreamConfig(PlayerConfig default_config, String stream_uri) {
        this(default_config);
        uri = stream_uri;
    }

    /**
     * Only the URI and the SLDP playback options are taken here; srtConfig stays null.
     */
    StreamConfig(PlayerConfig default_config, SldpConfig sldp_config) {
        this(default_config);
        uri = sldp_config.uri;
        abrMode = sldp_config.abrMode;
        initialResolution = sldp_config.initialResolution;
        offsetMs = sldp_config.offsetMs;
        preferredBitrate = sldp_config.preferredBitrate;
        resolutionLimit = sldp_config.resolutionLimit;
        steady = sldp_config.steady;
    }

    StreamConfig(PlayerConfig default_config, SrtConfig srt_config) {
        this(default_config);
        try {
            uri = new URI("srt", null, srt_config.host, srt_config.port, null, null, null).toString();
        } catch (URISyntaxException e) {
            // uri stays null when the host cannot form a valid URI
        }
        srtConfig = srt_config;
    }
}
