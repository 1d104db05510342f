/*
 * Kinds of trade record query, each holding its integer code in value.
 */
package net.ku.ku.activity.member.trade.fragment

enum class TradeQueryType(val value: Int) {

    /**完成交易紀錄*/
    Finish(1),

    /**未完成交易紀錄*/
    UnFinish(2),

    /**查詢歷史交易紀錄*/
    History(3)
}
