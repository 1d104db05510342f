package com.dorsara.libsldp;

/**
 * User-facing error texts shared by the player classes.
 */
abstract class Messages {
    /**
     * Error message for use of the player after {@link com.dorsara.libsldp.SldpPlayer#release()}
     */
    static final String err_after_release = "After release(), player is no longer available";
    /**
     * Error message for a null surface when video playback is requested
     */
    static final String err_null_surface = "Passed null surface, but requested video playback";

    /**
     * Message sent to {@link com.dorsara.libsldp.SldpPlayer.PlayerListener}
     * with {@link com.dorsara.libsldp.SldpPlayer.Status#CODEC_ERROR}
     * if the audio stream has no codec data to initialize the decoder.
     */
    static final String err_parse_audio_header = "Can't parse audio sequence header";
}
