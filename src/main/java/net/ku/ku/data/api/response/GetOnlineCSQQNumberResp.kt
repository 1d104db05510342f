/*
 * Carries an online support QQ number and link, both non-null strings with no defaults.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

class GetOnlineCSQQNumberResp(
    //QQPC号
    @SerializedName("QQPCNumber")
    val QQPCNumber: String,

    //QQPC链接
    @SerializedName("QQPCUrl")
    val QQPCUrl: String
)
