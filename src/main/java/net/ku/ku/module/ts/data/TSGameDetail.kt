/*
 * Models a game record read by Gson and keeps it current as partial updates arrive. switchWithZc
 * swaps six paired fields when zc is 0, and switched stops a second swap. updateGame undoes and
 * redoes that swap around merging a partial record, then refreshes matching odds. compareTo orders
 * games by gd and then team names via compareTeamName, adding tpx for soccer-family types, using
 * the game type held by the shared TSGamesDataCenter instance.
 */
package net.ku.ku.module.ts.data

import com.github.promeg.pinyinhelper.Pinyin
import com.google.gson.annotations.SerializedName
import java.text.Collator
import java.util.Locale
import net.ku.ku.module.ts.data.rs.rsBean.Update
import net.ku.ku.module.ts.value.BallTyp

class TSGameDetail : Comparable<TSGameDetail> {

    @SerializedName("gid")
    var gid: String? = null
        /**
         * Only deserialization assigns gid; updateGame never copies it, so a merged update keeps
         * the original id.
         */
        private set
    @SerializedName("mid")
    var mid: String? = null
    @SerializedName("ta")
    var ta: String? = null
    @SerializedName("tb")
    var tb: String? = null
    @SerializedName("sta")
    var sta: String? = null
    @SerializedName("sca")
    var sca: String? = null
    @SerializedName("scb")
    var scb: String? = null
    @SerializedName("odds")
    var odds: List<TSOddsDetail>? = null
    @SerializedName("gd")
    var gd: String? = null      //聯盟名字
    @SerializedName("ra")
    var ra: String? = null      //主隊領先比
    @SerializedName("rb")
    var rb: String? = null      //客隊領先比
    @SerializedName("gqsj")
    var gqsj: String? = null
    @SerializedName("dte")
    var dte: String? = null
    @SerializedName("zjzf")
    var zjzf: String? = null
    @SerializedName("yjzf")
    var yjzf: String? = null
    @SerializedName("more")
    var more: Int? = null
    @SerializedName("grp")
    var grp: Int? = null
    @SerializedName("rf3")
    var rf3: Int? = null
    @SerializedName("rmt")
    var rmt: String? = null
    @SerializedName("lvc")
    var lvc: String? = null
    @SerializedName("lvt")
    var lvt: String? = null
    @SerializedName("zbw")
    var zbw: String? = null
    @SerializedName("fg")
    var fg: Int? = null         //球種變換
    @SerializedName("jzf")
    var jzf: Int? = null
    @SerializedName("zc")
    var zc: Int? = null         //足球類球种zc参数
    @SerializedName("ct")
    var ct: String? = null
    @SerializedName("nc")
    var nc: String? = null
    @SerializedName("nd")
    var nd: String? = null
    @SerializedName("rsa")
    var rsa: String? = null
    @SerializedName("rsb")
    var rsb: String? = null
    @SerializedName("kzdp")
    var kzdp: Int? = null
    @SerializedName("rte")
    var rte: Int? = null

    //串单使用
    @SerializedName("tapure")
    var tapure: String? = null
    @SerializedName("tbpure")
    var tbpure: String? = null
    @SerializedName("tpx")
    var tpx: Int? = null

    //标签
    @SerializedName("gtg")
    var gtg: String? = null     //标签，赛事类型【 1滚球，2今日，3早盘】

    /**
     * True once the pairs are swapped for zc 0, so repeated switchWithZc calls do not swap them
     * back; updateGame clears it to force a swap.
     */
    var switched = false

    /**
     * An empty string means not yet captured: the first switchWithZc copies ta and tb in before
     * swapping, and a null copied in stays, since only empty triggers a refill.
     */
    var tempTa: String? = ""
    var tempTb: String? = ""

