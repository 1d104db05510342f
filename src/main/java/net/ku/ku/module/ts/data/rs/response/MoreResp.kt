package net.ku.ku.module.ts.data.rs.response

import net.ku.ku.module.ts.data.TSGameDetail
import net.ku.ku.module.ts.data.TSOddsDetail

/**
 * 其他賽事
 */
data class MoreResp(
    var action: String,         //  類型
    var mode: Int,              //  推播（增量）用參數
    var ball: String,           //  所有球種
    var date: String? = null,   //  目前日期
    var aid: String,            //  聯盟ID
    var gid: String,            //  賽事ID
    var odds: List<TSOddsDetail>,
    var game: TSGameDetail,         //  單場賽事
    var asn: Long,               //  ASN
    var sn: Long,
    val server: String = ""
)
