/*
 * Carries the values that getSignalrQueryString joins. By default, UserType is "A", Tunnel is 1
 * and Source is 5.
 */
package com.ob.cslive.model

data class SignalrQueryData(
    var Token: String = "",
    var AppKey: String = "",
    var UserType: String = "A",
    var LoginID: String = "",
    var UserID: Long = 0,
    var ExpiredToken: String = "",
    var Tunnel: Int = 1,
    var ResponseID: String = "",
    var Source: Int = 5
)