    fun switchWithZc(){
        if(tempTa == ""){
            tempTa = ta
        }
        if(tempTb == ""){
            tempTb = tb
        }
        // Only a non-null zc of exactly 0 swaps; null or any other value leaves the fields in
        // received order.
        if (zc != null && zc == 0) {
            if(!switched) {
                //switch where data needed switch
                var a = ta
                ta = tb
                tb = a
                a = nc
                nc = nd
                nd = a
                a = zjzf
                zjzf = yjzf
                yjzf = a
                a = sca
                sca = scb
                scb = a
                a = ra
                ra = rb
                rb = a
                a = rsa
                rsa = rsb
                rsb = a
                switched = true
            }
        }
    }

    /**
     * Every non-null field in gameDetail overwrites the stored one, and nulls keep it. Returns one
     * Update per incoming odd that matched a stored odd, carrying aid, this gid and the odd id.
     */
    fun updateGame(gameDetail: TSGameDetail, aid: String? = null): List<Update> {

        // Clearing switched and swapping again flips stored pairs back to received order when the
        // old zc was 0, so incoming paired values land on the sides they arrived on.
        switched = false
        switchWithZc()
        this.ta = gameDetail.ta ?: this.ta
        this.tb = gameDetail.tb ?: this.tb
        this.rf3 = gameDetail.rf3 ?: this.rf3
        this.gd = gameDetail.gd ?: this.gd
        this.dte = gameDetail.dte ?: this.dte
        this.mid = gameDetail.mid ?: this.mid
        this.gtg = gameDetail.gtg ?: this.gtg
        this.gqsj = gameDetail.gqsj ?: this.gqsj
        this.more = gameDetail.more ?: this.more
        this.lvc = gameDetail.lvc ?: this.lvc
        this.lvt = gameDetail.lvt ?: this.lvt
        this.zbw = gameDetail.zbw ?: this.zbw
        this.fg = gameDetail.fg ?: this.fg
        this.jzf = gameDetail.jzf ?: this.jzf
        this.ra = gameDetail.ra ?: this.ra
        this.rb = gameDetail.rb ?: this.rb
        // zc is merged before the second swap, so a change from 0 to 1 leaves fields unswapped and
        // a change to 0 swaps them.
        this.zc = gameDetail.zc ?: this.zc
        this.ct = gameDetail.ct ?: this.ct
        this.nc = gameDetail.nc ?: this.nc
        this.nd = gameDetail.nd ?: this.nd
        this.zjzf = gameDetail.zjzf ?: this.zjzf
        this.yjzf = gameDetail.yjzf ?: this.yjzf
        this.sca = gameDetail.sca ?: this.sca
        this.scb = gameDetail.scb ?: this.scb
        this.sta = gameDetail.sta ?: this.sta
        this.rmt = gameDetail.rmt ?: this.rmt
        this.grp = gameDetail.grp ?: this.grp
        this.rsa = gameDetail.rsa ?: this.rsa
        this.rsb = gameDetail.rsb ?: this.rsb
        this.kzdp = gameDetail.kzdp ?: this.kzdp
        this.tapure = gameDetail.tapure ?: this.tapure
        this.tbpure = gameDetail.tbpure ?: this.tbpure
        this.tpx = gameDetail.tpx ?: this.tpx
        this.rte = gameDetail.rte ?: this.rte
        switched = false
        switchWithZc()
        var updates: List<Update> = mutableListOf()
        // An incoming odd is matched to a stored odd by id and play, all non-null; unmatched
        // incoming odds are dropped, not added, and nothing runs while this.odds is null.
        if (gameDetail.odds != null) {
            for (odd in gameDetail.odds!!) {
                if (this.odds == null) {
                    continue
                }
                for (fix_odd in this.odds!!) {
                    if (odd.id != null && odd.play != null) {
                        if (fix_odd.id != null && fix_odd.play != null) {
                            if (fix_odd.id == odd.id && fix_odd.play == odd.play) {
                                fix_odd.updateOdds(odd)
                                // The break stops at the first stored match, so among duplicate id
                                // and play pairs only the earliest entry is updated.
                                updates = updates + listOf(Update(aid, this.gid, odd.id))
                                break
                            }
                        }
                    }
                }
            }
        }
        return updates
    }

