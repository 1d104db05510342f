/*
 * Holds a league record whose fields Gson maps by name. getLeague fills this instance from a
 * TSLeagueDetail and returns it, so it can be chained after construction.
 */
package net.ku.ku.module.ts.data

import com.google.gson.annotations.SerializedName

class League {
    @SerializedName("aid")
    var aid: String? = null

    @SerializedName("al")
    var al: String? = null

    @SerializedName("anqc")
    var anqc: String? = null

    @SerializedName("anqcpure")
    var anqcpure: String? = null

    @SerializedName("apx")
    var apx: Int? = null

    @SerializedName("ax")
    var ax: Int? = null

    @SerializedName("bbx")
    var bbx: Int? = null

    /**
     * Has no SerializedName, so Gson matches the field name itself.
     */
    var cid: Int? = null

    @SerializedName("dj")
    var dj: Int? = null

    @SerializedName("top")
    var top: Int? = null

    /**
     * check and tempCheck default to true, and getLeague never changes them.
     */
    var check: Boolean? = true

    var tempCheck: Boolean? = true

    /**
     * Overwrites all ten mapped fields with detail's values as they are, and returns this same
     * instance rather than a copy.
     */
    fun getLeague(detail: TSLeagueDetail): League {
        aid = detail.aid
        anqc = detail.anqc
        al = detail.al
        apx = detail.apx
        ax = detail.ax
        dj = detail.dj
        top = detail.top
        cid = detail.cid
        bbx = detail.bbx
        anqcpure = detail.anqcpure
        return this
    }
}
