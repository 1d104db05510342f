/*
 * Holds one game record that Gson reads from JSON, with every value kept as a string. The first
 * fourteen fields are nullable and stay null when their key is missing. The fields from s_f_teama
 * onward default to an empty string, so callers can use them without null checks. The s_f_bsjg
 * fields come in 1 and 2 pairs that share each suffix.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName

class GameInfo {
    @SerializedName("s_id")
    var s_id: String? = null

    @SerializedName("s_f_CountryType")
    var s_f_CountryType: String? = null

    @SerializedName("s_f_zc")
    var s_f_zc: String? = null

    @SerializedName("s_f_scene")
    var s_f_scene: String? = null

    /**
     * This is a separate JSON key from s_f_balltype further down. This one is nullable, while that
     * one defaults to an empty string.
     */
    @SerializedName("s_balltype")
    var s_balltype: String? = null

    @SerializedName("s_f_gamedate")
    var s_f_gamedate: String? = null

    @SerializedName("s_f_playtmid1")
    var s_f_playtmid1: String? = null

    @SerializedName("s_f_playtmid2")
    var s_f_playtmid2: String? = null

    @SerializedName("s_f_playid")
    var s_f_playid: String? = null

    @SerializedName("s_f_ballid")
    var s_f_ballid: String? = null

    @SerializedName("s_f_bz")
    var s_f_bz: String? = null

    @SerializedName("s_f_pdsy")
    var s_f_pdsy: String? = null

    @SerializedName("s_f_pjbj")
    var s_f_pjbj: String? = null

    @SerializedName("s_f_kzdp")
    var s_f_kzdp: String? = null

    @SerializedName("s_f_teama")
    var s_f_teama: String = ""

    @SerializedName("s_f_teamb")
    var s_f_teamb: String = ""

    /**
     * The numbered pairs run through the qc, sbc, qsf, qwf and djzgdf suffixes. Each suffix has
     * one field per number, and all of them default to empty.
     */
    @SerializedName("s_f_bsjg1_qc")
    var s_f_bsjg1_qc: String = ""

    @SerializedName("s_f_bsjg2_qc")
    var s_f_bsjg2_qc: String = ""

    @SerializedName("s_f_bsjg1_sbc")
    var s_f_bsjg1_sbc: String = ""

    @SerializedName("s_f_bsjg2_sbc")
    var s_f_bsjg2_sbc: String = ""

    @SerializedName("s_f_jstext")
    var s_f_jstext: String = ""

    @SerializedName("s_f_bsjg1_qsf")
    var s_f_bsjg1_qsf: String = ""

    @SerializedName("s_f_bsjg2_qsf")
    var s_f_bsjg2_qsf: String = ""

    @SerializedName("s_f_bsjg1_qwf")
    var s_f_bsjg1_qwf: String = ""

    @SerializedName("s_f_bsjg2_qwf")
    var s_f_bsjg2_qwf: String = ""

    @SerializedName("s_f_bsjg1_djzgdf")
    var s_f_bsjg1_djzgdf: String = ""

    @SerializedName("s_f_bsjg2_djzgdf")
    var s_f_bsjg2_djzgdf: String = ""

    @SerializedName("s_f_balltype")
    var s_f_balltype: String = ""

    @SerializedName("s_f_alliance")
    var s_f_alliance: String = ""

}
