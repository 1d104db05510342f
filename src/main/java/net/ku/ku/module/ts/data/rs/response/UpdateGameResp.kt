/*
 * Gson fills each private field from the JSON key named in its annotation, and callers read the
 * values only through the matching getters. The class has a no-argument constructor, so keys
 * missing from the JSON keep the defaults set here: action and server stay empty, mode and sn stay
 * zero.
 */
package net.ku.ku.module.ts.data.rs.response

import com.google.gson.annotations.SerializedName

import net.ku.ku.module.ts.data.TSGameDetail

class UpdateGameResp {

    @SerializedName("action")
    private val action: String = ""

    @SerializedName("ball")
    private val ball: String = ""

    @SerializedName("mode")
    private var mode:Int = 0

    @SerializedName("date")
    private var date: String? = null

    @SerializedName("sn")
    private var sn:Long = 0

    @SerializedName("aid")
    private var aid:String? = null

    /**
     * Stays null when the message has no game key, so callers must check before iterating.
     */
    @SerializedName("game")
    private var game:List<TSGameDetail>? = null

    @SerializedName("server")
    private val server:String = ""

    fun getAction(): String {
        return action
    }

    fun getBall(): String {
        return ball
    }

    fun getMode():Int{
        return mode
    }

    fun getDate(): String? {
        return date
    }

    fun getSn():Long {
        return sn
    }

    fun getAid(): String? {
        return aid
    }

    fun getGame(): List<TSGameDetail>? {
        return game
    }

    fun getServer(): String {
        return server
    }
}
