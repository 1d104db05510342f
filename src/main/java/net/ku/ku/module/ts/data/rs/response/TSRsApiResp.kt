package net.ku.ku.module.ts.data.rs.response

import com.google.gson.JsonObject

//  {"statusCode":"200", "message":"OK", "data":{}}
data class TSRsApiResp(
    var statusCode: Int,
    var message: String,
    var data: JsonObject? = null
)
