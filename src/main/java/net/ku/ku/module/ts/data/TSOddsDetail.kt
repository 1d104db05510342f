/*
 * Holds one odds row decoded by Gson and keeps its two team sides in display order. switchWithZc
 * swaps the paired side fields once when zc is 0 and play is neither DX nor DS, and the switched
 * flag stops a second swap. updateOdds undoes that swap, copies each non-null field from a fresh
 * row, then swaps again, so incoming data lands in arrival order. compareTo orders rows by dy,
 * then ds, then team name and id, and switched decides which name it reads.
 */
package net.ku.ku.module.ts.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import net.ku.ku.module.ts.value.PlayType

@Keep
class TSOddsDetail : Comparable<TSOddsDetail> {

    var gid: String? = ""

    var aid: String? = ""

    var ta: String? = ""

    var tb: String? = ""

    @SerializedName("a") var a: String? = null // 球隊名 1
    @SerializedName("b") var b: String? = null // 球隊名 2
    @SerializedName("na") var na: String? = null // 球隊名 1
    @SerializedName("nb") var nb: String? = null // 球隊名 2
    /**
     * Set by switchWithZc to na followed by nb, as they stand before any swap.
     */
    var nanbStr: String? = ""

    @SerializedName("bte") var bte: String? = null // 盤口
    @SerializedName("bt") var bt: String? = null // 時間
    @SerializedName("tap") var tap: String? = null // 盤面 1 ---

    @SerializedName("tbp") var tbp: String? = null // 盤面 1 ---

    @SerializedName("tpx") var tpx: Int? = null
    @SerializedName("l") var l: Int? = null
    @SerializedName("pj") var pj: Int? = null // 排序
    @SerializedName("t") var t: String? = null // 主客場
    @SerializedName("cc") var cc: Int? = null // 比分

    @SerializedName("zjzf") var zjzf: String? = null // 盤面 1 ---
    @SerializedName("yjzf") var yjzf: String? = null // 盤面 1 ---

    @SerializedName("c") var c: String? = null // 盤面 3
    @SerializedName("fg") var fg: Int? = null // 盤面 3 的盤口標號
    @SerializedName("rfpk") var rfpk: String? = null // 盤面 3 的顯示機率

    @SerializedName("jzf") var jzf: Int? = null

    @SerializedName("apn") var apn: String? = null
    @SerializedName("apx") var apx: Int? = null

    @SerializedName("gb") var gb: String? = null // 盤面 1 ---

    @SerializedName("ga") var ga: String? = null // 盤面 1 ---

    @SerializedName("ds") var ds: Int? = null // DS/DX 盤面...單
    @SerializedName("dy") var dy: Int? = null // DS/DX 盤面

    @SerializedName("rf3") var rf3: String? = null // 最新賠率 單
    @SerializedName("rf0") var rf0: String? = null // 最新賠率 雙

    @SerializedName("zc") var zc: Int? = null // 0:交換位置

    @SerializedName("gl") var gl: String? = null // 場次
    @SerializedName("amk") var amk: String? = null // 時間
    @SerializedName("tmk") var tmk: String? = null // 時間

    @SerializedName("ct") var ct: String? = null // 標籤
    @SerializedName("id") var id: String? = null // 下注連結
    @SerializedName("gc") var gc: String? = null // SUM 盤面 or DS/DX 盤面
    @SerializedName("pData") var pData: ZqPData? = null // 冠軍 冠軍 id 與 name

    @SerializedName("grp") var grp: Int? = null // 冠軍

    @SerializedName("play") var play: String? = null // gethtml Play

    /**
     * Set by switchWithZc whether or not a swap happened, and it makes compareTo read nb instead
     * of na.
     */
    var switched = false
    /**
     * Set true only when the sides were actually swapped, and nothing here resets it.
     */
    var hasSwitch = false // hasSwitch 盤面 2的主客場

    /**
     * Empty or null strings sort after non-empty ones and two empties tie; otherwise plain String
     * order decides, so "B" against "A" gives 1.
     */
    fun compareStringXandY(x: String? = null, y: String? = null): Int {
        if (x.isNullOrEmpty() && !y.isNullOrEmpty())
            return 1
        if (!x.isNullOrEmpty() && y.isNullOrEmpty())
            return -1
        // 都是空的
        if (x.isNullOrEmpty() && y.isNullOrEmpty())
            return 0
        if (x != null && y != null) {
            if (x > y)
                return 1
            if (x < y)
                return -1
        }
        return 0
    }

