/*
 * Gson reads this response, filling each field from the JSON key in its SerializedName; because
 * every field has an initializer, keys missing from the JSON keep those defaults.
 */
package net.ku.ku.module.ts.data.rs.response

import com.google.gson.annotations.SerializedName
import net.ku.ku.module.ts.data.TSLeagueDetail

class AddResp {
    @SerializedName("action")
    val action: String = ""
    @SerializedName("mode")
    var mode: Int = 0
        /**
         * The private setter only limits Kotlin callers, because Gson writes the backing field
         * directly.
         */
        private set
    @SerializedName("ball")
    val ball: String = ""
    @SerializedName("date")
    var date: String? = null
        private set
    @SerializedName("sn")
    var sn: Long = 0
        private set
    @SerializedName("data")
    var data: List<TSLeagueDetail>? = null
        private set
    @SerializedName("server")
    val server: String = ""
}
