package net.ku.sm.data

/**
 * Pairs a cdn value with its url.
 */
data class CdnMap(
    val cdn: String,
    val url: String
)
