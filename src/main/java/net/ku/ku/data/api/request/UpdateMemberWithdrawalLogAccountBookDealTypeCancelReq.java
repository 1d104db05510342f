/*
 * Pairs a transaction number with a pay number for a Gson request body. Both values are set only
 * by the constructor, and the class exposes no accessors.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

/*
 * 更新會員提現紀錄詳情毀損棄單
 *
 * */
public class UpdateMemberWithdrawalLogAccountBookDealTypeCancelReq {

    //檢查代號  沒有時留白
    @SerializedName(value = "TransactionNumber")
    private String TransactionNumber;

    //金流代碼
    @SerializedName(value = "PayNumber")
    private String PayNumber;

    public UpdateMemberWithdrawalLogAccountBookDealTypeCancelReq(String transactionNumber, String payNumber) {
        TransactionNumber = transactionNumber;
        PayNumber = payNumber;
    }
}
