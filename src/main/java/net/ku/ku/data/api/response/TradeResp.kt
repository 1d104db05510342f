/*
 * Gson-mapped model of a paged trade-record response: the outer class holds paging metadata and a
 * total count, and is parameterized over its row type so DataResp can carry TradeDataList rows.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * TotalItemCount is read both here and inside PagerEntity, from JSON keys at different nesting
 * levels, so the two values are filled independently.
 */
data class TradeRespKt(
        @SerializedName("Pager") val pager: PagerEntity,
        @SerializedName("TotalItemCount") val totalItemCount: Int
) : DataResp<TradeRespKt.TradeDataList>() {
    /**
     * Each key string must match the JSON exactly as written, including "NeedBetAmoutnt", so
     * renaming a property must leave its annotation unchanged. isCheck and isExpand have no key
     * and are mutable; as data-class constructor properties they still take part in equals,
     * hashCode and copy, so toggling them changes equality.
     */
    data class TradeDataList(
            @SerializedName("NeedBetAmoutnt") val needBetAmount: BigDecimal,
            @SerializedName("TransactionNumber") val transactionNumber: String,
            @SerializedName("CreateTime") val createTime: String,
            @SerializedName("TransType") val transType: Int,
            @SerializedName("TransContent") val transContent: Int,
            @SerializedName("TransactionAmount") val transactionAmount: BigDecimal,
            @SerializedName("DealType_Sum") val dealTypeSum: Int,
            @SerializedName("Surcharge") val surcharge: BigDecimal,
            @SerializedName("BonusAmount") val bonusAmount: BigDecimal,
            @SerializedName("BalanceAmount") val balanceAmount: BigDecimal,
            @SerializedName("TransGoalID") val transGoalID: String,
            @SerializedName("TransSourceID") val transSourceId: String,
            @SerializedName("PayeeAccountNo") val payeeAccountNo: String,
            @SerializedName("PayNumber") val payNumber: String,
            @SerializedName("PaywayID") val paywayID: String,
            @SerializedName("DeleteType") val deleteType: Int,
            @SerializedName("IsOver") val isOver: Boolean,
            @SerializedName("URL") val url: Boolean,
            @SerializedName("CNT") val cnt: Int,
            @SerializedName("OrderTimeoutType") val orderTimeoutType: Int,
            var isCheck: Boolean = false,
            var isExpand: Boolean = false
    ) : DataListResp<TradeDataList>()

    /**
     * Paging flags and item bounds are taken as sent and never computed or cross-checked here.
     */
    data class PagerEntity(
            @SerializedName("PageCount") val pageCount: Int,
            @SerializedName("TotalItemCount") val totalItemCount: Int,
            @SerializedName("PageNumber") val pageNumber: Int,
            @SerializedName("PageSize") val pageSize: Int,
            @SerializedName("HasPreviousPage") val hasPreviousPage: Boolean,
            @SerializedName("HasNextPage") val hasNextPage: Boolean,
            @SerializedName("IsFirstPage") val isFirstPage: Boolean,
            @SerializedName("IsLastPage") val isLastPage: Boolean,
            @SerializedName("FirstItemOnPage") val firstItemOnPage: Int,
            @SerializedName("LastItemOnPage") val lastItemOnPage: Int
    )
}
