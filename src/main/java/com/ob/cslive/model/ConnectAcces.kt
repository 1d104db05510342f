/*
 * Tunnel entry from the login reply; TunnelID and TunnelURL are read from capitalized JSON keys.
 */
package com.ob.cslive.model

import com.google.gson.annotations.SerializedName

data class ConnectAcces(
    var Department: Int,
    @SerializedName("TunnelID") var tunnelID: Int,
    var TunnelName: String,
    @SerializedName("TunnelURL") var tunnelURL: String
)
