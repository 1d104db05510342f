/*
 * Holds the response Type code and the raw Content string returned by post().
 */
package net.ku.sm.service

data class AlternateApiResp(
    val type: Int,
    val content: String
)