    override fun compareTo(other: TSGameDetail): Int {
        var result = 0
        // The type comes from the global data center, not from this game, so the same two games
        // can compare differently after gameType changes.
        val type = BallTyp.getEnum(TSGamesDataCenter.getInstance().gameType)

        when (type) {
            // Soccer-family order is gd, tapure, tbpure, then tpx ascending; a key where either
            // side is null is skipped with result still 0.
            BallTyp.Soccer, BallTyp.FiveBigLeague, BallTyp.WorldCup, BallTyp.ChampionsLeague -> {

                if (gd != null && other.gd != null) {
                    result = gd!!.compareTo(other.gd!!)
                    result = if(result>0) 1 else if(result<0) -1 else 0
                }

                if (result != 0) return result

                if (tapure != null && other.tapure != null) {
                    result = compareTeamName(tapure!!, other.tapure!!)
                }

                if (result != 0) return result

                if (tbpure != null && other.tbpure != null) {
                    result = compareTeamName(tbpure!!, other.tbpure!!)
                }

                if (result != 0) return result

                if (tpx != null && other.tpx != null) {
                    result = if (tpx!! > other.tpx!!) 1 else if (tpx!! < other.tpx!!) -1 else 0
                }

                return result
            }

            else -> {
                // Other types use the same chain without tpx, so games differing only in tpx
                // compare equal.
                if (gd != null && other.gd != null) {
                    result = gd!!.compareTo(other.gd!!)
                    result = if(result>0) 1 else if(result>=0) 0 else -1
                }

                if (result != 0) return result

                if (tapure != null && other.tapure != null) {
                    result = compareTeamName(tapure!!, other.tapure!!)
                }

                if (result != 0) return result

                if (tbpure != null && other.tbpure != null) {
                    result = compareTeamName(tbpure!!, other.tbpure!!)
                }

                return result
            }
        }
    }

    /**
     * Walks both names one character at a time. Two Chinese characters are ordered by the
     * simplified-Chinese Collator and, when equal, the walk moves on; a lone Chinese character
     * sorts after a non-Chinese one; a non-Chinese pair ends the walk with a compare of the whole
     * strings. Example: "北京" against "北" matches at index 0, then the other name runs out at index
     * 1, giving 1.
     */
    fun compareTeamName(oriKeyT:String, otherKeyT: String):Int{
        // The character arrays hold only the text before the first delimiter, while the
        // non-Chinese fallback compares the full strings.
        val cArray = oriKeyT.split("\\|\\|")[0].toCharArray()
        val cCompareArray = otherKeyT.split("\\|\\|")[0].toCharArray()

        for(index in 0..oriKeyT.length-1){
            val c = cArray[index]
            if(otherKeyT.length>index){
                val cCompare = cCompareArray[index]
                if(Pinyin.isChinese(c) && Pinyin.isChinese(cCompare)){
                    val cn = Collator.getInstance(Locale.SIMPLIFIED_CHINESE)
                    val res = cn.compare(c.toString(), cCompare.toString())

                    return if(res>0){
                        1
                    }else if(res<0){
                        -1
                    }else{
                        // Equal Chinese characters at the last index of oriKeyT end the comparison
                        // as 0.
                        if(index==oriKeyT.length-1){
                            0
                        }else{
                            continue
                        }
                    }
                }else{
                    // For example, "上海" against "ABC" returns 1 at index 0.
                    if(Pinyin.isChinese(c)){
                        return 1
                    }else if(Pinyin.isChinese(cCompare)){
                        return -1
                    }else{
                        // Decided at the first non-Chinese pair even if those characters match:
                        // "A北" against "A上" is settled here at index 0 by full-string code-unit
                        // order, and the raw value is returned.
                        return oriKeyT.compareTo(otherKeyT)
                    }
                }
            }else{
                // Every earlier pair matched and oriKeyT is longer, so the longer name sorts
                // after.
                return 1 //取决于超过位数的字串应该排在前/后？
            }
        }
        // Reached only for an empty oriKeyT, since every index returns or continues and the last
        // one returns.
        return 0
    }
}
