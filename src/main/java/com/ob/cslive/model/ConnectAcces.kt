package com.ob.cslive.model

/**
 * All fields lack defaults, so each must be given when constructing an entry.
 */
data class ConnectAcces(
    var Department: Int,
    var TunnelID: Int,
    var TunnelName: String,
    var TunnelURL: String
)
