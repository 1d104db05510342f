/*
 * Describes the JSON body of a game-result reply in a form Gson can fill, with the outer class
 * extending BaseErrorResp. It holds five nullable lists at the top level, and three of them are
 * typed with the nested classes. Each annotated property takes the value of the JSON key named in
 * its SerializedName, so a Kotlin name can differ from its wire key. Alliance entries also carry
 * unannotated state and two lists typed with the sibling classes, so one entry can group result
 * rows and plays.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName

class GetGameResultResp : BaseErrorResp() {

    /**
     * Every top-level list defaults to null, so a key missing from the payload leaves the property
     * null rather than empty, and readers must check for null before iterating.
     */
    @SerializedName("BallSort")
    var ballSort: List<String>? = null

    @SerializedName("ListDate")
    var listDate: List<String>? = null

    @SerializedName("listGameResultInfo")
    var listGameResultInfo: List<ListGameResultInfo>? = null

    /**
     * One result row. The two properties without SerializedName, viewType and jsMode, are matched
     * by Gson on their own names, so they keep 0 and an empty string when the payload has no such
     * keys.
     */
    class ListGameResultInfo {

        var viewType: Int = 0

        @SerializedName("s_f_bsjg1_jushu")
        var s_f_bsjg1_jushu: String = ""

        @SerializedName("s_f_bsjg2_jushu")
        var s_f_bsjg2_jushu: String = ""

        /**
         * A key containing bsjg1 feeds a ta-prefixed property and the matching bsjg2 key feeds the
         * tb-prefixed one, so each pair holds the same figure for the two sides; this pattern
         * repeats through the qwf pair below.
         */
        @SerializedName("s_f_bsjg1_qc")
        var taQc: String = ""
        @SerializedName("s_f_bsjg2_qc")
        var tbQc: String = ""

        @SerializedName("s_f_bsjg1_sbc")
        var taSbc: String = ""
        @SerializedName("s_f_bsjg2_sbc")
        var tbSbc: String = ""

        @SerializedName("s_f_bsjg1_xbc")
        var taXbc: String = ""
        @SerializedName("s_f_bsjg2_xbc")
        var tbXbc: String = ""

        @SerializedName("s_f_bz")
        var s_f_bz: String = ""
        @SerializedName("s_f_gamedate")
        var s_f_gamedate: String = ""
        @SerializedName("s_f_pjbj")
        var s_f_pjbj: String = ""
        @SerializedName("s_f_playid")
        var s_f_playid: String = ""
        @SerializedName("s_f_playtmid1")
        var s_f_playtmid1: String = ""
        @SerializedName("s_f_playtmid2")
        var s_f_playtmid2: String = ""
        /**
         * Unlike its neighbours this property is declared nullable, so code reading it has to
         * handle null as well as the empty-string default.
         */
        @SerializedName("s_f_rrf0")
        var s_f_rrf0: String? = ""
        @SerializedName("s_f_rrf3")
        var s_f_rrf3: String = ""

        @SerializedName("s_f_teama")
        var teamA: String = ""

        @SerializedName("s_f_teamaQC")
        var s_f_teamaQC: String = ""
        @SerializedName("s_f_teamaplay")
        var s_f_teamaplay: String = ""

        @SerializedName("s_f_teamb")
        var teamB: String = ""

        @SerializedName("s_f_teambQC")
        var s_f_teambQC: String = ""
        @SerializedName("s_f_zc")
        var s_f_zc: String = ""
        @SerializedName("s_f_number")
        var s_f_number: String = ""
        @SerializedName("s_f_playxh")
        var s_f_playxh: String = ""
        @SerializedName("s_f_scene")
        var s_f_scene: String = ""
        @SerializedName("s_f_balltype")
        var s_f_balltype: String = ""

        @SerializedName("s_f_bsjg1_dyj")
        var taDyj: String = ""
        @SerializedName("s_f_bsjg2_dyj")
        var tbDyj: String = ""

        @SerializedName("s_f_bsjg1_dej")
        var taDej: String = ""
        @SerializedName("s_f_bsjg2_dej")
        var tbDej: String = ""

        @SerializedName("s_f_bsjg1_dsj")
        var taDsj: String = ""
        @SerializedName("s_f_bsjg2_dsj")
        var tbDsj: String = ""

        @SerializedName("s_f_bsjg1_dsij")
        var taDsij: String = ""
        @SerializedName("s_f_bsjg2_dsij")
        var tbDsij: String = ""

        @SerializedName("s_f_bsjg1_dwj")
        var taDwj: String = ""
        @SerializedName("s_f_bsjg2_dwj")
        var tbDwj: String = ""

        @SerializedName("s_f_bsjg1_dlj")
        var taDlj: String = ""
        @SerializedName("s_f_bsjg2_dlj")
        var tbDlj: String = ""

        @SerializedName("s_f_bsjg1_dqj")
        var taDqj: String = ""
        @SerializedName("s_f_bsjg2_dqj")
        var tbDqj: String = ""

        @SerializedName("s_f_bsjg1_dbj")
        var taDbj: String = ""
        @SerializedName("s_f_bsjg2_dbj")
        var tbDbj: String = ""

        @SerializedName("s_f_bsjg1_djj")
        var taDjj: String = ""
        @SerializedName("s_f_bsjg2_djj")
        var tbDjj: String = ""

        @SerializedName("s_f_bsjg1_jj")
        var taJj: String = ""
        @SerializedName("s_f_bsjg2_jj")
        var tbJj: String = ""

        @SerializedName("s_f_bsjg1_qsf")
        var taQsf: String = ""
        @SerializedName("s_f_bsjg2_qsf")
        var tbQsf: String = ""

        @SerializedName("s_f_bsjg1_qwf")
        var taQwf: String = ""
        @SerializedName("s_f_bsjg2_qwf")
        var tbQwf: String = ""

        @SerializedName("s_f_xh")
        var s_f_xh: String = ""

        /**
         * This pair follows the same 1 and 2 split but keeps the raw key names instead of ta and
         * tb prefixes.
         */
        @SerializedName("s_f_bsjg1_panshu")
        var s_f_bsjg1_panshu: String = ""
        @SerializedName("s_f_bsjg2_panshu")
        var s_f_bsjg2_panshu: String = ""

        var jsMode: String = ""
    }


    @SerializedName("ListPlayInfos")
    var listPlayInfos: List<ListPlayInfos>? = null

    /**
     * One play entry, which pairs an id with its display name; both default to an empty string
     * when the key is absent.
     */
    class ListPlayInfos {

        @SerializedName("s_playid")
        var s_playid: String = ""

        @SerializedName("s_playName")
        var s_playName: String = ""
    }


    /**
     * The wire key is spelled listGameResultAlianceInfo, and the annotation maps it onto this
     * differently spelled property.
     */
    @SerializedName("listGameResultAlianceInfo")
    var listGameResultAllianceInfo: List<ListGameResultAllianceInfo>? = null

    class ListGameResultAllianceInfo {
        @SerializedName("s_AllianceName")
        var allianceName: String = ""

        @SerializedName("s_AllianceNameQC")
        var allianceNameQC: String = ""

        @SerializedName("s_AllianceOrderby")
        var allianceOrderby: String = ""

        @SerializedName("s_GameDate ")
        var gameDate: String = ""

        @SerializedName("s_Letters")
        var s_Letters: String = ""

        @SerializedName("s_dj")
        var s_dj: String = ""

        @SerializedName("s_PlayId")
        var playId: String = ""

        @SerializedName("s_PlayName")
        var playName: String = ""

        @SerializedName("s_PlayNameQC")
        var playNameQC: String = ""

        @SerializedName("s_f_BallPlayXh")
        var s_f_BallPlayXh: String = ""

        /**
         * This property is nullable, unlike the jsMode of the same name on ListGameResultInfo,
         * which is a non-null String with no annotation.
         */
        @SerializedName("s_f_jsmode")
        var jsMode: String? = ""

        @SerializedName("s_f_pjbj")
        var s_f_pjbj: String = ""

        @SerializedName("s_f_xh")
        var s_f_xh: String = ""

        /**
         * None of these five properties has a SerializedName, and none appears among the annotated
         * keys. Gson leaves them at the defaults shown unless the payload has keys spelled exactly
         * like them.
         */
        var check = true
        var tempCheck = true
        var viewType: Int = 0
        var expand: Boolean = false
        var headType: Int = 0


        /**
         * Both lists default to null and reuse the sibling classes, so one alliance entry can hold
         * its own result rows and plays.
         */
        var contentList: List<ListGameResultInfo>? = null

        var playList: List<ListPlayInfos>? = null
    }
}
