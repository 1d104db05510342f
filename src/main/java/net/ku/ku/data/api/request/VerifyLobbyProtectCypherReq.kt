/*
 * Gson request body pairing a cypher with game and sub-game IDs, all required non-null strings.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class VerifyLobbyProtectCypherReq(
    @SerializedName("Cypher")
    val cypher: String,
    @SerializedName("GameID")
    val gameID: String,
    @SerializedName("SubGameID")
    val subGameID: String,
)
