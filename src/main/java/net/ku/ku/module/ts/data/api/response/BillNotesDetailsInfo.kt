/*
 * Holds one bill entry that Gson reads from JSON, with every value kept as a string and no parsing
 * or checks here. Most fields are nullable and stay null when their key is absent. s_f_id and
 * s_f_DCinfoID1 default to an empty string instead. Nested SubBillInfo items repeat nine of the
 * parent's keys.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName

class BillNotesDetailsInfo {
    @SerializedName("s_f_mo5")
    var s_f_mo5: String? = null

    @SerializedName("s_f_SurplusMoney")
    var s_f_SurplusMoney: String? = null

    @SerializedName("s_f_alliance")
    var s_f_alliance: String? = null

    @SerializedName("s_f_money")
    var s_f_money: String? = null

    @SerializedName("s_f_type")
    var s_f_type: String? = null

    @SerializedName("s_f_time")
    var s_f_time: String? = null

    @SerializedName("s_f_js")
    var s_f_js: String? = null

    @SerializedName("s_f_scene")
    var s_f_scene: String? = null

    @SerializedName("s_f_team")
    var s_f_team: String? = null

    @SerializedName("s_f_rrf0")
    var s_f_rrf0: String? = null

    @SerializedName("s_f_rrf3")
    var s_f_rrf3: String? = null

    @SerializedName("s_f_typ")
    var s_f_typ: String? = null

    @SerializedName("s_f_BillType")
    var s_f_BillType: String? = null

    @SerializedName("s_f_gameid")
    var s_f_gameid: String? = null

    @SerializedName("s_f_yssy")
    var s_f_yssy: String? = null

    /**
     * This field is non-null with an empty default, so a missing key leaves "" rather than null.
     * The initializer runs because the all-default class gives Gson a no-argument constructor.
     */
    @SerializedName("s_f_id")
    var s_f_id: String = ""

    @SerializedName("s_f_DSAndGQPk")
    var s_f_DSAndGQPk: String? = null

    @SerializedName("s_f_StrDemo")
    var s_f_StrDemo: String? = null

    @SerializedName("s_f_pl")
    var s_f_pl: String? = null

    @SerializedName("s_f_ty")
    var s_f_ty: String? = null

    @SerializedName("s_f_PureDel")
    var s_f_PureDel: String? = null

    @SerializedName("s_f_result")
    var s_f_result: String? = null

    @SerializedName("s_f_mresult")
    var s_f_mresult: String? = null

    @SerializedName("s_f_jzf")
    var s_f_jzf: String? = null

    @SerializedName("s_f_del")
    var s_f_del: String? = null

    @SerializedName("s_f_jxstatus")
    var s_f_jxstatus: String? = null

    @SerializedName("s_f_DCinfoID1")
    var s_f_DCinfoID1: String = ""

    var subBillList: MutableList<SubBillInfo>? = null

    /**
     * The child fields carry no annotations, so the same field-name matching applies to them.
     * s_f_DCinfoID1 again defaults to empty.
     */
    class SubBillInfo {

        var s_f_pl: String? = null

        var s_f_team: String? = null

        var s_f_rrf0: String? = null

        var s_f_rrf3: String? = null

        var s_f_typ: String? = null

        var s_f_gameid: String? = null

        var s_f_type: String? = null

        var s_f_DSAndGQPk: String? = null

        var s_f_DCinfoID1: String = ""

    }

}
