/*
 * Gson reads this response into action, ball, date, sn, a TSLeagueDetail list and server, using
 * the same binding and defaults as AddResp.
 */
package net.ku.ku.module.ts.data.rs.response

import com.google.gson.annotations.SerializedName
import net.ku.ku.module.ts.data.TSLeagueDetail

class DelResp {
    @SerializedName("action")
    val action: String = ""
    @SerializedName("ball")
    val ball: String = ""
    @SerializedName("date")
    var date: String? = null
        /**
         * Private setters only limit Kotlin callers, because Gson writes the backing fields
         * directly.
         */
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
