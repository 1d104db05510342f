/*
 * Gson maps one update message onto these annotated private fields, and callers read them only
 * through the getters. It has the same shape as the game update, but it carries a league list
 * under data and has no mode, aid or game fields.
 */
package net.ku.ku.module.ts.data.rs.response

import com.google.gson.annotations.SerializedName

import net.ku.ku.module.ts.data.TSLeagueDetail

class UpdateResp {

    @SerializedName("action")
    private val action: String = ""

    @SerializedName("ball")
    private val ball: String = ""

    @SerializedName("date")
    private var date: String? = null

    @SerializedName("sn")
    private var sn: Long = 0

    /**
     * Stays null when the data key is absent.
     */
    @SerializedName("data")
    private var data:List<TSLeagueDetail>? = null

    @SerializedName("server")
    private val server:String = ""

    fun getAction(): String {
        return action
    }

    fun getBall(): String {
        return ball
    }

    fun getDate(): String? {
        return date
    }

    fun getSn(): Long {
        return sn
    }

    fun getData(): List<TSLeagueDetail>? {
        return data
    }

    fun getServer(): String {
        return server
    }
}
