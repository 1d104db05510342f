/*
 * Merges a newer league snapshot into this one and reports what changed at game level.
 * updateLeague copies each non-null scalar from the incoming detail over the stored value, leaving
 * aid untouched. It then pairs incoming games with stored games by equal non-null gid, lets each
 * stored game merge its counterpart, and collects the Update values that result.
 */
package net.ku.ku.module.ts.data

import com.google.gson.annotations.SerializedName

import net.ku.ku.module.ts.data.rs.rsBean.Update

class TSLeagueDetail {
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

    @SerializedName("cid")
    var cid: Int? = null

    @SerializedName("dj")
    var dj: Int? = null

    @SerializedName("game")
    var game: List<TSGameDetail>? = null

    @SerializedName("top")
    var top: Int? = null

    fun updateLeague(detail: TSLeagueDetail): List<Update> {
        var leagueUdntList = listOf<Update>()
        anqc = detail.anqc ?: anqc
        anqcpure = detail.anqcpure ?: anqcpure
        ax = detail.ax ?: ax
        top = detail.top ?: top
        al = detail.al ?: al
        dj = detail.dj ?: dj
        apx = detail.apx ?: apx
        cid = detail.cid ?: cid
        bbx = detail.bbx ?: bbx
        // A null incoming list returns the empty result after the scalars above are merged; a null
        // stored list skips every game, so nothing is reported.
        for (gameData in detail.game ?: return leagueUdntList) {
            for (gameOld in game ?: continue) {
                if (!(gameData.gid == null || gameOld.gid == null)) {
                    if (gameOld.gid == gameData.gid) {
                        val gameUdntList = gameOld.updateGame(gameData, aid)
                        if (gameUdntList.isEmpty()) {
                            // A matched game that reports no changes still yields one Update built
                            // from the league aid, the gid and null.
                            leagueUdntList = leagueUdntList + listOf(Update(aid, gameData.gid, null))
                        } else {
                            leagueUdntList = leagueUdntList + gameUdntList
                        }
                        break
                    }
                }
            }
        }
        return leagueUdntList
    }
}
