/*
 * Request body with every field defaulted; Type starts as the string "1".
 */
package com.ob.cslive.model

data class CSLiveRequest(
    var AppKey: String = "",
    var Token: String = "",
    var Type: String = "1",
    var Refer: String = ""
)
