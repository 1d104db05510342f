/*
 * Card deposit request body. The constructor sets the amount, card number, verification code and
 * expiry date.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CreateCardPayLogReq extends BaseReq {
    /**
     * DepositType 18, FunctionType 1 and CashFlowType 8 have no setters, so every instance sends
     * these three numbers.
     */
    @SerializedName("DepositType")
    private int DepositType = 18; //充值类型
    @SerializedName("FunctionType")
    private int FunctionType = 1;
    @SerializedName("CashFlowType")
    private int CashFlowType = 8;
    @SerializedName("CardNum")
    private String CardNum;
    @SerializedName("CardCode")
    private String CardCode; //验证码
    @SerializedName("ExpDate")
    private String ExpDate; //有效期限
    @SerializedName("DepositAmount")
    private int DepositAmount; //充值金额

    public CreateCardPayLogReq(int depositAmount, String cardNum, String cardCode, String expDate) {
        DepositAmount = depositAmount;
        CardNum = cardNum;
        CardCode = cardCode;
        ExpDate = expDate;
    }
}
