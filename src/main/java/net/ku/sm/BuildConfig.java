package net.ku.sm;

import net.ku.sm.service.WSRepo;

/**
 * Build settings of the live-streaming module.
 */
public final class BuildConfig {
    /** The socket repository the module talks through (WSFakeRepo answers from canned data). */
    public static final WSRepo ws = new WSRepo();
}