    override fun compareTo(other: TSOddsDetail): Int {

        pj?.toInt()?.let { thisPj -> other.pj?.toInt()?.let { otherPj -> thisPj.compareTo(otherPj) } }

        // dy and ds are read with !!, so both rows must carry them before sorting. When neither is
        // -1 the larger value sorts first: this dy 2 against other dy 7 returns 1 at the next
        // check.
        if (dy != -1 && other.dy == -1)
            return 1
        if (dy!! < other.dy!!)
            return 1
        if (dy == -1 && other.dy != -1)
            return -1
        if (dy!! > other.dy!!)
            return -1

        if (ds != -1 && other.ds == -1)
            return 1
        if (ds!! < other.ds!!)
            return 1
        if (ds == -1 && other.ds != -1)
            return -1
        if (ds!! > other.ds!!)
            return -1

        // Once switchWithZc has run, nb is compared; after a swap, nb holds the name that arrived
        // in na.
        return if (!switched) {
            // 比隊伍名稱：字串排序
            val nameCompare = compareStringXandY(this.na, other.na)
            if (nameCompare != 0) {
                nameCompare
            } else {
                // 比ID值：字串排序
                compareStringXandY(this.id, other.id)
            }
        } else {
            // 比隊伍名稱：字串排序
            val nameCompare = compareStringXandY(this.nb, other.nb)
            if (nameCompare != 0) {
                nameCompare
            } else {
                // 比ID值：字串排序
                compareStringXandY(this.id, other.id)
            }
        }
    }

    // zc == 0 互換位置
    fun switchWithZc() {
        // The swap undoes itself, so a second pass after clearing switched restores the original
        // sides.
        if (!switched) {
            nanbStr = this.na + this.nb
            // DS DX 不亂
            if (zc == 0 && !this.play.equals(PlayType.DX.toString()) && !this.play.equals(PlayType.DS.toString())) {
                hasSwitch = true
                // In each line, also evaluates the right side first and its block then writes the
                // old left value there, so the pair exchanges without a temporary.
                this.na = this.nb.also { this.nb = this.na }
                this.zjzf = this.yjzf.also { this.yjzf = this.zjzf }
                this.ga = this.gb.also { this.gb = this.ga }
                this.a = this.b.also { this.b = this.a }
                this.tap = this.tbp.also { this.tbp = this.tap }
            }
            switched = true
        }
    }

    /**
     * Clearing switched and calling switchWithZc swaps a zc 0 row back to arrival order, if zc and
     * play are unchanged, so the raw fields below land on their matching sides.
     */
    fun updateOdds(oddsDetail: TSOddsDetail) {
        switched = false
        switchWithZc()

        // SUM
        oddsDetail.bt?.let { this.bt = it }
        oddsDetail.bte?.let { this.bte = it }
        oddsDetail.apn?.let { this.apn = it }
        oddsDetail.tpx?.let { this.tpx = it }

        oddsDetail.tap?.let { this.tap = it }
        oddsDetail.tbp?.let { this.tbp = it }
        oddsDetail.na?.let { this.na = it }
        oddsDetail.nb?.let { this.nb = it }
        oddsDetail.cc?.let { this.cc = it }

        // Switch
        oddsDetail.rf3?.let { this.rf3 = it }

        // Switch
        oddsDetail.rf0?.let { this.rf0 = it }
        oddsDetail.rfpk?.let { this.rfpk = it }

        oddsDetail.l?.let { this.l = it }
        oddsDetail.a?.let { this.a = it }
        oddsDetail.b?.let { this.b = it }
        oddsDetail.c?.let { this.c = it }
        oddsDetail.ga?.let { this.ga = it }
        oddsDetail.gb?.let { this.gb = it }
        oddsDetail.zjzf?.let { this.zjzf = it }
        oddsDetail.yjzf?.let { this.yjzf = it }
        oddsDetail.gl?.let { this.gl = it }

        // SUM
        oddsDetail.pj?.let { this.pj = it }

        // Switch
        oddsDetail.dy?.let { this.dy = it }

        // Switch
        oddsDetail.ds?.let { this.ds = it }

        // Switch
        this.zc = oddsDetail.zc ?: this.zc
        this.zc = oddsDetail.zc ?: this.zc

        // Switch
        oddsDetail.t?.let { this.t = it }

        // SUM
        oddsDetail.fg?.let { this.fg = it }
        oddsDetail.jzf?.let { this.jzf = it }
        // The incoming pData is merged only into an existing pData; when this row has none, it is
        // dropped.
        oddsDetail.pData?.let {
            this.pData?.updatePData(it)
        }

        // Swaps again using the zc that may have just been updated.
        switched = false
        switchWithZc()
    }
}
